/*
 * Answers one client request at a time for a fixed user id, reading or writing that user's
 * settings through the database handler and replying with typed responses or the protocol's
 * ready-made response constants. Callers hand a request to setRequest, call createResponse, then
 * read the result with getResponse. The current request and its answer live together in comPair. A
 * different incoming request moves that pair into lastComPair and starts a fresh one.
 * createResponse does its work at most once per pair: once a response exists, later calls return
 * true without touching the database again.
 */
package oblevo.schnapsen.net.middleware;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.util.glg.NumberedLine;
import oblevo.schnapsen.util.glg.NumberedUserAction;

public class AnswerMachine implements HvarskiProtocol {

    /**
     * Couples one request with the response produced for it; a null response means the request has
     * not been answered yet.
     */
    static class ComPair {

        private Request<?> request = null;
        private Response<?> response = null;

        /**
         * Setting a request also drops any response, so an answer can never stay attached to a
         * request it was not made for.
         */
        void setRequest(final Request<?> request) {
            this.request = request;
            this.response = null;
        }

        void setResponse(final Response<?> response) {
            this.response = response;
        }
    }

    /**
     * The pair that was current before a different request replaced it.
     */
    private ComPair lastComPair;
    private ComPair comPair = new ComPair();

    private final int userid;
    private final WpDbHandler dbHandler;
    private final Logger lg;

    /**
     * The user id is fixed for the object's lifetime, and every settings read and write goes to
     * that user's row.
     */
    AnswerMachine(final int userid, final WpDbHandler dbHandler) {

        this.lastComPair = new ComPair();
        this.dbHandler = dbHandler;
        this.userid = userid;

        // Same logger name that ApplicationServer configures, so these warnings use its file
        // handler and level.
        this.lg = Logger.getLogger("oblevo.schnapsen.net.middleware");

    }

    Response<?> getResponse() {
        return comPair.response;
    }

    Request<?> getRequest() {
        return comPair.request;
    }

    /**
     * An equal request is ignored, so its existing response is kept and createResponse will not
     * redo database work. A different request archives the current pair and starts a new one. The
     * very first request just fills the empty pair.
     */
    void setRequest(final Request<?> request) {
        if (comPair.request != null) {
            if (comPair.request.equals(request)) {
                return;
            }
            // A new object is created instead of clearing fields, so the archived pair keeps its
            // request and response.
            lastComPair = comPair;
            comPair = new ComPair();
        }
        comPair.request = request;
        comPair.response = null;
    }

    /**
     * Clears the current pair in place without archiving it; lastComPair is left unchanged.
     */
    void reset() {
        comPair.request = null;
        comPair.response = null;
    }

    /**
     * Returns true when a response is available afterwards. Invalid requests get
     * ERROR_INVALID_REQUEST. Valid requests are dispatched by type. A type that reaches the
     * default branch leaves the response null, and the method returns false.
     */
    boolean createResponse() {
        if (comPair.response != null) {
            return true; // already done
        }
        if (comPair.request == null) {
            return false; // nothing to do
        }
        if (comPair.request.validate()) {
            switch (comPair.request.getType()) {
                // A valid AUTHENTICATE request on this path is always answered with the
                // second-authentication error.
                case AUTHENTICATE:
                    comPair.response = ERROR_2ND_AUTHENTICATION;
                    break;
                case GET_SETTINGS:
                    // Database failures are logged and turned into an error response rather than
                    // thrown, so the caller still gets something to send.
                    try {
                        final UserSettings gus = dbHandler.getWebSettingsById(userid);
                        comPair.response = Response.typedResponse(Response.Type.WRITE_SETTINGS, gus);
                    } catch (final SQLException e1) {
                        lg.log(Level.WARNING, "DB error reading user settings!", e1);
                        comPair.response = ERROR_GETTING_SETTINGS;
                    }
                    break;
                case SET_SETTINGS:
                    // Precondition: a SET_SETTINGS request must carry a UserSettings payload,
                    // otherwise the assignment fails with a ClassCastException.
                    final UserSettings us = ((Request<UserSettings>) comPair.request).getPayload();
                    try {
                        dbHandler.setWebSettingsByUserid(userid, us);
                        comPair.response = ACK_SAVING_SETTINGS;
                    } catch (final SQLException e) {
                        lg.log(Level.WARNING, "DB error writing user settings!", e);
                        comPair.response = ERROR_SAVING_SETTINGS;
                    }
                    break;
                case READ_LINE:
                    final NumberedLine nl = null;
                    comPair.response = Response.typedResponse(Response.Type.WRITE_LINE, nl);
                    break;
                case ACTION:
                    final NumberedUserAction nua = ((Request<NumberedUserAction>) comPair.request).getPayload();
                    comPair.response = ACK_ACTION;
                    break;
                default:
                    break;
            }
        } else {
            comPair.response = ERROR_INVALID_REQUEST;
        }
        // False only when no branch set a response, which here means the default case.
        return (comPair.response != null);
    }
}
