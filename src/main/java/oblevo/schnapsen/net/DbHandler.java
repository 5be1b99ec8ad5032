/*
 * Wraps a pooled MySQL connection source and offers one method per database task for a Schnapsen
 * game server. The tasks are looking up users, groups and sessions, opening and closing match rows
 * in drs_bummerl, storing single game results, and finding or creating the shared option, rule and
 * AI-player rows that matches reference. Each public method borrows a connection from the pool,
 * runs SQL from the string constants, and releases what it borrowed in a finally block, so no
 * connection is held between calls. A match typically gets its ids from optionsID, rulesID and
 * aiplayerID, then calls startBummerl and writeGame per game, and ends with endBummerl or an abort
 * method. SQL errors are rethrown unchanged to the caller.
 */
package oblevo.schnapsen.net;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;

import oblevo.schnapsen.gui.util.AIPlayerOptions;
import oblevo.schnapsen.gui.util.DisplayOptions;
import oblevo.schnapsen.gui.util.RulesOptions;
import oblevo.schnapsen.hp.db.JspFrontend;

/**
 * One instance owns one BasicDataSource for its whole life; build it once and call
 * shutdownDataSource when it is no longer needed.
 */
public class DbHandler {

	public static final int dbtimeout = 5;

	/**
	 * Status codes stored in drs_bummerl.status. Several SQL constants write these numbers
	 * literally: start_bummerl writes 0 (STATUS_OPEN) and the abort statements write 2
	 * (STATUS_ABORTED), so changing a value here means editing those strings too.
	 */
	public static final byte STATUS_OPEN = 0;
	public static final byte STATUS_COMPLETED = 1;
	public static final byte STATUS_ABORTED = 2;
	public static final byte STATUS_CONCEDED = 3;

	/**
	 * Pool created by the constructor and used by every method; it is not reassigned after setup.
	 */
	private BasicDataSource bds;

	private static final String get_userid = "SELECT id FROM cms_module_feusers_users WHERE username = ?";
	private static final String get_bummerlid_list_by_username = "SELECT drs_bummerl.id FROM drs_bummerl INNER JOIN cms_module_feusers_users ON drs_bummerl.userid = cms_module_feusers_users.id WHERE cms_module_feusers_users.username = ? ORDER BY drs_bummerl.startdate";
	private static final String get_groups = "SELECT cms_module_feusers_groups.groupname FROM cms_module_feusers_belongs INNER JOIN cms_module_feusers_groups ON cms_module_feusers_belongs.groupid = cms_module_feusers_groups.id WHERE cms_module_feusers_belongs.userid = ?";
	/**
	 * Formats startdate as a 14-digit year-month-day-hour-minute-second string, which
	 * getBummerlLogprefix joins with the user id and session id.
	 */
	private static final String get_bummerl_logprefix = "SELECT DATE_FORMAT(startdate,'%Y%m%d%H%i%s'), userid, sessionid FROM drs_bummerl WHERE id = ?";
	/**
	 * Compares against the same 14-digit format as get_bummerl_logprefix, so the date part of a
	 * log prefix leads back to its row; if two matches started in the same second, only the first
	 * returned row is used.
	 */
	private static final String get_bummerlid_by_logprefix = "SELECT id FROM drs_bummerl WHERE DATE_FORMAT(startdate,'%Y%m%d%H%i%s') = ?";
	private static final String check_session = "SELECT sessionid FROM cms_module_feusers_loggedin WHERE userid = ?";
	/**
	 * Only finished matches (enddate set) count, newest end time first, and LIMIT 1 keeps just
	 * that one.
	 */
	private static final String get_last_dealer = "SELECT dealer FROM drs_bummerl WHERE userid = ? AND enddate IS NOT NULL ORDER BY enddate DESC LIMIT 1";
	/**
	 * ORDER BY id DESC puts the newest open match first; getAnOpenBummerl reads only that first
	 * row.
	 */
	private static final String check_for_open_bummerl = "SELECT id FROM drs_bummerl WHERE userid = ? AND enddate IS NULL ORDER BY id DESC";

