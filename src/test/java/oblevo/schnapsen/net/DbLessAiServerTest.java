/*
 * Starts DbLessAiServer in its own process on a free port with the statistics file in place. Each
 * test opens a session that sends USERNAME, SESSIONID, AITYPE and EOP and checks the four
 * confirmations. One test plays a game through extended "X:" action lists and checks the replay
 * ratings written since startup; the other expects another session id to be refused.
 */
package oblevo.schnapsen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DbLessAiServer on a free port, session id "sessionidplaceholder", AITYPE 6. */
public class DbLessAiServerTest {

	private static Process server;
	private static int port;
	private static long start;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 gets a free port from the system, which is released again for the server
		// to take.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		LineClient.placeStatistics("/home/user/server/e4bb-e4bb_and_e4bbdrs.bssl");
		start = System.currentTimeMillis();
		// The server's arguments are the port and "2".
		server = LineClient.start(DbLessAiServer.class, Integer.toString(port), "2");
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		server.destroyForcibly().waitFor();
	}

	private static LineClient session(String username, String sessionid) throws Exception {
		LineClient c = new LineClient(port);
		assertEquals("M:DRS1 (Protocol Version 0.7, 3)", c.readLine());
		c.send("USERNAME " + username);
		c.send("SESSIONID " + sessionid);
		c.send("AITYPE 6");
		c.send("EOP");
		assertEquals("O:USERNAME SET TO " + username, c.readLine());
		assertEquals("O:SESSIONID SET TO " + sessionid, c.readLine());
		// The server confirms AITYPE 7 although 6 was requested, and the test expects exactly
		// that.
		assertEquals("O:AITYPE SET TO 7", c.readLine());
		assertEquals("O:EOP", c.readLine());
		return c;
	}

	@Test
	public void playsAGameWithExtendedActionLists() throws Exception {
		LineClient c = session("alice", "sessionidplaceholder");
		assertEquals("B:7,7", c.readLine());
		String line = c.readLine();
		assertTrue(line, line.startsWith("S:"));
		// Status and other lines are skipped until the first extended action list arrives.
		do {
			line = c.readLine();
		} while (!line.startsWith("X:"));
		// each action with the state it leads to: "---TZ-+0,1,13,[KK|KA|PB|PA],0,4,TZ,HD,X,9,TA"
		assertTrue(line, line.matches("X:[-T][-X][-24][PHKT][AZKDB][-O]\\+\\d,\\d,\\d+,\\[.*"));
		// The first six characters after "X:" are the first action's code, which is sent without
		// its appended state.
		c.send(line.substring(2, 8));
		String score = c.playGame();
		assertTrue(score, score.matches("B:\\d,\\d"));
		assertNotEquals("B:7,7", score);
		c.close();
		// Only replay logs changed since this class started the server are checked.
		LineClient.assertNumericRatings(start);
	}

	@Test
	public void refusesAnotherSessionId() throws Exception {
		LineClient c = session("bob", "abc123");
		assertTrue(c.readLine().startsWith("E:Invalid session for user bob!"));
		assertEquals("M:BUMMERL ENDED, CLOSING SOCKET, BYE!", c.readLine());
		c.close();
	}
}
