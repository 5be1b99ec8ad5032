package oblevo.schnapsen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oblevo.schnapsen.gui.util.ConnectionHandler;

/**
 * SchnapsenServer on a free port in a JVM of its own, the DrS client's ConnectionHandler
 * as the client. Needs the schnapsencmsms database on 127.0.0.1 and the AI data files in the
 * working folder run/.
 */
public class SchnapsenServerTest {

	private static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/schnapsencmsms";
	private static final String USER = "srvtest_player";
	private static final String OTHER_USER = "srvtest_other";
	private static final String SESSION = "srvtestsession000000000001";
	private static final String OTHER_SESSION = "srvtestsession000000000002";
	private static final String[] LOOKUPS = {"drs_bummerl_aiplayer", "drs_bummerl_rules", "drs_bummerl_options"};
	private static final long[] lookupMax = {-1L, -1L, -1L};
	private static int port;
	private static Process server;

	private static Connection db() throws SQLException {
		return DriverManager.getConnection(DB_URL, "root", "");
	}

	private static long query(String sql, Object... params) throws SQLException {
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet res = ps.executeQuery()) {
				return res.next() ? res.getLong(1) : -1L;
			}
		}
	}

	private static void update(String sql, Object... params) throws SQLException {
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	private static void addLoggedInUser(String username, String sessionid) throws SQLException {
		update("INSERT INTO cms_module_feusers_users (username) VALUES (?)", username);
		update("INSERT INTO cms_module_feusers_loggedin (sessionid, userid) VALUES (?, ?)", sessionid,
				query("SELECT id FROM cms_module_feusers_users WHERE username = ?", username));
	}

	@BeforeClass
	public static void startServer() throws Exception {
		cleanUp();
		for (int i = 0; i < LOOKUPS.length; i++) {
			lookupMax[i] = query("SELECT COALESCE(MAX(id), 0) FROM " + LOOKUPS[i]);
		}
		addLoggedInUser(USER, SESSION);
		addLoggedInUser(OTHER_USER, OTHER_SESSION);
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = LineClient.start(SchnapsenServer.class, Integer.toString(port), "3", "127.0.0.1", "root", "");
		// the server loads the first trick lead library before it accepts
		for (int i = 0; ; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (i > 300) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroyForcibly().waitFor();
		cleanUp();
	}

	private static void cleanUp() throws SQLException {
		for (String user : new String[] {USER, OTHER_USER}) {
			long userid = query("SELECT id FROM cms_module_feusers_users WHERE username = ?", user);
			update("DELETE FROM drs_game WHERE bummerlid IN (SELECT id FROM drs_bummerl WHERE userid = ?)", userid);
			update("DELETE FROM drs_bummerl WHERE userid = ?", userid);
			update("DELETE FROM cms_module_feusers_loggedin WHERE userid = ?", userid);
			update("DELETE FROM cms_module_feusers_users WHERE id = ?", userid);
		}
		for (int i = 0; i < LOOKUPS.length; i++) {
			if (lookupMax[i] >= 0) {
				update("DELETE FROM " + LOOKUPS[i] + " WHERE id > ?", lookupMax[i]);
			}
		}
	}

	private static ConnectionHandler connect(String username, String sessionid) throws Exception {
		ConnectionHandler con = new ConnectionHandler();
		con.initConnection("127.0.0.1", port);
		con.setSocketOptions(60000);
		con.initComStreams();
		assertTrue(con.negotiateOptions(60, username, sessionid, NetBummerl.AITYPE_E43A_TESTHERMES));
		return con;
	}

	/**
	 * The user's last Bummerl was dealt by the user, so the AI deals this one and the user leads.
	 * The client answers each action list with its first action (at the first lead, closing the
	 * stack) until one trick is played; at its next lead it checks out, which ends the game. The
	 * server has recorded the open Bummerl and the game.
	 */
	@Test
	public void playsTricksAndRecordsBummerlAndGame() throws Exception {
		long userid = query("SELECT id FROM cms_module_feusers_users WHERE username = ?", USER);
		update("INSERT INTO drs_bummerl (dealer, aiid, rulesid, optionsid, sessionid, userid, playedvia, status, enddate) "
				+ "VALUES (0, 0, 0, 0, ?, ?, 'test', 1, CURRENT_TIMESTAMP)", SESSION, userid);
		ConnectionHandler con = connect(USER, SESSION);
		assertEquals("B:7,7", con.readLine());
		String status = con.readLine();
		assertTrue(status, status.startsWith("S:0,"));
		String line;
		int answered = 0;
		while (!(line = con.readLine()).startsWith("B:")) {
			if (line.startsWith("S:")) {
				status = line;
			} else if (line.startsWith("A:")) {
				String action = line.substring(2).split(",")[0];
				// the status before an action list names the leader first; 0 is this client
				if (answered >= 2 && status.startsWith("S:0,")) {
					action = action.substring(0, 5) + "O";
				}
				con.write(action);
				answered++;
			} else {
				assertTrue(line, line.startsWith("N:"));
			}
		}
		// the loser of the game keeps needing 7 points
		assertTrue(line, line.matches("B:(7,[4-6]|[4-6],7)"));
		String[] score = line.substring(2).split(",");
		long bummerlid = query("SELECT id FROM drs_bummerl WHERE userid = ? AND sessionid = ? AND status = 0", userid, SESSION);
		assertTrue(bummerlid > 0);
		assertEquals(1L, query("SELECT COUNT(*) FROM drs_game WHERE bummerlid = ? AND webpoints = ? AND aipoints = ?",
				bummerlid, score[0], score[1]));
		assertEquals(1L, query("SELECT COUNT(*) FROM drs_bummerl_aiplayer a JOIN drs_bummerl b ON b.aiid = a.id WHERE b.id = ? AND a.type = 'E43A'", bummerlid));
		con.closeConnection();
	}

	@Test
	public void refusesAWrongSessionId() throws Exception {
		ConnectionHandler con = connect(OTHER_USER, "wrongsession00000000000000");
		String line = con.readLine();
		assertTrue(line, line.startsWith("E:Invalid session for user " + OTHER_USER + "!"));
		assertEquals("M:BUMMERL ENDED, CLOSING SOCKET, BYE!", con.readLine());
		con.closeConnection();
		assertEquals(0L, query("SELECT COUNT(*) FROM drs_bummerl b JOIN cms_module_feusers_users u ON b.userid = u.id WHERE u.username = ?", OTHER_USER));
	}

	/** An AI type that the server does not offer ends the Bummerl with an error and the farewell. */
	@Test
	public void endsOnAnUnknownAiType() throws Exception {
		ConnectionHandler con = new ConnectionHandler();
		con.initConnection("127.0.0.1", port);
		con.setSocketOptions(60000);
		con.initComStreams();
		assertTrue(con.negotiateOptions(60, OTHER_USER, OTHER_SESSION, 102));
		assertEquals("E:Unknown AITYPE 102!", con.readLine());
		assertEquals("M:BUMMERL ENDED, CLOSING SOCKET, BYE!", con.readLine());
		con.closeConnection();
	}
}
