/*
 * Starts TaskExecutionServer's main in a daemon thread and sends it one line per connection on
 * fixed port 9876. Each answer must carry the line and a counter that rises by one per request.
 */
package oblevo.tests.executor;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;

public class TaskExecutionServerTest {

	private static String ask(String line) throws Exception {
		// Tries to connect up to 52 times, 100 ms apart, while the server starts, then rethrows.
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", 9876)) {
				new PrintWriter(s.getOutputStream(), true).println(line);
				return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			} catch (ConnectException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void answersEachLineWithTheNextAiInTurn() throws Exception {
		Thread t = new Thread(() -> {
			try {
				TaskExecutionServer.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		assertEquals("ein ai: 0", ask("ein"));
		assertEquals("zwei ai: 1", ask("zwei"));
	}
}
