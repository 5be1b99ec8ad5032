package oblevo.schnapsen.net.middleware;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A client socket of the {@link ApplicationServer} with its object streams: {@link Request}s are
 * read from it and {@link Response}s written to it.
 */
class IOTriple {

	private static final ObjectInputFilter requestFilter = ObjectInputFilter.Config
			.createFilter("oblevo.schnapsen.**;java.lang.*;java.util.*;!*");

	private final Socket socket;
	private final ObjectOutputStream oos;
	private final ObjectInputStream ois;
	private final Logger lg;

	/**
	 * The output stream is flushed before the input stream is opened, so both ends can open their
	 * streams in the same order. Opening the input stream blocks until the client's stream header
	 * arrives (or the socket's timeout passes).
	 */
	IOTriple(Socket socket) throws IOException {
		this.socket = socket;
		this.lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
		oos = new ObjectOutputStream(socket.getOutputStream());
		oos.flush();
		ois = new ObjectInputStream(socket.getInputStream());
		ois.setObjectInputFilter(requestFilter);
	}

	Request<?> readRequest() throws IOException, ClassNotFoundException {
		Object o = ois.readObject();
		if (!(o instanceof Request)) {
			throw new InvalidClassException(o == null ? "null" : o.getClass().getName(), "Not a request");
		}
		return (Request<?>) o;
	}

	/**
	 * @return <b>false</b> if the response could not be written
	 */
	boolean write(Response<?> response) {
		try {
			oos.writeObject(response);
			oos.flush();
			oos.reset();
			return true;
		} catch (IOException e) {
			lg.log(Level.INFO, "IOException writing response to " + this, e);
			return false;
		}
	}

	void setTimeout(int timeout) {
		try {
			socket.setSoTimeout(timeout);
		} catch (IOException e) {
			lg.log(Level.INFO, "Error setting timeout of " + this, e);
		}
	}

	void close() {
		try {
			ois.close();
		} catch (IOException e) {
			lg.log(Level.INFO, "Error closing object input stream", e);
		}
		try {
			oos.close();
		} catch (IOException e) {
			lg.log(Level.INFO, "Error closing object output stream", e);
		}
		forceImmediateShutdown();
	}

	/**
	 * Closes the socket at once; a thread blocked reading from it gets an IOException.
	 */
	void forceImmediateShutdown() {
		try {
			socket.close();
		} catch (IOException e) {
			lg.log(Level.INFO, "Error closing socket", e);
		}
	}

	@Override
	public String toString() {
		return socket.toString();
	}
}
