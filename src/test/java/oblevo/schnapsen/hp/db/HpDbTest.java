/*
 * Tests JspFrontend, DrsBummerl, StatsBummerl, CmsUser and CmsSession against a local MySQL
 * database. insertRows opens one connection without autocommit and adds users, a login, settings
 * and five bummerl with one game each. Each test reads or updates through that connection, and
 * rollBack discards it all.
 */
package oblevo.schnapsen.hp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The homepage pages' queries on the schnapsencmsms database on 127.0.0.1. Each test runs in one
 * transaction that is rolled back afterwards. Anna has played 3 complete bummerl today (2 won) and
 * one open bummerl of which a game is played (web 4 : ai 7), so 2 3/7 of 3 3/7; Bernd has lost one.
 */
public class HpDbTest {

	private static final int ANNA = 90101;
	private static final int BERND = 90102;
	private static final String SESSION = "hptestsessionanna000000001";
	private static final double WON = 2 + 3 / 7.0;
	private static final double PLAYED = 3 + 3 / 7.0;

	private Connection con;

	/**
	 * Runs the statement on con, so it joins the open transaction; the statement is closed after
	 * each call.
	 */
	private void sql(String sql) throws SQLException {
		try (Statement stmt = con.createStatement()) {
			stmt.executeUpdate(sql);
		}
	}

	/**
	 * Fails if the query returns no row. Otherwise it returns the first two columns of the first
	 * row as doubles, which is why every query here selects two columns.
	 */
	private double[] row(String sql) throws SQLException {
		try (Statement stmt = con.createStatement(); ResultSet res = stmt.executeQuery(sql)) {
			assertTrue(sql, res.next());
			return new double[] {res.getDouble(1), res.getDouble(2)};
		}
	}

	/** A bummerl of the user with the given status, started at start, whose last game ended web:ai. */
	private void bummerl(int userid, int status, String start, int web, int ai) throws SQLException {
		// start is spliced in as an SQL expression, not a quoted value. The game insert must
		// follow on the same connection, because LAST_INSERT_ID() ties it to the bummerl just
		// inserted.
		sql("INSERT INTO drs_bummerl (dealer, aiid, rulesid, optionsid, sessionid, userid, playedvia, status, startdate) "
				+ "VALUES (0, 1, 1, 1, 's', " + userid + ", 'web', " + status + ", " + start + ")");
		sql("INSERT INTO drs_game (bummerlid, webpoints, aipoints, result, dealer) VALUES (LAST_INSERT_ID(), " + web + ", " + ai + ", 1, 0)");
	}

	/** The first line of html that holds text. */
	private static String line(String html, String text) {
		for (String line : html.split("\n")) {
			if (line.contains(text))
				return line;
		}
		// With no match it returns an empty string, so the callers' endsWith, matches and contains
		// fail the assertion instead of throwing.
		return "";
	}

	@Before
	public void insertRows() throws SQLException {
		con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/schnapsencmsms", "root", "");
		// With autocommit off, every statement this class runs on con stays uncommitted until
		// rollBack.
		con.setAutoCommit(false);
		sql("INSERT INTO cms_module_feusers_users (id, username) VALUES (" + ANNA + ", 'hptest_anna'), (" + BERND + ", 'hptest_bernd')");
		sql("INSERT INTO cms_module_feusers_loggedin (sessionid, userid) VALUES ('" + SESSION + "', " + ANNA + ")");
		sql("INSERT INTO drs_user_settings VALUES (" + ANNA + ", 'de', 'fr', 'green', 1000, 24)");
		// Start times one second apart today give the bummerl a known order; the tables list the
		// newest, the open 4:7 one, first.
		bummerl(ANNA, 1, "CURRENT_DATE + INTERVAL 1 SECOND", 0, 4);
		bummerl(ANNA, 1, "CURRENT_DATE + INTERVAL 2 SECOND", 7, 0);
		bummerl(ANNA, 1, "CURRENT_DATE + INTERVAL 3 SECOND", 0, 3);
		bummerl(ANNA, 0, "CURRENT_DATE + INTERVAL 4 SECOND", 4, 7);
		bummerl(BERND, 1, "CURRENT_DATE + INTERVAL 5 SECOND", 5, 0);
	}

