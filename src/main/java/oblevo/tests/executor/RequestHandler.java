/*
 * Serves one accepted connection per run: it opens a line reader and an auto-flushing writer,
 * reads a single line, and rotates the shared queue of AI numbers. It then sends the line back
 * with the number it took, and closes writer, reader and socket in that order. Each instance owns
 * its socket, while the queue is shared with every other handler.
 */
package oblevo.tests.executor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads one line from the connection and answers it together with the next
 * AI player number, which is put back at the end of the queue.
 */
public class RequestHandler implements Runnable {
	private final Socket connection;
	/**
	 * Shared with all handlers; run takes its head and puts it back at the tail.
	 */
	private final ConcurrentLinkedQueue<Integer> aiplayer;
	private BufferedReader inReader;
	private PrintWriter outWriter;
	
	public RequestHandler(Socket connection,
			ConcurrentLinkedQueue<Integer> aiplayer) {
		this.connection = connection;
		this.aiplayer = aiplayer;
	}

	private void setupStreams(){
		try {
			// A 4095-character read buffer; a failure here is printed and the field stays null.
			this.inReader = new BufferedReader(new InputStreamReader(connection.getInputStream()),4095);
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		try {
			// Auto-flush is on, so each println is sent at once.
			this.outWriter = new PrintWriter(connection.getOutputStream(),true);
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Each close step catches its own IOException, so the socket is still closed if the reader
	 * fails to close.
	 */
	private void close(){
		this.outWriter.flush();
		this.outWriter.close();
		try{
		this.inReader.close();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		try {
			this.connection.close();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		setupStreams();
		String l = null;
		try {
			// readLine returns null when the client closes without a line, and the reply then
			// reads "null ai: ..." through string concatenation.
			l = this.inReader.readLine();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		// The queue must not be empty: poll then returns null, and ConcurrentLinkedQueue.offer
		// rejects null with NullPointerException. With [0,1,2,3,4] the reply carries 0 and the
		// queue becomes [1,2,3,4,0].
		Integer aip = this.aiplayer.poll(); // get <- first
		this.aiplayer.offer(aip); // put <- last
		this.outWriter.println(l + " ai: " + aip);
		close();
	}

}
