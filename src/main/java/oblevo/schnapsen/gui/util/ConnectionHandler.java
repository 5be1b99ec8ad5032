/*
 * Wraps one socket connection to the game server and the line-based option handshake that opens
 * it. Calls must follow this order: initConnection opens the socket, setSocketOptions configures
 * it, initComStreams creates the reader and an auto-flushing writer, and then negotiateOptions
 * runs. After that, readLine and write exchange single lines. closeConnection closes the reader,
 * writer and socket and sets each to null, so calling it twice does no harm.
 */
package oblevo.schnapsen.gui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class ConnectionHandler {
	
	public static final boolean PRINT_NETWORK_COMMUNICATION_TO_STDOUT = false;

	private Socket socket;
	private BufferedReader inReader;
	private PrintWriter outWriter;


	public BufferedReader getReader() {
		return inReader;
	}

	public PrintWriter getWriter() {
		return outWriter;
	}

	public void initConnection(String host, int port) throws Exception {
		socket = new Socket(host, port);
	}

	public void setSocketOptions(int socketTimeout) throws Exception {
		socket.setKeepAlive(true);
		// With a read timeout set, a blocking readLine that waits longer throws a
		// SocketTimeoutException, which is an IOException.
		socket.setSoTimeout(socketTimeout);
	}
	
	public void initComStreams() throws Exception {
		inReader = new BufferedReader (new InputStreamReader(socket.getInputStream()),4095);
		outWriter = new PrintWriter(socket.getOutputStream(), true);
	}

	/**
	 * The first line the server sends is printed, not checked. Then each option is sent as one
	 * line, and its one-line reply is read. Any read failure or end of stream makes the handshake
	 * return false. Only the reply to the final "EOP" is checked, and it must equal "O:EOP".
	 */
	public boolean negotiateOptions(int timeout, String username, String sessionid, int aitype) {
		try {
			System.out.println(inReader.readLine());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		String ln = null;

		outWriter.println("TIMEOUT " + timeout);
		ln = myReadLine();
		if (ln == null) {
			return false;
		}

		outWriter.println("USERNAME " + username);
		ln = myReadLine();
		if (ln == null) {
			return false;
		}

		outWriter.println("SESSIONID " + sessionid);
		ln = myReadLine();
		if (ln == null) {
			return false;
		}

		outWriter.println("PLAYEDVIA DRS 0.7.9");
		ln = myReadLine();
		if (ln == null) {
			return false;
		}

		outWriter.println("AITYPE " + aitype);
		ln = myReadLine();
		if (ln == null) {
			return false;
		}

		outWriter.println("EOP");
		ln = myReadLine();
		if (ln == null) {
			return false;
		}

		if (!ln.equals("O:EOP")) {
			return false;
		}
		
		return true;
	}
	
	public void closeConnection() throws Exception {
		if (inReader != null) {
			inReader.close();
			inReader = null;
		}
		if (outWriter != null) {
			outWriter.close();
			outWriter = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Turns an IOException into a null result, after printing the stack trace, so negotiateOptions
	 * treats a read error the same as end of stream.
	 */
	private String myReadLine() {
		try {
			return inReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String readLine() throws IOException {
		return inReader.readLine();
	}

	public void write(String line) {
		outWriter.println(line);
	}
}
