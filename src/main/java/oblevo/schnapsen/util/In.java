package oblevo.schnapsen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Reads lines from a socket; an IOException ends the input like the end of the stream.
 */
public class In {
	private BufferedReader reader;

	public In(Socket soc) {
		try {
			reader = new BufferedReader(new InputStreamReader(soc.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the next line, or null at the end of the stream or on an error
	 */
	public String readLine() {
		if (reader == null) return null;
		try {
			return reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
		try {
			if (reader != null) reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