	@After
	public void rollBack() throws SQLException {
		con.rollback();
		con.close();
	}

	@Test
	public void rankingsAsHtml() throws SQLException {
		// Anna has more wins and both higher bounds, so she must come first in the top 10
		// whichever of these columns it sorts by.
		sql("INSERT INTO drs_user_ranking (userid, won, played, lowerbound99, upperbound99) VALUES "
				+ "(" + ANNA + ", 3, 4, 0.6, 0.9), (" + BERND + ", 1, 4, 0.2, 0.4)");
		// Bernd also wins 3 of 3 on an older day, which htmlDayWinners shows under 03.02.2001.
		sql("INSERT INTO drs_daily_ranking VALUES (" + ANNA + ", CURRENT_DATE, 3, 4, 0.3, 0.9), (" + BERND + ", CURRENT_DATE, 1, 1, 0.05, 1.0), "
				+ "(" + BERND + ", '2001-02-03', 3, 3, 0.4, 1.0)");

		String top10 = JspFrontend.htmlTop10(con);
		assertTrue(top10, top10.indexOf("hptest_anna") < top10.indexOf("hptest_bernd"));
		String alltime = JspFrontend.htmlAlltimeRanking(con);
		assertTrue(alltime, alltime.contains("hptest_anna</a></td><td>3 aus 4</td>"));

		// the leader needs nothing more, Bernd is shown what he would need
		String daily = JspFrontend.htmlDailyRanking(0, con);
		assertTrue(daily, daily.indexOf("hptest_anna") < daily.indexOf("hptest_bernd"));
		// The leader's last cell is a dash, while Bernd's line shows what he needs in the form "n
		// aus m".
		assertTrue(daily, line(daily, "hptest_anna").endsWith("<i>-</i></td></tr>"));
		assertTrue(daily, line(daily, "hptest_bernd").matches(".*<i>\\d+ aus \\d+</i>.*"));
		String today = Conf.dateFormat.format(new java.util.Date());
		assertTrue(JspFrontend.htmlDailyRanking(today, con).contains("hptest_bernd"));
		// A date string for today and an offset of 0 select the same day, and an unparsable string
		// gives that same table.
		assertEquals(JspFrontend.htmlDailyTop10(0, con), JspFrontend.htmlDailyTop10(today, con));
		assertEquals(JspFrontend.htmlDailyTop10(0, con), JspFrontend.htmlDailyTop10("kein Datum", con));

		assertTrue(line(JspFrontend.htmlDayWinners(con), "03.02.2001").contains("hptest_bernd"));
	}

	@Test
	public void dayWinnerIsTheBestOfTheDay() throws SQLException {
		sql("INSERT INTO drs_daily_ranking VALUES (" + ANNA + ", '2001-02-03', 1, 2, 0.1, 0.9), (" + BERND + ", '2001-02-03', 3, 3, 0.4, 1.0)");
		// On that day Anna won 1 of 2 and Bernd 3 of 3, so Bernd is the day's winner.
		assertTrue(line(JspFrontend.htmlDayWinners(con), "03.02.2001").contains("hptest_bernd"));
	}

	@Test
	public void bummerlListAndStatistics() throws SQLException {
		CmsUser user = CmsUser.createByUsername("hptest_anna", con);
		List<DrsBummerl> list = DrsBummerl.getBummerlByUsername(user.getUsername(), con);
		assertTrue(DrsBummerl.fetchResults(list, con));
		StatsBummerl stats = new StatsBummerl();
		stats.addResults(list);
		assertEquals(PLAYED, stats.totalBummerl(), 1e-9);
		assertEquals(WON, stats.totalWon(), 1e-9);
		assertTrue(stats.htmlResults().contains("<td>" + Conf.bummerlFormat.format(PLAYED) + "</td>"));

		String table = DrsBummerl.htmlTable(list);
		// Newest first: the open 4:7 at second 4, then 0:3 at second 3, then 7:0 at second 2.
		assertTrue(table, table.matches("(?s).*<td>OP</td>\\s*<td>4:7</td>.*<td>CP</td>\\s*<td>0:3</td>.*<td>CP</td>\\s*<td>7:0</td>.*"));
		String last = DrsBummerl.htmlTableLast(list, 2, "alle");
		// With a limit of 2, only 4:7 and 0:3 are listed and the third newest, 7:0, is left out;
		// the third argument becomes the link target.
		assertTrue(last.contains("href=\"alle\"") && !last.contains("7:0"));

		assertTrue(CmsUser.createByUsername("Menschheit", con).isTotalUser());
		assertNull(CmsUser.createByUsername("hptest_nobody", con));
	}

