package oblevo.testutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/** Runs a program part with the given standard input and returns what it printed. */
public class Console {
	public interface Body {
		void run() throws Exception;
	}

	public static String run(String stdin, Body body) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(stdin.getBytes()));
		System.setOut(new PrintStream(buf, true));
		try {
			body.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}
}
