package oblevo.tests;

import java.net.Socket;
import java.net.SocketException;

import oblevo.schnapsen.util.In;
import oblevo.schnapsen.util.Out;

/**
 * Simple repeater, used to repeat each line written to it.
 */
public class Repeater extends Thread {
	/**
	 * where to repeat
	 */
	private Socket soc;

	/**
	 * We only get one connection, the Socket allready.
	 * 
	 * @param soc
	 *            the socket to ourselfes back
	 */
	public Repeater(Socket soc) {
		this.soc = soc;
	}

	/**
	 * Gets the lines written to the In and writes them back to the Out
	 */
	public void run() {
		System.err.println("Accepted connection from "
				+ soc.getInetAddress().getHostName() + " (" + soc.getPort()
				+ ")");
		int timeout_sec = 60;
		try {
			// A blocked read fails after 60 s (60 * 1000 = 60000 ms) instead of waiting forever on
			// a silent client.
			soc.setSoTimeout(timeout_sec * 1000);
		} catch (SocketException sex) {
			sex.printStackTrace();
			// The thread ends here before In and Out are created.
			return;
		}
		In in = new In(soc);
		Out out = new Out(soc);
		String s;
		while ((s = in.readLine()) != null) // as long as the Client types lines,
		{
			out.println(s); // we just send them back
		}
		System.err.println("Closing connection with "
				+ soc.getInetAddress().getHostName() + " (" + soc.getPort()
				+ ")");
		// Both streams are closed first and the socket last.
		out.close(); // and close
		in.close();
		try {
			soc.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