	private static CmsSession sessionOf(Cookie... cookies) {
		CmsSession session = new CmsSession();
		session.setSessionByCookie(new DrsCookies(cookies));
		return session;
	}

	@Test
	public void sessionCheckAndSettings() throws SQLException {
		// The unrelated cookie must be skipped, and the session id is taken from feu_sessionid.
		CmsSession session = sessionOf(new Cookie("other", "x"), new Cookie("feu_sessionid", SESSION));
		CmsUser user = CmsUser.createBySessionid(session.getSessionid(), con);
		assertEquals(ANNA, user.getUserid());
		assertTrue(JspFrontend.isValidSession(user.getUsername(), session.getSessionid(), con));
		assertEquals("de,fr,green,1000,24", JspFrontend.getUserSettings(user.getUsername(), con));

		// The session belongs to Anna, so it does not validate for Bernd.
		assertFalse(JspFrontend.isValidSession("hptest_bernd", SESSION, con));
		assertNull(CmsUser.createBySessionid("wrongsession", con));
		assertEquals("", sessionOf().getSessionid());
		assertFalse(JspFrontend.isValidSession("hptest_anna", sessionOf().getSessionid(), con));
		assertEquals("", JspFrontend.getUserSettings("hptest_bernd", con));
	}

	@Test
	public void rankingUpdates() throws SQLException {
		assertTrue(JspFrontend.updateAlltimeRanking(con));
		String anna = "SELECT won, played FROM drs_user_ranking WHERE userid = " + ANNA;
		assertEquals(WON, row(anna)[0], 1e-9);
		assertEquals(PLAYED, row(anna)[1], 1e-9);
		// Bernd's only bummerl is complete and lost, so his won is 0.
		assertEquals(0, row("SELECT won, played FROM drs_user_ranking WHERE userid = " + BERND)[0], 1e-9);

		JspFrontend.updateDrsRanking(ANNA, con);
		assertEquals(WON, row(anna)[0], 1e-9);

		assertTrue(JspFrontend.updateDailyRanking(0, con));
		double[] daily = row("SELECT won, played FROM drs_daily_ranking WHERE date = CURRENT_DATE AND userid = " + ANNA);
		assertEquals(WON, daily[0], 1e-9);
		assertEquals(PLAYED, daily[1], 1e-9);
	}

	@Test
	public void dailyRankingOfTheLastDayOfTheLastMonth() throws SQLException {
		// Subtracting the day of the month gives the last day of the previous month; on the 15th,
		// for example, it goes 15 days back.
		String lastDay = "CURRENT_DATE - INTERVAL DAYOFMONTH(CURRENT_DATE) DAY";
		// DATEDIFF is negative here (e.g. -15) and is the offset updateDailyRanking takes; the
		// constant 0 only fills the second column that row reads.
		int offset = (int) row("SELECT DATEDIFF(" + lastDay + ", CURRENT_DATE), 0")[0];
		bummerl(BERND, 1, lastDay + " + INTERVAL 1 SECOND", 7, 0);
		assertTrue(JspFrontend.updateDailyRanking(offset, con));
		// Index 1 is played: Bernd's one bummerl on that day.
		assertEquals(1, row("SELECT won, played FROM drs_daily_ranking WHERE date = " + lastDay + " AND userid = " + BERND)[1], 1e-9);
		assertTrue(JspFrontend.htmlDailyRanking(offset, con).contains("hptest_bernd"));
	}
}
