/*
 * Holds the fixed Response constants the middleware sends. As interface fields they are public,
 * static and final, and are built once when the interface is loaded; implementing classes such as
 * HvarskiMaster use them by their bare names.
 */
package oblevo.schnapsen.net.middleware;

/**
 * The fixed responses of the middleware. HP_* are the answers of the {@link DoktorSchnapsServlet},
 * ACK_* and ERROR_* those of the {@link ApplicationServer} ({@link HvarskiMaster},
 * {@link RequestHandler}, {@link AnswerMachine}).
 */
public interface HvarskiProtocol {

	/**
	 * Each constant is one shared instance sent again and again; IOTriple.write resets its stream
	 * after every write, so each send carries the whole object.
	 */
	Response<Message> HP_AUTHENTICATION_ACK =
			Response.typedResponse(Response.Type.AUTHENTICATE_ACK, new Message("Authentication accepted"));
	Response<Message> HP_AUTHENTICATION_EXPECTED =
			Response.typedResponse(Response.Type.AUTHENTICATE_ERROR, new Message("Authentication expected"));
	Response<Message> HP_AUTHENTICATION_FAILED_ON_DB =
			Response.typedResponse(Response.Type.AUTHENTICATE_ERROR, new Message("Authentication failed on the database"));
	Response<Message> HP_READING_REQUEST_FAILED =
			Response.typedResponse(Response.Type.REQUEST_ERROR, new Message("Reading request failed"));
	Response<Message> HP_REMOVEME =
			Response.typedResponse(Response.Type.MESSAGE, new Message("REMOVEME"));

	/**
	 * Same type and text as HP_AUTHENTICATION_ACK, but a separate instance.
	 */
	Response<Message> ACK_AUTHENTICATION =
			Response.typedResponse(Response.Type.AUTHENTICATE_ACK, new Message("Authentication accepted"));
	Response<Message> ACK_SAVING_SETTINGS =
			Response.typedResponse(Response.Type.ACK, new Message("Settings saved"));
	Response<Message> ACK_ACTION =
			Response.typedResponse(Response.Type.ACK, new Message("Action received"));

	/**
	 * HvarskiMaster sends this when the first request is no valid AUTHENTICATE request, the
	 * passhash does not match, or the database check throws.
	 */
	Response<Message> ERROR_AUTHENTICATION =
			Response.typedResponse(Response.Type.AUTHENTICATE_ERROR, new Message("Authentication failed"));
	/**
	 * Typed REQUEST_ERROR, not AUTHENTICATE_ERROR, because the credentials were valid and only the
	 * user's RequestHandler refused the socket.
	 */
	Response<Message> ERROR_2ND_AUTHENTICATION =
			Response.typedResponse(Response.Type.REQUEST_ERROR, new Message("Already authenticated"));
	Response<Message> ERROR_INVALID_REQUEST =
			Response.typedResponse(Response.Type.REQUEST_ERROR, new Message("Invalid request"));
	Response<Message> ERROR_GETTING_SETTINGS =
			Response.typedResponse(Response.Type.RECOVERABLE_ERROR, new Message("Error getting settings"));
	Response<Message> ERROR_SAVING_SETTINGS =
			Response.typedResponse(Response.Type.RECOVERABLE_ERROR, new Message("Error saving settings"));
}
