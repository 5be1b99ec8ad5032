/*
 * Starts RatingServer in a daemon thread on a free port with a temporary properties file, and
 * waits until it accepts connections. Situations are then rated on it once through RatingClient
 * and once through RateOnServerByString's main, with the console captured. Both tests use the
 * static port, which is set once before any test runs.
 */
package oblevo.schnapsen.net.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.misc.RateOnServerByString;
import oblevo.testutil.Console;

/**
 * RatingServer on a free port, with the data files of the working folder; RatingClient
 * and RateOnServerByString rate situations on it.
 */
public class RatingServerTest {

	/**
	 * Fourteen cards passed as unseen to RateOnServerByString; they come back in the printed
	 * situation.
	 */
	private static final String UNSEEN = "PZ|PK|PD|PB|HA|HZ|HK|KA|KZ|KK|KD|TA|TD|TB";
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind the same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final File conf = File.createTempFile("ratingserver", ".properties");
		conf.deleteOnExit();
		// One player, two threads and a thinking limit of 2, with the log written next to the
		// temporary file.
		try (FileWriter w = new FileWriter(conf)) {
			w.write("port=" + port + "\nnrofplayers=1\nthreads=2\nmaxtimetothink=2\nlogfile="
					+ new File(conf.getParentFile(), "ratingserver-test.log").getPath() + "\n");
		}
		Thread server = new Thread(() -> RatingServer.main(new String[] {conf.getPath()}));
		// As a daemon, a server thread that is still running does not keep the test JVM alive.
		server.setDaemon(true);
		server.start();
		// Tries to connect up to 102 times, 200 ms apart (about 20 s), then rethrows the last
		// ConnectException.
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (ConnectException e) {
				if (i > 100) throw e;
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void ratingClientGetsEveryActionRated() throws Exception {
		// After three tricks she leads the spade king; I reply, three cards lie face down.
		SituationExtended sit = SituationExtended.fromString("PA|HD|TZ|KB|TK,21,0,21;20,0,20;PZ|PD|HA|HZ|KK|KD|TB,;HB,O,3;U,U,---PK-;7,7");
		RatingClient rc = new RatingClient(Logger.getAnonymousLogger());
		rc.setOption("timeToThink", 0.5);
		rc.setOption("minRated", 3);
		RatingResponse reply = rc.rate(sit, "127.0.0.1", port, false);
		// Every action of the situation must come back weighted, and the chosen action must be
		// among them, compared by action string.
		assertEquals(sit.getPas().size(), reply.getWeightedActions().size());
		boolean chosenIsRated = false;
		for (PlayersAction pa : reply.getWeightedActions()) {
			chosenIsRated |= pa.actionString().equals(reply.getChosenAction().actionString());
		}
		assertTrue(reply.toString(), chosenIsRated);
		assertTrue(reply.getRatingInfo(), reply.getRatingInfo().matches("timeThought:[0-9.,]+, worldsRated:\\d+"));
	}

	@Test
	public void rateOnServerByStringRatesHandAndTurnup() throws Exception {
		String out = Console.run("", () -> RateOnServerByString.main(new String[] {"-h", "PA|HD|TZ|KB|TK", "-t", "HB", "-u", UNSEEN,
				"-T", "0.5", "-M", "3", "-S", "127.0.0.1:" + port + ":clear"}));
		// the server in this JVM prints its socket timeout on each connection
		String[] lines = out.replaceAll("Socket timeout: \\d+\n", "").split("\n");
		assertEquals("PA|HD|TZ|KB|TK,0,0,0;0,0,0;" + UNSEEN + ",;HB,O,9;I,I,------;7,7", lines[0]);
		// The second line must parse as a number, or the test fails with an exception.
		Double.parseDouble(lines[1]);
		assertTrue(out, lines[4].startsWith("[") && lines[4].contains("---PA-"));
	}
}
