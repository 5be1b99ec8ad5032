/*
 * Wraps a socket's output in an auto-flushing PrintWriter; if opening the stream fails, writer
 * stays null and println and close do nothing.
 */
package oblevo.schnapsen.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Writes lines to a socket, flushing each line.
 */
public class Out {
	private PrintWriter writer;

	public Out(Socket soc) {
		try {
			writer = new PrintWriter(soc.getOutputStream(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void println(String s) {
		if (writer != null) writer.println(s);
	}

	public void close() {
		if (writer != null) writer.close();
	}
}
