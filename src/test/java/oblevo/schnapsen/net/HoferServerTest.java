/*
 * Starts HoferServer in its own process after placing the statistics file its AI reads. A client
 * plays one game on port 49199 and expects a final score different from 7,7, with numeric ratings
 * in the fresh replay logs. The finally block stops the server even when an assertion fails.
 */
package oblevo.schnapsen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** HoferServer on its port 49199, a thread per connection, AI E4BB; no options. */
public class HoferServerTest {

	@Test
	public void playsAGame() throws Exception {
		LineClient.placeStatistics("/home/user/synced/prog/java/sch0/ideasrc/schnapsen/fromreplaylog.bssl");
		long start = System.currentTimeMillis();
		Process server = LineClient.start(HoferServer.class);
		try {
			LineClient c = new LineClient(49199);
			assertEquals("B:7,7", c.readLine());
			String score = c.playGame();
			assertTrue(score, score.matches("B:\\d,\\d"));
			assertNotEquals("B:7,7", score);
			c.close();
			LineClient.assertNumericRatings(start);
		} finally {
			server.destroyForcibly().waitFor();
		}
	}
}