	/**
	 * The enddate IS NULL condition means a match that has already ended is left unchanged and the
	 * update reports zero rows.
	 */
	private static final String abort_one_open_bummerl_by_id = "UPDATE drs_bummerl SET enddate = CURRENT_TIMESTAMP, status = 2 WHERE id = ? AND enddate IS NULL";
	private static final String abort_all_open_bummerl_by_userid = "UPDATE drs_bummerl SET enddate = CURRENT_TIMESTAMP, status = 2 WHERE userid = ? AND enddate IS NULL";
	/**
	 * Unlike the two abort statements, this has no enddate IS NULL condition, so it also
	 * overwrites enddate and status of a row that has already ended.
	 */
	private static final String end_bummerl = "UPDATE drs_bummerl SET enddate = CURRENT_TIMESTAMP, status = ? WHERE id = ?";
	/**
	 * Uses the MySQL INSERT ... SET form; enddate is not set here, and the open-match queries find
	 * rows through enddate IS NULL.
	 */
	private static final String start_bummerl = "INSERT INTO drs_bummerl SET dealer = ?, aiid = ?, rulesid = ?, optionsid = ?, sessionid = ?, userid = ?, playedvia = ?, status = 0";
	private static final String write_game = "INSERT INTO drs_game SET bummerlid = ?, webpoints = ?, aipoints = ?, result = ?, dealer = ?";
	/**
	 * Newest open match for one user and session pair; rows of other sessions of the same user are
	 * not returned.
	 */
	private static final String get_bummerl = "SELECT id FROM drs_bummerl WHERE userid = ? AND sessionid = ? AND enddate IS NULL ORDER BY id DESC LIMIT 1";

	/**
	 * Each cs_ (check) statement has an is_ (insert) statement with the same columns in the same
	 * parameter order; the ID methods run the check first and insert only when no row matches.
	 */
	private static final String cs_options = "SELECT id FROM drs_bummerl_options WHERE webtricks = ? AND webpoints = ? AND aitricks = ? AND aipoints = ?";
	private static final String is_options = "INSERT INTO drs_bummerl_options SET webtricks = ?, webpoints = ?, aitricks = ?, aipoints = ?";
	private static final String cs_rules = "SELECT id FROM drs_bummerl_rules WHERE extjwithzero = ? AND extjonlast = ? AND closeonlast = ? AND marriagewithzero = ? AND marriageplayingqueen = ? AND pointstype = ? AND pointscountafterclose = ?";
	private static final String is_rules = "INSERT INTO drs_bummerl_rules SET extjwithzero = ?, extjonlast = ?, closeonlast = ?, marriagewithzero = ?, marriageplayingqueen = ?, pointstype = ?, pointscountafterclose = ?";
	private static final String cs_aiplayer = "SELECT id FROM drs_bummerl_aiplayer WHERE type = ? AND host = ? AND time = ? AND parameters = ? AND hardware = ?";
	private static final String is_aiplayer = "INSERT INTO drs_bummerl_aiplayer SET type = ?, host = ?, time = ?, parameters = ?, hardware = ?";

	
	/**********************************************************

	    setup and shutdown

	**********************************************************/

	public DbHandler(String dbhost, String dbuser, String dbpass) {
		// Port and database name are fixed; only the host comes from the caller.
		String uri = "jdbc:mysql://"+dbhost+":3306/schnapsencmsms"; 
		setupDataSource(uri,dbuser,dbpass);
	}

	/**
	 * Only configures the pool with driver, credentials and URL; DBCP creates the actual
	 * connections when getConnection is first called.
	 */
	private void setupDataSource(String connectURI, String dbuser, String dbpass) {
		bds = new BasicDataSource();
		bds.setDriverClassName("com.mysql.jdbc.Driver");
		bds.setUsername(dbuser);
		bds.setPassword(dbpass);
		bds.setUrl(connectURI);
	}

