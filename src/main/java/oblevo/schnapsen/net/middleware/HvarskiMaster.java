package oblevo.schnapsen.net.middleware;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes the sockets the {@link ApplicationServer} accepts, one after the other. The first request on
 * a socket must be an AUTHENTICATE request with valid {@link DrsCredentials}; then the socket is
 * handed to the {@link RequestHandler} of that user (started on the user's first login), which
 * acknowledges it. Otherwise the client gets ERROR_AUTHENTICATION, or ERROR_2ND_AUTHENTICATION
 * while the user's handler still serves another socket, and the socket is closed.
 */
public class HvarskiMaster extends Thread implements HvarskiProtocol {

	private final BlockingQueue<Socket> work;
	private final WpDbHandler dbHandler;
	private final DrsWebAuth drsWebAuth;
	private final TreeMap<Integer, RequestHandler> requestHandlers;
	private final Logger lg;

	HvarskiMaster(BlockingQueue<Socket> work, WpDbHandler dbHandler) {
		this.work = work;
		this.dbHandler = dbHandler;
		this.drsWebAuth = new DrsWebAuth();
		this.requestHandlers = new TreeMap<Integer, RequestHandler>();
		this.lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
		setName("HvarskiMaster");
	}

	@Override
	public void run() {
		while (true) {
			try {
				authenticate(work.take());
			} catch (InterruptedException e) {
				lg.log(Level.WARNING, "Interrupted taking a socket from the work queue. Stopping " + getName(), e);
				return;
			}
		}
	}

	/**
	 * Reads the first request within the socket's auth timeout (set by the ApplicationServer).
	 */
	private void authenticate(Socket socket) {
		IOTriple iot = null;
		Request<?> request = null;
		try {
			iot = new IOTriple(socket);
			request = iot.readRequest();
		} catch (IOException | ClassNotFoundException e) {
			lg.log(Level.INFO, "Error reading authentication request from " + socket + ". Closing socket!", e);
			if (iot != null) {
				iot.close();
			} else {
				try {
					socket.close();
				} catch (IOException e1) {
					lg.log(Level.INFO, "Error closing socket", e1);
				}
			}
			return;
		}

		boolean authenticated = false;
		if (request.validate() && request.getType() == Request.Type.AUTHENTICATE) {
			try {
				authenticated = drsWebAuth.checkRequest((DrsCredentials) request.getPayload(), dbHandler);
			} catch (SQLException e) {
				lg.log(Level.WARNING, "SQLException checking authentication request!", e);
			}
		}
		if (!authenticated) {
			lg.log(Level.INFO, "Refused authentication from " + socket + ", Request: " + request);
			iot.write(ERROR_AUTHENTICATION);
			iot.close();
			return;
		}

		final int userid = ((DrsCredentials) request.getPayload()).getUserid();
		RequestHandler rh = requestHandlers.get(userid);
		if (rh == null || rh.endOfThread()) {
			rh = new RequestHandler(userid, dbHandler);
			requestHandlers.put(userid, rh);
			rh.start();
		}
		if (!rh.askToRun(iot)) {
			iot.write(ERROR_2ND_AUTHENTICATION);
			iot.close();
		}
	}
}
