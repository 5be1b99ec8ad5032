/*
 * Echoes lines through a Repeater thread over a loopback socket pair, then checks that
 * half-closing the client's output ends the exchange.
 */
package oblevo.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class RepeaterTest {

	@Test
	public void echoesEachLineUntilTheClientCloses() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// The connection is queued before accept, so accept returns without a second thread.
			Socket client = new Socket("127.0.0.1", server.getLocalPort());
			Repeater repeater = new Repeater(server.accept());
			repeater.start();
			PrintWriter w = new PrintWriter(client.getOutputStream(), true);
			BufferedReader r = new BufferedReader(new InputStreamReader(client.getInputStream()));
			w.println("Schnapsen");
			assertEquals("Schnapsen", r.readLine());
			w.println("zwanzig");
			assertEquals("zwanzig", r.readLine());
			// shutdownOutput sends end of stream but keeps the input open, so readLine can see
			// null once the repeater closes its side.
			client.shutdownOutput();
			assertNull(r.readLine());
			repeater.join(5000);
			client.close();
		}
	}
}
