package oblevo.schnapsen.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import oblevo.testutil.Jvm;

/**
 * A client of the colon-prefixed line protocol of the game servers ("A:"/"X:" action lists,
 * "S:", "N:", "B:" status lines), and the start of a server program in a process of its own.
 */
class LineClient {

	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	/** Connects to 127.0.0.1:port, waiting while the server is still starting. */
	LineClient(int port) throws Exception {
		Socket s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("127.0.0.1", port);
			} catch (ConnectException e) {
				if (i > 100) throw e;
				Thread.sleep(200);
			}
		}
		socket = s;
		socket.setSoTimeout(300000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(socket.getOutputStream(), true);
	}

	/** Starts the main of a server class with the given arguments in the working folder. */
	static Process start(Class<?> main, String... args) throws IOException {
		String[] mainAndArgs = new String[args.length + 1];
		mainAndArgs[0] = main.getName();
		System.arraycopy(args, 0, mainAndArgs, 1, args.length);
		return new ProcessBuilder(Jvm.command(mainAndArgs)).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
	}

	String readLine() throws IOException {
		return in.readLine();
	}

	void send(String line) {
		out.println(line);
	}

	/**
	 * Plays one game: answers every action list, checking out or closing the deck where it can, so
	 * the game ends soon. Returns the "B:" line sent after the game, or the line that ended it
	 * otherwise.
	 */
	String playGame() throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("B:") || line.startsWith("E:") || line.startsWith("M:")) return line;
			String[] actions;
			if (line.startsWith("A:")) {
				actions = line.substring(2).split(",");
			} else if (line.startsWith("X:")) {
				actions = line.substring(2).split(";");
			} else {
				continue;
			}
			String choice = actions[0].substring(0, 6);
			for (String a : actions) {
				if (a.charAt(5) == 'O' || a.charAt(1) == 'X') {
					choice = a.substring(0, 6);
					break;
				}
			}
			out.println(choice);
		}
		return null;
	}

	void close() throws IOException {
		socket.close();
	}

	/** Copies run/fromreplaylog.bssl to the path where a server's E4BB player reads it, if none is there. */
	static void placeStatistics(String path) throws IOException {
		File f = new File(path);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			Files.copy(Paths.get("fromreplaylog.bssl"), f.toPath());
		}
	}

	/** Fails if the replay logs written since the given time hold no rating or a NaN rating. */
	static void assertNumericRatings(long since) throws IOException {
		int ratings = 0;
		for (File f : new File("replaylog").listFiles())
			if (f.lastModified() >= since - 1000)
				for (String l : Files.readAllLines(f.toPath()))
					if (l.startsWith("R:")) {
						ratings++;
						assertFalse(l, l.contains("NaN"));
					}
		assertTrue(ratings > 0);
	}
}
