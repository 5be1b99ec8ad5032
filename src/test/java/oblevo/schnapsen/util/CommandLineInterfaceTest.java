/*
 * Inserts a test user and two bummerls into the local MySQL database, runs CommandLineInterface's
 * printBummerlidListFromUsernameCMSMS with the console captured, and expects the ids ordered by
 * start date. The rows are deleted in the finally block, whether or not the check passes.
 */
package oblevo.schnapsen.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

import oblevo.testutil.Console;

/** CommandLineInterface on the schnapsencmsms database on 127.0.0.1. */
public class CommandLineInterfaceTest {

	@Test
	public void printsTheBummerlIdsOfAUserOldestFirst() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/schnapsencmsms", "root", "");
				Statement stmt = con.createStatement()) {
			try {
				stmt.executeUpdate("INSERT INTO cms_module_feusers_users (id, username) VALUES (90111, 'hptest_cli')");
				String insert = "INSERT INTO drs_bummerl (dealer, aiid, rulesid, optionsid, sessionid, userid, playedvia, startdate) VALUES (0, 1, 1, 1, 's', 90111, 'web', ";
				// The newer bummerl is inserted first, so its generated id is the smaller one. The
				// expected older-first output therefore shows ordering by start date, not by id.
				long newer = insertedId(stmt, insert + "'2020-01-02 10:00:00')");
				long older = insertedId(stmt, insert + "'2020-01-01 10:00:00')");
				String out = Console.run("", () -> CommandLineInterface.main(new String[] {
						"printBummerlidListFromUsernameCMSMS", "127.0.0.1", "root", "", "hptest_cli"}));
				assertEquals("calling printBummerlidListFromUsernameCMSMS\n" + older + "\n" + newer + "\n", out);
			} finally {
				stmt.executeUpdate("DELETE FROM drs_bummerl WHERE userid = 90111");
				stmt.executeUpdate("DELETE FROM cms_module_feusers_users WHERE id = 90111");
			}
		}
	}

	/**
	 * Returns the generated key of the single row the statement inserts.
	 */
	private static long insertedId(Statement stmt, String sql) throws SQLException {
		stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
		try (ResultSet keys = stmt.getGeneratedKeys()) {
			keys.next();
			return keys.getLong(1);
		}
	}
}
