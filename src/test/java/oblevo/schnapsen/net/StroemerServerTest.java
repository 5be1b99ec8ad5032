/*
 * Runs StroemerServer in its own process on port 49199 for the whole class. Sessions send only
 * USERNAME and EOP. The token username plays a full game, and any other username is refused with
 * the farewell line.
 */
package oblevo.schnapsen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** StroemerServer on its port 49199, one session at a time, AI DS12. */
public class StroemerServerTest {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LineClient.start(StroemerServer.class);
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		server.destroyForcibly().waitFor();
	}

	/** A session as the given user; while the previous session ends the server answers E:001. */
	private static LineClient session(String username) throws Exception {
		// The server serves one session at a time, so while the previous session is still ending,
		// a connection gets ERRMSG_TOOMANY instead of the greeting; the loop closes it, waits 200
		// ms and tries again.
		for (;;) {
			LineClient c = new LineClient(49199);
			String greeting = c.readLine();
			if (greeting.startsWith("M:DRS1")) {
				c.send("USERNAME " + username);
				c.send("EOP");
				assertEquals("O:USERNAME SET TO " + username, c.readLine());
				assertEquals("O:EOP", c.readLine());
				return c;
			}
			assertEquals(StroemerBummerl.ERRMSG_TOOMANY, greeting);
			c.close();
			Thread.sleep(200);
		}
	}

	@Test
	public void playsAGameWithTheToken() throws Exception {
		LineClient c = session("Remote_ACCESS_TOKEN");
		assertEquals("B:7,7", c.readLine());
		String score = c.playGame();
		assertTrue(score, score.matches("B:\\d,\\d"));
		assertNotEquals("B:7,7", score);
		c.close();
	}

	@Test
	public void refusesAnyOtherUsername() throws Exception {
		// This name differs from the token by a trailing "2", which is enough to be refused.
		LineClient c = session("Remote_ACCESS_TOKEN2");
		assertTrue(c.readLine().startsWith("E:Unable to register user: Remote_ACCESS_TOKEN2!"));
		assertEquals("M:BUMMERL ENDED, CLOSING SOCKET, BYE!", c.readLine());
		c.close();
	}
}