	/**
	 * Reports borrowed and idle pool connections as "(active, idle)", e.g. "(2, 5)" when two
	 * connections are in use and five wait in the pool.
	 */
	public String getDataSourceStats() {
		return "("+bds.getNumActive()+", "+bds.getNumIdle()+")";
	}

	/**
	 * Closes the pool and its idle connections; call it once, when no further database calls will
	 * be made.
	 */
	public void shutdownDataSource() throws SQLException {
		bds.close();
	}


	/**********************************************************

	    methods

	**********************************************************/

	public String test() throws SQLException {
		// Reads the first user row and returns its id and username joined by a comma, e.g.
		// "1,name", which shows that a real query round-trip works.
		Connection con = null;
		Statement stmt = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			stmt = con.createStatement();
			res = stmt.executeQuery("SELECT id, username FROM cms_module_feusers_users");
			res.first();
			return res.getObject("id")+","+res.getObject("username");
		}
		catch (SQLException e) {throw e;}
		finally {close(con,stmt,null,res);}
	}


	public boolean pingDB() throws SQLException {
		// ping db
		// all good: true
		// connection lost: false
		// if general exception: SQLException

		Connection con = null;
		try {
			con = bds.getConnection();
			// isValid waits up to ten seconds for the check, and the finally block returns the
			// connection to the pool whatever the outcome.
			return con.isValid(10);
		}
		catch (SQLException e) {throw e;}
		finally {close(con,null,null,null);}
	}

	/**
	 * Returns the id of the user with exactly this username, or 0 when no row matches.
	 */
	public int getUserID(String username) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_userid);
			checkstatement.setString(1, username);
			res = checkstatement.executeQuery();
			if (!res.next()) { return 0; }
			else { return res.getInt("id"); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Collects the ids of all matches of the named user, ordered by start date; an unknown
	 * username gives an empty list, not null.
	 */
	public List<Integer> getBummerlListByUsername(String username) throws SQLException {
		List<Integer> ret = new ArrayList<Integer>();

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			ps = con.prepareStatement(get_bummerlid_list_by_username);
			ps.setString(1, username);
			res = ps.executeQuery();
			while (res.next()) { ret.add(new Integer(res.getInt("drs_bummerl.id"))); }
		}
		catch (SQLException e) {throw e;}
		finally {
			// The result set and statement are closed before the connection, and the nested
			// finally still closes the connection if one of those closes throws.
			try {
				if (res != null) { res.close(); }
				if (ps != null) { ps.close(); }
			}
			finally {
				if (con != null) { con.close(); }
			}
		}

		return ret;
	}


	/**
	 * Returns true as soon as one of the user's group names equals an entry of groups and false
	 * otherwise, so a user without groups or an empty groups array always gives false; the match
	 * is exact and case-sensitive through String.equals.
	 */
	public boolean isInOneGroupOf(int userid, String[] groups) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		try {
			try {
				con = bds.getConnection();
				checkstatement = con.prepareStatement(get_groups);
				checkstatement.setInt(1, userid);
				res = checkstatement.executeQuery();
				while (res.next()) {
					List<String> groupslist = Arrays.asList(groups);
					String group = res.getString("groupname");
					if (groupslist.contains(group)) { return true; }
				}
				return false;
			}
			catch (SQLException e) {throw e;}
		}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Builds "startdate_userid_sessionid", e.g. user 42 with session abc gives the 14-digit start
	 * time followed by "_42_abc"; returns null when no match has this id.
	 */
	public String getBummerlLogprefix(long id) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_bummerl_logprefix);
			checkstatement.setLong(1, id);
			res = checkstatement.executeQuery();
			if (!res.next()) { return null; }
			else { return res.getString(1)+"_"+res.getInt(2)+"_"+res.getString(3); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Reverse lookup that takes only the 14-digit date part of a log prefix, not the whole prefix;
	 * returns -1 when no match started at that time.
	 */
	public int getBummerlidByLogprefix(String date) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_bummerlid_by_logprefix);
			checkstatement.setString(1, date);
			res = checkstatement.executeQuery();
			if (!res.next()) { return -1; }
			else { return res.getInt(1); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Returns the session id stored for a logged-in user, or null when the user has no logged-in
	 * row; with several rows the first one the database returns is used.
	 */
	public String getSessionID(int userid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(check_session);
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();
			if (!res.next()) { return null; }
			else { return res.getString("sessionid"); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Returns the dealer of the user's most recently finished match, or 1 when the user has
	 * finished none.
	 */
	public int getLastDealer(int userid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_last_dealer);
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();
			if (!res.next()) { return 1; }
			else { return res.getInt("dealer"); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Returns the id of the user's newest open match, or 0 when no match is open.
	 */
	public long getAnOpenBummerl(int userid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		long ret = 0;
		try {
			try {
				con = bds.getConnection();
				checkstatement = con.prepareStatement(check_for_open_bummerl);
				checkstatement.setInt(1, userid);
				res = checkstatement.executeQuery();
				if (res.next()) { ret = res.getLong("id"); }
				return ret;
			}
			catch (SQLException e) {throw e;}
		}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Returns true only when a match with this id was still open and has now been marked aborted.
	 */
	public boolean abortOpenBummerl(long id) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(abort_one_open_bummerl_by_id);
			checkstatement.setLong(1, id);
			if (checkstatement.executeUpdate() > 0) { return true; }
			return false;
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Marks every open match of this user aborted in one statement; a result of 0 means none was
	 * open.
	 */
	public int abortAllOpenBummerl(int userid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(abort_all_open_bummerl_by_userid);
			checkstatement.setInt(1, userid);
			return checkstatement.executeUpdate(); // returns number of affected rows
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Stores the given status, meant to be one of the STATUS_ constants, with the current time as
	 * enddate; returns false when no row has this id.
	 */
	public boolean endBummerl(byte status, long id) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(end_bummerl);
			checkstatement.setByte(1, status);
			checkstatement.setLong(2, id);
			if (checkstatement.executeUpdate() > 0) { return true; }
			return false;
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,null);}
	}


	/**
	 * Inserts a new open match and returns its generated id, or 0 if no key comes back; aiid,
	 * rulesid and optionsid are the row ids that aiplayerID, rulesID and optionsID return.
	 */
	public long startBummerl(int dealer, int aiid, int rulesid, int optionsid, String sessionid, int userid, String playedvia) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		long ret = 0;
		try {
			try {
				con = bds.getConnection();
				// RETURN_GENERATED_KEYS is needed here, otherwise getGeneratedKeys below would not
				// deliver the new row id.
				checkstatement = con.prepareStatement(start_bummerl,Statement.RETURN_GENERATED_KEYS);

				checkstatement.setInt(1, dealer);
				checkstatement.setInt(2, aiid);
				checkstatement.setInt(3, rulesid);
				checkstatement.setInt(4, optionsid);
				checkstatement.setString(5, sessionid);
				checkstatement.setInt(6, userid);
				checkstatement.setString(7, playedvia);

				checkstatement.executeUpdate();
				res = checkstatement.getGeneratedKeys();
				if (res.next()) { ret = res.getLong(1); }
				return ret;
			}
			catch (SQLException e) {throw e;}
		}
		finally {close(con,checkstatement,null,res);}
	}


	/**
	 * Stores one game of match bummerlid with both sides' points, the result and the dealer, and
	 * returns the new drs_game id or 0.
	 */
	public long writeGame(long bummerlid, int webpoints, int aipoints, int result, int dealer) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		long ret = 0;
		try {
			try {
				con = bds.getConnection();
				checkstatement = con.prepareStatement(write_game,Statement.RETURN_GENERATED_KEYS);

				checkstatement.setLong(1, bummerlid);
				checkstatement.setInt(2, webpoints);
				checkstatement.setInt(3, aipoints);
				checkstatement.setInt(4, result);
				checkstatement.setInt(5, dealer);
	
				checkstatement.executeUpdate();
				res = checkstatement.getGeneratedKeys();
				if (res.next()) { ret = res.getLong(1); }
				return ret;
			}
			catch (SQLException e) {throw e;}
		}
		finally {close(con,checkstatement,null,res);}
	}


	/**
	 * Returns the newest open match for this user and session, or 0 when there is none.
	 */
	public long bummerlID(int userid, String sessionid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		long ret = 0;
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_bummerl);
			checkstatement.setInt(1, userid);
			checkstatement.setString(2, sessionid);
			res = checkstatement.executeQuery();
			if (res.next()) { ret = res.getLong(1); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,null,res);}
		return ret;
	}


	/**
	 * Find-or-create for the four display flags: looks for an existing options row and inserts one
	 * only if none matches, returning the row id either way.
	 */
	public int optionsID(DisplayOptions opts) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		PreparedStatement insertstatement = null;
		ResultSet res = null;
		int ret = 0; // no options yet with ret = 0, therefore section table rows started from 1
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(cs_options);
			checkstatement.setBoolean(1, opts.isShowWebTricks());
			checkstatement.setBoolean(2, opts.isShowWebPoints());
			checkstatement.setBoolean(3, opts.isShowAiTricks());
			checkstatement.setBoolean(4, opts.isShowAiPoints());
			res = checkstatement.executeQuery();
			// The while loop keeps the id of the last matching row if several rows hold the same
			// flags.
			while (res.next()) { ret = res.getInt("id"); }

			// ret still below 1 means no row matched. res is closed first because the same
			// variable is then reused for the generated keys, and the close helper closes only the
			// last result set it receives.
			if (ret < 1) {
				res.close();
				insertstatement = con.prepareStatement(is_options,Statement.RETURN_GENERATED_KEYS);
				insertstatement.setBoolean(1, opts.isShowWebTricks());
				insertstatement.setBoolean(2, opts.isShowWebPoints());
				insertstatement.setBoolean(3, opts.isShowAiTricks());
				insertstatement.setBoolean(4, opts.isShowAiPoints());
				insertstatement.executeUpdate();
				res = insertstatement.getGeneratedKeys();
				if (res.next()) { ret = res.getInt(1); }
			}
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,insertstatement,res);}
		return ret;
	}


	/**
	 * Same find-or-create as optionsID, for the seven rule settings stored in RulesOptions fields.
	 */
	public int rulesID(RulesOptions rules) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		PreparedStatement insertstatement = null;
		ResultSet res = null;
		int ret = 0; // no rules yet with ret = 0, therefore section table rows started from 1
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(cs_rules);
			checkstatement.setBoolean(1, rules.extjWithZero);
			checkstatement.setBoolean(2, rules.extjOnLast);
			checkstatement.setBoolean(3, rules.closeOnLast);
			checkstatement.setBoolean(4, rules.marriageWithZero);
			checkstatement.setBoolean(5, rules.marriagePlayingQueen);
			checkstatement.setInt(6, rules.pointstype);
			checkstatement.setBoolean(7, rules.pointsCountAfterClose);
			res = checkstatement.executeQuery();
			// Unlike optionsID and aiplayerID, this reads only the first matching row, so
			// duplicates yield the first id rather than the last.
			if (res.next()) { ret = res.getInt("id"); }

			if (ret < 1) {
				res.close();
				insertstatement = con.prepareStatement(is_rules,Statement.RETURN_GENERATED_KEYS);
				insertstatement.setBoolean(1, rules.extjWithZero);
				insertstatement.setBoolean(2, rules.extjOnLast);
				insertstatement.setBoolean(3, rules.closeOnLast);
				insertstatement.setBoolean(4, rules.marriageWithZero);
				insertstatement.setBoolean(5, rules.marriagePlayingQueen);
				insertstatement.setInt(6, rules.pointstype);
				insertstatement.setBoolean(7, rules.pointsCountAfterClose);
				insertstatement.executeUpdate();
				res = insertstatement.getGeneratedKeys();
				if (res.next()) { ret = res.getInt(1); }
			}
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,insertstatement,res);}
		return ret;
	}


	/**
	 * Same find-or-create for an AI player description. In SQL, "= ?" bound to null never matches,
	 * so a player with a null string field is inserted as a new row on every call.
	 */
	public int aiplayerID(AIPlayerOptions aiplayer) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		PreparedStatement insertstatement = null;
		ResultSet res = null;
		int ret = 0; // no aiplayer yet with ret = 0, therefore section table rows started from 1
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(cs_aiplayer);
			checkstatement.setString(1, aiplayer.getType());
			checkstatement.setString(2, aiplayer.getHost());
			checkstatement.setInt(3, aiplayer.getTime());
			checkstatement.setString(4, aiplayer.getParameters());
			checkstatement.setString(5, aiplayer.getHardware());
			res = checkstatement.executeQuery();
			while (res.next()) { ret = res.getInt("id"); }

			if (ret < 1) {
				res.close();
				insertstatement = con.prepareStatement(is_aiplayer,Statement.RETURN_GENERATED_KEYS);
				insertstatement.setString(1, aiplayer.getType());
				insertstatement.setString(2, aiplayer.getHost());
				insertstatement.setInt(3,aiplayer.getTime());
				insertstatement.setString(4, aiplayer.getParameters());
				insertstatement.setString(5, aiplayer.getHardware());
				insertstatement.executeUpdate();
				res = insertstatement.getGeneratedKeys();
				if (res.next()) { ret = res.getInt(1); }
			}
		}
		catch (SQLException e) {throw e;}
		finally {close(con,checkstatement,insertstatement,res);}
		return ret;
	}


	/**
	 * Recomputes rankings on one shared connection: the all-time ranking, the daily ranking with
	 * offset 0, and, when yesterday is true, the daily ranking with offset -1.
	 */
	public void updateAllRankings(boolean yesterday) throws SQLException {
		Connection con = null;
		try {
			con = bds.getConnection();
			JspFrontend.updateAlltimeRanking(con);
			JspFrontend.updateDailyRanking(0, con);
			if (yesterday) { JspFrontend.updateDailyRanking(-1, con); }
		}
		catch (SQLException e) {throw e;}
		finally {close(con,null,null,null);}
	}


	/**
	 * Recomputes the ranking of one user and writes progress lines to mainlg before and after;
	 * mainlg must not be null, since it is used right after the connection is taken.
	 */
	public void updateRanking(int userid, PrintStream mainlg) throws SQLException {
		Connection con = null;
		try {
			con = bds.getConnection();
			mainlg.println("sdb got connection");
			JspFrontend.updateDrsRanking(userid, con);
			mainlg.println("sdb update jf done");
		}
		catch (SQLException e) {throw e;}
		finally {
			// Here the connection is closed directly instead of through close, so an exception
			// from con.close() reaches the caller.
			if (con != null) { con.close(); }
			con = null;
		}
	}


	/********************************************************

	    close

	********************************************************/

	private static void close(Connection con, Statement stmt1, Statement stmt2, ResultSet res) {

		// Closes in reverse order of creation: result set, statements, then connection. Each close
		// sits in its own try so one failure does not stop the rest, and null arguments are
		// skipped, which lets callers pass null for anything they did not open.
		try { if (res != null) { res.close(); }; } catch(Exception e) {}
		try { if (stmt1 != null) { stmt1.close(); }; } catch(Exception e) {}
		try { if (stmt2 != null) { stmt2.close(); }; } catch(Exception e) {}
		try { if (con != null) { con.close(); }; } catch(Exception e) {}
	}



}
