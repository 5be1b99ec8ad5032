/*
 * Runs ApplicationServer.main in a daemon thread on a free port, configured through a temporary
 * properties file, with two users and their pass hashes added to the schnapsenwp database. A
 * Client exchanges serialized Request objects and compares the string form of each response with
 * the protocol's constants. The first test authenticates, reads the default settings, saves
 * changed settings, reads them back and checks them in the database, then sends an action. The
 * other tests check what happens after a wrong hash, a first request other than AUTHENTICATE, and
 * a second authentication on the same or another connection.
 */
package oblevo.schnapsen.net.middleware;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.util.glg.NumberedUserAction;

/**
 * ApplicationServer.main on a free port, a client on a socket; needs the schnapsenwp
 * database on 127.0.0.1.
 */
public class ApplicationServerTest implements HvarskiProtocol {

	private static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/schnapsenwp";
	private static final int USER = 90042;
	private static final int OTHER_USER = 90043;
	private static int port;

	/**
	 * Holds one socket with object streams in both directions; send writes a request and blocks
	 * until one response object is read.
	 */
	private static class Client {
		final Socket socket;
		final ObjectOutputStream oos;
		final ObjectInputStream ois;

		Client() throws IOException {
			socket = new Socket("127.0.0.1", port);
			// A 5 second read timeout makes a missing reply fail the test instead of hanging it.
			socket.setSoTimeout(5000);
			oos = new ObjectOutputStream(socket.getOutputStream());
			// Flushing writes this side's stream header before the ObjectInputStream is created;
			// that constructor blocks until it reads the peer's header, so both sides creating
			// input streams first would wait on each other.
			oos.flush();
			ois = new ObjectInputStream(socket.getInputStream());
		}

		String send(Request<?> request) throws Exception {
			oos.writeObject(request);
			oos.flush();
			return ois.readObject().toString();
		}
	}

	private static void sql(String sql) throws SQLException {
		try (Connection con = DriverManager.getConnection(DB_URL, "root", "");
				Statement stmt = con.createStatement()) {
			stmt.executeUpdate(sql);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// USER's hash is hash1 and OTHER_USER's is hash2; the tests rely on this pairing.
		sql("INSERT INTO drs_web_users (userid, passhash) VALUES (" + USER + ", 'hash1'), (" + OTHER_USER + ", 'hash2')");
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The properties give the port, a log file in the temporary folder, and the database
		// login.
		final File dir = new File(System.getProperty("java.io.tmpdir"));
		final File conf = File.createTempFile("applicationserver", ".properties", dir);
		conf.deleteOnExit();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("port=" + port + "\nlogfile=" + new File(dir, "applicationserver-test.log").getPath()
					+ "\ndbhost=127.0.0.1\ndbuser=root\ndbpasswd=\n");
		}
		// The thread is a daemon, so a server still running does not keep the test JVM from
		// exiting.
		final Thread server = new Thread(() -> {
			try {
				ApplicationServer.main(new String[] {conf.getPath()});
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		// Waits up to about 10 seconds for the server to accept connections; if it never does, the
		// method still returns and the tests fail when they connect.
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void deleteUsers() throws SQLException {
		sql("DELETE FROM drs_web_users WHERE userid IN (" + USER + ", " + OTHER_USER + ")");
	}

	@Test
	public void servesSettingsAndActionsAfterAuthentication() throws Exception {
		final Client client = new Client();
		assertEquals(ACK_AUTHENTICATION.toString(), client.send(new Request<>(Request.Type.AUTHENTICATE, new DrsCredentials(USER, "hash1"))));
		// Default settings as the server reports them: German language and a framerate of 24.
		assertEquals("WRITE_SETTINGS|WEB,de_AT,cardfranzoesisch,colorhicontrast,4,4,24",
				client.send(new Request<>(Request.Type.GET_SETTINGS, new VoidPayload())));

		final UserSettings settings = UserSettings.defaultSettings();
		settings.setLang(UserSettings.Lang.en_US);
		settings.setColorscheme(UserSettings.Colorscheme.colorgreen);
		settings.setFramerate(30);
		assertEquals(ACK_SAVING_SETTINGS.toString(), client.send(new Request<>(Request.Type.SET_SETTINGS, settings)));
		assertEquals("WRITE_SETTINGS|WEB,en_US,cardfranzoesisch,colorgreen,4,4,30",
				client.send(new Request<>(Request.Type.GET_SETTINGS, new VoidPayload())));
		// The changed language, colour scheme and framerate must also be stored in the user's
		// database row.
		try (Connection con = DriverManager.getConnection(DB_URL, "root", "");
				ResultSet res = con.createStatement().executeQuery("SELECT lang, colorscheme, framerate FROM drs_web_users WHERE userid = " + USER)) {
			res.next();
			assertEquals("en_US,colorgreen,30", res.getString(1) + "," + res.getString(2) + "," + res.getInt(3));
		}

		final NumberedUserAction action = new NumberedUserAction(7, 'H', new PlayersAction(new Card('H', 'A')));
		assertEquals(ACK_ACTION.toString(), client.send(new Request<>(Request.Type.ACTION, action)));
		client.socket.close();
	}

	@Test
	public void refusesWrongPasshashAndAnyOtherFirstRequest() throws Exception {
		Client client = new Client();
		assertEquals(ERROR_AUTHENTICATION.toString(), client.send(new Request<>(Request.Type.AUTHENTICATE, new DrsCredentials(OTHER_USER, "hash1"))));
		// A read result of -1 means the server closed the connection after refusing the
		// authentication.
		assertEquals(-1, client.ois.read());

		client = new Client();
		// On a fresh connection any first request other than AUTHENTICATE gets the same
		// authentication error and the connection is closed.
		assertEquals(ERROR_AUTHENTICATION.toString(), client.send(new Request<>(Request.Type.GET_SETTINGS, new VoidPayload())));
		assertEquals(-1, client.ois.read());
	}

	@Test
	public void refusesSecondAuthentication() throws Exception {
		final Request<DrsCredentials> auth = new Request<>(Request.Type.AUTHENTICATE, new DrsCredentials(OTHER_USER, "hash2"));
		final Client client = new Client();
		assertEquals(ACK_AUTHENTICATION.toString(), client.send(auth));
		assertEquals(ERROR_2ND_AUTHENTICATION.toString(), client.send(auth));

		// a second connection of the same user while the first one is served
		final Client second = new Client();
		// While OTHER_USER's first connection is still open, a second connection authenticating as
		// the same user is refused and closed.
		assertEquals(ERROR_2ND_AUTHENTICATION.toString(), second.send(auth));
		assertEquals(-1, second.ois.read());

		// The first connection stays authenticated and keeps accepting actions after both
		// refusals.
		assertEquals(ACK_ACTION.toString(), client.send(new Request<>(Request.Type.ACTION,
				new NumberedUserAction(1, 'H', new PlayersAction(new Card('H', 'Z'))))));
		client.socket.close();
	}
}
