/*
 * Stores and reads card-game data in a MySQL database through a pooled Commons DBCP data source,
 * using only prepared statements built from the static SQL strings below. Each public method
 * borrows its own connection from the pool, runs one or a few statements, and hands everything
 * back through close() in its finally block. No other state is shared between calls. The methods
 * cover per-bummerl log lines, live score rows, web user settings and password hashes, group
 * membership, and the bummerl lifecycle of start, games, end and abort. Find-or-create methods map
 * options, rules and AI player settings to row ids, and ranking updates are delegated to
 * JspFrontend.
 */
package oblevo.schnapsen.net.middleware;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;

import oblevo.schnapsen.gui.util.AIPlayerOptions;
import oblevo.schnapsen.gui.util.DisplayOptions;
import oblevo.schnapsen.gui.util.RulesOptions;
import oblevo.schnapsen.hp.db.JspFrontend;
import oblevo.schnapsen.util.glg.GameLog;
import oblevo.schnapsen.util.glg.NumberedLine;

public class WpDbHandler {
	
	public static final int dbtimeout = 5;
	
	/**
	 * Status codes stored in drs_bummerl.status. STATUS_OPEN and STATUS_ABORTED are spliced into
	 * the SQL text as digits, for example "status = 2", while endBummerl binds any of them as a
	 * parameter.
	 */
	public static final byte STATUS_OPEN = (byte) 0;
	public static final byte STATUS_COMPLETED = (byte) 1;
	public static final byte STATUS_ABORTED = (byte) 2;
	public static final byte STATUS_CONCEDED = (byte) 3;
	
	/**
	 * Pool that every method borrows connections from. It is null after the private no-argument
	 * constructor until fromConfigFile assigns it.
	 */
	private BasicDataSource bds;
	
	private Logger lg;

	/**
	 * Plain insert of one log line into drs_bummerl_log. Unlike insert_lines_on_duplicate_update,
	 * it has no duplicate-key clause.
	 */
	private static final String insert_log_line;

	private static final String line_exists;

	/**
	 * When the insert collides with an existing unique key, the row's category and line are
	 * overwritten instead of the statement failing. Parameters 5 and 6 repeat parameters 2 and 4
	 * for the update part.
	 */
	private static final String insert_lines_on_duplicate_update;

	/**
	 * Ordering by number is what lets getGamelogByBummerlid add lines in log order.
	 */
	private static final String get_gamelog_by_bummerlid;

	/**
	 * Fourteen placeholders in total. Parameters 1 to 8 fill the insert and 9 to 14 repeat the
	 * status, points and lastlogline for the update branch. started is set by NOW() only when a
	 * new row is inserted.
	 */
	private static final String update_drs_active;

	/**
	 * Removes rows whose status text is 'finished'. The status column is written from
	 * LiveScore.status.toString() in updateLiveScores.
	 */
	private static final String drop_ended_drs_active;

	/**
	 * Rows with usage_type 'NONE' are filtered out here, so such users look the same to
	 * getWebSettingsById as users with no row at all.
	 */
	private static final String get_web_settings_by_userid;

	private static final String set_web_settings_by_userid;

	/**
	 * Same SQL text as get_passhash. checkPasshash compares the result in Java rather than in the
	 * query.
	 */
	private static final String check_passhash;

	private static final String get_passhash;

	private static final String get_displayname_by_id;

	private static final String get_userid;

	private static final String get_groups;

	/**
	 * DATE_FORMAT renders startdate as fourteen digits: year, month, day, hour, minute and second
	 * with no separators.
	 */
	private static final String get_bummerl_logprefix;

	private static final String check_session;

	/**
	 * Only finished bummerls (enddate set) are considered, and the newest enddate wins because of
	 * LIMIT 1.
	 */
	private static final String get_last_dealer;

	/**
	 * An open bummerl is one whose enddate is NULL. Descending id order puts the newest first, and
	 * getAnOpenBummerl reads only that first row.
	 */
	private static final String check_for_open_bummerl;

	/**
	 * The enddate IS NULL guard makes this a no-op for a bummerl that has already ended.
	 */
	private static final String abort_one_open_bummerl_by_id;

	private static final String abort_all_open_bummerl_by_userid;

	/**
	 * This statement has no enddate guard, so it also overwrites the end time and status of a
	 * bummerl that has already ended.
	 */
	private static final String end_bummerl;

	/**
	 * Status is fixed to STATUS_OPEN (0) by concatenation. Only the seven columns listed are bound
	 * per call.
	 */
	private static final String start_bummerl;

	private static final String write_game;

	/**
	 * Picks the newest open bummerl for the given user and session pair.
	 */
	private static final String get_bummerl;

	/**
	 * The cs_ and is_ pairs implement find-or-create. The cs_ query looks up a row with exactly
	 * these column values, and the is_ insert runs only when none exists.
	 */
	private static final String cs_options;

	private static final String is_options;

	private static final String cs_rules;

	private static final String is_rules;

	private static final String cs_aiplayer;

	private static final String is_aiplayer;

	static {
		insert_log_line =
			"INSERT INTO drs_bummerl_log (bummerlid, category, number, line) VALUES (?, ?, ?, ?)";
		
		line_exists =
			"SELECT bummerlid, number FROM drs_bummerl_log " +
			"WHERE bummerlid = ? AND number = ?";
		
		insert_lines_on_duplicate_update =
			"INSERT INTO drs_bummerl_log (bummerlid, category, number, line) " +
			"VALUES (?, ?, ?, ?) " +
			"ON DUPLICATE KEY UPDATE category = ?, line = ?";
		
		get_gamelog_by_bummerlid =
			"SELECT category, number, line FROM drs_bummerl_log WHERE bummerlid = ? ORDER BY number";
		
		update_drs_active =
			"INSERT INTO drs_active " +
			"(bummerlid, userid, started, status, webpoints, aipoints, webtrickpoints, aitrickpoints, lastlogline) " +
			"VALUES (?, ?, NOW(), ?, ?, ?, ?, ?, ?) " +
			"ON DUPLICATE KEY UPDATE " +
			"status = ?, webpoints = ?, aipoints = ?, webtrickpoints = ?, aitrickpoints = ?, lastlogline = ?";
		
		drop_ended_drs_active =
			"DELETE FROM drs_active WHERE status = 'finished'";
		
		get_web_settings_by_userid =
			"SELECT usage_type, lang, cardfaces, colorscheme, cardspeed, actiondelay, framerate FROM drs_web_users " +
			"WHERE usage_type != 'NONE' AND userid = ?";
		
		set_web_settings_by_userid =
			"UPDATE drs_web_users SET lang = ?, cardfaces = ?, colorscheme = ?, " +
			"cardspeed = ?, actiondelay = ?, framerate = ? WHERE userid = ?";
		
		check_passhash =
			"SELECT passhash FROM drs_web_users WHERE userid = ?";
		
		get_passhash =
			"SELECT passhash FROM drs_web_users WHERE userid = ?";
		
		get_displayname_by_id =
			"SELECT display_name FROM wp_users WHERE ID = ?";
		
		get_userid =
			"SELECT id FROM cms_module_feusers_users " +
			"WHERE username = ?";
		
		get_groups = "SELECT cms_module_feusers_groups.groupname " +
			"FROM cms_module_feusers_belongs " +
			"INNER JOIN cms_module_feusers_groups " +
			"ON cms_module_feusers_belongs.groupid = cms_module_feusers_groups.id " +
			"WHERE cms_module_feusers_belongs.userid = ?";
		
		get_bummerl_logprefix =
			"SELECT DATE_FORMAT(startdate,'%Y%m%d%H%i%s'), userid, sessionid FROM drs_bummerl WHERE id = ?";
		
		check_session =
			"SELECT sessionid FROM cms_module_feusers_loggedin WHERE userid = ?";
		
		get_last_dealer = 
			"SELECT dealer FROM drs_bummerl WHERE userid = ? AND enddate IS NOT NULL ORDER BY enddate DESC LIMIT 1";
		
		check_for_open_bummerl =
			"SELECT id FROM drs_bummerl WHERE userid = ? AND enddate IS NULL ORDER BY id DESC";
		
		abort_one_open_bummerl_by_id =
			"UPDATE drs_bummerl SET enddate = CURRENT_TIMESTAMP, status = " + STATUS_ABORTED +
			" WHERE id = ? AND enddate IS NULL";
		
		abort_all_open_bummerl_by_userid =
			"UPDATE drs_bummerl SET enddate = CURRENT_TIMESTAMP, status = " + STATUS_ABORTED +
			" WHERE userid = ? AND enddate IS NULL";
		
		end_bummerl =
	        "UPDATE drs_bummerl SET enddate = CURRENT_TIMESTAMP, status = ? WHERE id = ?";
		
	    start_bummerl = "INSERT INTO drs_bummerl " +
	        "SET dealer = ?, aiid = ?, rulesid = ?, optionsid = ?, sessionid = ?, userid = ?, playedvia = ?, status = " + STATUS_OPEN;

	    write_game = "INSERT INTO drs_game " +
				"SET bummerlid = ?, webpoints = ?, aipoints = ?, result = ?, dealer = ?";
	    
	    get_bummerl =
	        "SELECT id FROM drs_bummerl WHERE userid = ? AND sessionid = ? AND enddate IS NULL ORDER BY id DESC LIMIT 1";
	    
	    cs_options =
	        "SELECT id FROM drs_bummerl_options " +
	        "WHERE webtricks = ? AND webpoints = ? AND aitricks = ? AND aipoints = ?";
	    
	    is_options =
    		"INSERT INTO drs_bummerl_options " +
    		"SET webtricks = ?, webpoints = ?, aitricks = ?, aipoints = ?";
	    
	    cs_rules =
	        "SELECT id FROM drs_bummerl_rules " +
	        "WHERE extjwithzero = ? AND extjonlast = ? AND closeonlast = ? " +
	        "AND marriagewithzero = ? AND marriageplayingqueen = ? " +
	        "AND pointstype = ? AND pointscountafterclose = ?";
	    
	    is_rules =
    		"INSERT INTO drs_bummerl_rules " +
    		"SET extjwithzero = ?, extjonlast = ?, closeonlast = ?, " +
    		"marriagewithzero = ?, marriageplayingqueen = ?, pointstype = ?, pointscountafterclose = ?";
	    
	    cs_aiplayer =
	        "SELECT id FROM drs_bummerl_aiplayer WHERE type = ? AND host = ? AND time = ? AND parameters = ? AND hardware = ?";
	    
	    is_aiplayer =
    		"INSERT INTO drs_bummerl_aiplayer SET type = ?, host = ?, time = ?, parameters = ?, hardware = ?";
	}

	/**
	 * Used only by fromConfigFile, which fills bds after loading the properties.
	 */
	private WpDbHandler() {
		bds = null;
		lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
	}
	
	/**
	 * Wraps a pool built elsewhere. The caller keeps it configured, and shutdownDataSource will
	 * close it.
	 */
	private WpDbHandler(BasicDataSource bds) {
		this.bds = bds;
		lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
	}
	
	public WpDbHandler(String dbhost, String dbdatabase, String dbuser, String dbpass)
	{
		String uri = "jdbc:mysql://" + dbhost + ":3306/" + dbdatabase;
		setupDataSource(uri, dbuser, dbpass);
		lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
	}
	
	/**
	 * Only the driver class, credentials and URL are set. All other pool settings stay at
	 * BasicDataSource defaults.
	 */
	private void setupDataSource(String connectURI, String dbuser, String dbpass) {
		bds = new BasicDataSource();
		bds.setDriverClassName("com.mysql.jdbc.Driver");
		bds.setUsername(dbuser);
		bds.setPassword(dbpass);
		bds.setUrl(connectURI);
	}

	/**
	 * BasicDataSourceFactory reads pool settings from the loaded properties. The stream is closed
	 * in finally even when load throws, and any I/O or factory exception propagates to the caller.
	 */
	public static WpDbHandler fromConfigFile(String configFile) throws Exception {
		WpDbHandler wpDbHandler = new WpDbHandler();
		
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(configFile);
        try {
            properties.load(in);
        }
        finally {
            in.close();
        }
        wpDbHandler.bds = (BasicDataSource) BasicDataSourceFactory.createDataSource(properties);

        return wpDbHandler;
	}
	
	public static WpDbHandler fromDataSource(BasicDataSource bds) {
		return new WpDbHandler(bds);
	}
	
	/**
	 * Formats pool usage as "(active, idle)". For example, two borrowed and five idle connections
	 * give "(2, 5)".
	 */
	public String getDataSourceStats() {
		return "(" + bds.getNumActive() + ", " + bds.getNumIdle() + ")";
	}
	
	/**
	 * Closes the whole pool, so no other method of this handler should be called afterwards.
	 */
	public void shutdownDataSource() throws SQLException {
		bds.close();
	}
	
	/**
	 * Returns the first wp_users row as "ID,display_name". If the table is empty, first() returns
	 * false and the following getObject call throws an SQLException.
	 */
	public String test() throws SQLException {
		Connection con = null;
		Statement stmt = null;
		ResultSet res = null;
		
		try {
			con = bds.getConnection();
			stmt = con.createStatement();
			res = stmt.executeQuery("SELECT ID, display_name FROM wp_users");
			res.first();

			return res.getObject("ID") + "," + res.getObject("display_name");
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, stmt, null, res);
		}
	}

	/**
	 * Borrows a connection and asks the driver whether it is valid, waiting at most 10 seconds.
	 * Failure to get a connection surfaces as an exception, not false.
	 */
	public boolean pingDB() throws SQLException {
		Connection con = null;
		
		try {
			con = bds.getConnection();
			return con.isValid(10);
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, null, null, null);
		}
	}
	
	/**
	 * Failures are logged at WARNING and swallowed, so the caller cannot tell whether the line was
	 * stored.
	 */
	public void insertLogLine(int bummerlid, NumberedLine numberedLine) {
		Connection con = null;
		PreparedStatement insertstatement = null;
		
		try {
			con = bds.getConnection();
			insertstatement = con.prepareStatement(insert_log_line);
			insertstatement.setInt(1, bummerlid);
			// The category is stored as its string form, and getGamelogByBummerlid reads it back
			// as that string's first character.
			insertstatement.setString(2, numberedLine.getCategory().toString());
			insertstatement.setInt(3, numberedLine.getLineNumber());
			insertstatement.setString(4, numberedLine.getLine());
			insertstatement.executeUpdate();
		}
		catch(SQLException e) {
			lg.log(Level.WARNING, "MySQL error on live score update", e);
		}
		finally {
			close(con, insertstatement, null, null);
		}
	}
	
	/**
	 * One prepared statement is reused and executed once per line rather than as a batch. An empty
	 * list only borrows and returns a connection.
	 */
	public void insertLogLines(int bummerlid, List<NumberedLine> lines) {
		Connection con = null;
		PreparedStatement insertstatement = null;
		
		try {
			con = bds.getConnection();
			insertstatement = con.prepareStatement(insert_lines_on_duplicate_update);

			// If any line throws, the loop ends, the remaining lines are not sent, and the error
			// is only logged.
			for(NumberedLine numberedLine : lines) {
				insertstatement.setInt(1, bummerlid);
				insertstatement.setString(2, numberedLine.getCategory().toString());
				insertstatement.setInt(3, numberedLine.getLineNumber());
				insertstatement.setString(4, numberedLine.getLine());
				insertstatement.setString(5, numberedLine.getCategory().toString());
				insertstatement.setString(6, numberedLine.getLine());
				insertstatement.executeUpdate();
			}
		}
		catch(SQLException e) {
			lg.log(Level.WARNING, "MySQL error on live score update", e);
		}
		finally {
			close(con, insertstatement, null, null);
		}
	}

	/**
	 * Returns a GameLog holding every stored line for the bummerl in number order. With no rows it
	 * returns a GameLog with no lines rather than null.
	 */
	public GameLog getGamelogByBummerlid(int bummerlid) throws SQLException {
		GameLog ret = new GameLog(bummerlid);
		Connection con = null;
		PreparedStatement querystatement = null;
		ResultSet resultSet = null;

		try {
			con = bds.getConnection();
			querystatement = con.prepareStatement(get_gamelog_by_bummerlid);
			querystatement.setInt(1, bummerlid);
			resultSet = querystatement.executeQuery();

			while(resultSet.next()) {
				// charAt(0) throws StringIndexOutOfBoundsException if a stored category is an
				// empty string.
				ret.addLine(new NumberedLine(resultSet.getInt("number"), resultSet.getString("category").charAt(0), resultSet.getString("line")));
			}

		}
		catch(SQLException e) {
			throw e;
		}
		finally {			
			close(con, querystatement, null, resultSet);
		}
		
		return ret;
	}
	
	/**
	 * Drains ls by calling removeLiveScore until it yields null and upserts each score, then
	 * deletes the finished rows. SQL errors are only logged.
	 */
	public void updateLiveScores(LiveScores ls) {
		Connection con = null;
		PreparedStatement updatestatement = null;
		PreparedStatement dropstatement = null;
		
		try {
			con = bds.getConnection();
			updatestatement = con.prepareStatement(update_drs_active);
			LiveScores.LiveScore sc = null;
			// Scores removed before a failure are not given back to ls, and the delete of finished
			// rows is then skipped for this call.
			while((sc = ls.removeLiveScore()) != null) {
				updatestatement.setInt(1, sc.bummerlid);
				updatestatement.setInt(2, sc.userid);
				updatestatement.setString(3, sc.status.toString());
				updatestatement.setInt(4, sc.webpoints);
				updatestatement.setInt(5, sc.aipoints);
				updatestatement.setInt(6, sc.webtrickpoints);
				updatestatement.setInt(7, sc.aitrickpoints);
				updatestatement.setInt(8, sc.lastlogline);

				updatestatement.setString(9, sc.status.toString());
				updatestatement.setInt(10, sc.webpoints);
				updatestatement.setInt(11, sc.aipoints);
				updatestatement.setInt(12, sc.webtrickpoints);
				updatestatement.setInt(13, sc.aitrickpoints);
				updatestatement.setInt(14, sc.lastlogline);
				updatestatement.executeUpdate();
			}
			
			// Runs only after every queued score has been written, so a score that just turned
			// finished is removed in the same call.
			dropstatement = con.prepareStatement(drop_ended_drs_active);
			dropstatement.executeUpdate();
		}
		catch(SQLException e) {
			lg.log(Level.WARNING, "MySQL error on live score update", e);
		}
		finally {
			close(con, updatestatement, dropstatement, null);
		}
	}
	
	/**
	 * Returns null when the user has no row or the row's usage_type is 'NONE'. Otherwise it
	 * returns default settings with each stored column copied over them.
	 */
	public UserSettings getWebSettingsById(int userid) throws SQLException {
		UserSettings ret = null;
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_web_settings_by_userid);
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();
			
			if(res.next()) {
				ret = UserSettings.defaultSettings();
				
				// Enum.valueOf throws IllegalArgumentException when a stored string does not
				// exactly match a constant name of the target enum.
				ret.setUsageType(Enum.valueOf(UserSettings.UsageType.class, res.getString("usage_type")));
				ret.setLang(Enum.valueOf(UserSettings.Lang.class, res.getString("lang")));
				ret.setCardfaces(Enum.valueOf(UserSettings.Cardfaces.class, res.getString("cardfaces")));
				ret.setColorscheme(Enum.valueOf(UserSettings.Colorscheme.class, res.getString("colorscheme")));
				ret.setCardspeed(res.getInt("cardspeed"));
				ret.setActiondelay(res.getInt("actiondelay"));
				ret.setFramerate(res.getInt("framerate"));
			}
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
		
		return ret;
	}
	
	/**
	 * Writes every setting except usage_type. Returns true when executeUpdate reports at least one
	 * row, so an unknown userid gives false.
	 */
	public boolean setWebSettingsByUserid(int userid, UserSettings settings) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(set_web_settings_by_userid);
			checkstatement.setString(1, settings.getLang().toString());
			checkstatement.setString(2, settings.getCardfaces().toString());
			checkstatement.setString(3, settings.getColorscheme().toString());
			checkstatement.setInt(4, settings.getCardspeed());
			checkstatement.setInt(5, settings.getActiondelay());
			checkstatement.setInt(6, settings.getFramerate());
			checkstatement.setInt(7, userid);
			return checkstatement.executeUpdate() > 0;
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}
	
	/**
	 * A null passhash returns false without touching the database. An unknown user also gives
	 * false.
	 */
	public boolean checkPasshash(int userid, String passhash) throws SQLException {
		if(passhash == null) return false;
		
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(check_passhash);
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();
			
			if(!res.next()) return false;
			
			String db_passhash = res.getString("passhash");
			// The comparison is exact and case-sensitive, and a NULL column value compares
			// unequal.
			return passhash.equals(db_passhash);
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}

	/**
	 * Returns null when the user has no row. A row with a NULL passhash also yields null, so the
	 * two cases look the same.
	 */
	public String getPasshash(int userid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_passhash);
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();
			
			if(!res.next()) return null;
			
			return res.getString("passhash");
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}
	
	/**
	 * Returns null when no wp_users row has this ID.
	 */
	public String getDisplaynameByID(int userid) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_displayname_by_id);
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();
			
			if(res.next()) {
				return res.getString("display_name");
			}
			else {
				return null;
			}
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}
	
	/**
	 * Returns 0 when the username is not found, so callers must treat 0 as "no user".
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
			
			if(!res.next()) return 0;
			
			return res.getInt("id");
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}
	
	/**
	 * Walks each group name the user belongs to and returns true at the first one contained in
	 * groups. It returns false when the user has no groups or none match.
	 */
	public boolean isInOneGroupOf(int userid, String[] groups) throws SQLException {
		Connection con = null;
		PreparedStatement checkstatement = null;
		ResultSet res = null;
		
		try {
			con = bds.getConnection();
			checkstatement = con.prepareStatement(get_groups);
			
			checkstatement.setInt(1, userid);
			res = checkstatement.executeQuery();

			while(res.next()) {
				// Arrays.asList wraps groups again for every row. A null groups array throws
				// NullPointerException only once at least one row exists.
				if(Arrays.asList(groups).contains(res.getString("groupname"))) return true;
			}
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
		
		return false;
	}

	/**
	 * Joins the formatted start time, user id and session id with underscores, as "<14
	 * digits>_42_abc" for user 42 and session "abc". Returns null if the bummerl id is unknown.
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
			
			if(!res.next()) return null;
			
			return res.getString(1) + "_" + res.getInt(2) + "_" + res.getString(3);
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}

	/**
	 * Returns the sessionid of the first matching row, or null when the user has no row in that
	 * table.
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
			
			if(!res.next()) return null;
			
			return res.getString("sessionid");
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}

	/**
	 * Falls back to dealer 1 when the user has no finished bummerl yet.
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

			if(!res.next()) {
				return 1;
			}
			return res.getInt("dealer");
		}
		catch(SQLException e) {
			throw e;
		}
		finally {
			close(con, checkstatement, null, null);
		}
	}
	
	/**
	 * Returns the id of the user's newest open bummerl, or 0 when none is open.
	 */
	public long getAnOpenBummerl(int userid) throws SQLException {
	    Connection con = null;
	    PreparedStatement checkstatement = null;
	    ResultSet res = null;
	    long ret = 0;

	    try {
	        con = bds.getConnection();
	        checkstatement = con.prepareStatement(check_for_open_bummerl);
	        checkstatement.setInt(1, userid);
	        res = checkstatement.executeQuery();
	        
	        if(res.next()) {
	            ret = res.getLong("id");
	        }
	    }
	    catch(SQLException e) {
	        throw e;
	    }
	    finally {
	        close(con, checkstatement, null, null);
	    }

	    return ret;
	}
	
	/**
	 * Returns false both for an unknown id and for a bummerl that already has an enddate, since
	 * the update then matches no row.
	 */
	public boolean abortOpenBummerl(long id) throws SQLException {
	    Connection con = null;
	    PreparedStatement checkstatement = null;
	    
	    try {
	        con = bds.getConnection();
            checkstatement = con.prepareStatement(abort_one_open_bummerl_by_id);
            checkstatement.setLong(1, id);
            return checkstatement.executeUpdate() > 0;
	    }
	    catch(SQLException e) {
	        throw e;
	    }
	    finally {
	        close(con, checkstatement, null, null);
	    }
	}
	
	/**
	 * Returns how many open bummerls were aborted, 0 if the user had none.
	 */
	public int abortAllOpenBummerl(int userid) throws SQLException {
	    Connection con = null;
	    PreparedStatement checkstatement = null;
	    
	    try {
	        con = bds.getConnection();
            checkstatement = con.prepareStatement(abort_all_open_bummerl_by_userid);
            checkstatement.setInt(1, userid);
            return checkstatement.executeUpdate();
	    }
	    catch(SQLException e) {
	        throw e;
	    }
	    finally {
	        close(con, checkstatement, null, null);
	    }
	}

	/**
	 * Sets the given status and the current time even if the bummerl had already ended. Returns
	 * true only if a row with this id exists.
	 */
	public boolean endBummerl(byte status, long id) throws SQLException {
	    Connection con = null;
	    PreparedStatement checkstatement = null;
	    
	    try {
	        con = bds.getConnection();
	        checkstatement = con.prepareStatement(end_bummerl);
	        checkstatement.setByte(1, status);
	        checkstatement.setLong(2, id);
	        return checkstatement.executeUpdate() > 0;
	    }
	    catch(SQLException e) {
	        throw e;
	    }
	    finally {
	        close(con, checkstatement, null, null);
	    }
	}
	
	/**
	 * Inserts a new open bummerl and returns its generated id. The result is 0 if the driver
	 * returns no generated key.
	 */
	public long startBummerl(int dealer, int aiid, int rulesid, int optionsid, String sessionid, int userid, String playedvia) throws SQLException {
	    Connection con = null;
	    PreparedStatement checkstatement = null;
	    ResultSet res = null;
	    long ret = 0;
	    
	    try {
	        con = bds.getConnection();
	        checkstatement = con.prepareStatement(start_bummerl, Statement.RETURN_GENERATED_KEYS);
	        checkstatement.setInt(1, dealer);
	        checkstatement.setInt(2, aiid);
	        checkstatement.setInt(3, rulesid);
	        checkstatement.setInt(4, optionsid);
	        checkstatement.setString(5, sessionid);
	        checkstatement.setInt(6, userid);
	        checkstatement.setString(7, playedvia);
	        checkstatement.executeUpdate();
	        
	        // Generated keys are only returned because the statement was prepared with
	        // RETURN_GENERATED_KEYS.
	        res = checkstatement.getGeneratedKeys();
	        if(res.next()) {
	            ret = res.getLong(1);
	        }
	    }
        catch(SQLException e) {
            throw e;
        }
	    finally {
            close(con, checkstatement, null, res);
        }
	    return ret;
	}

	/**
	 * Inserts one game row for the given bummerl and returns its generated id, or 0 if no key is
	 * returned.
	 */
	public long writeGame(long bummerlid, int webpoints, int aipoints, int result, int dealer) throws SQLException {
        Connection con = null;
        PreparedStatement checkstatement = null;
        ResultSet res = null;
        long ret = 0;
        
        try {
            con = bds.getConnection();
            checkstatement = con.prepareStatement(write_game, Statement.RETURN_GENERATED_KEYS);
            checkstatement.setLong(1, bummerlid);
            checkstatement.setInt(2, webpoints);
            checkstatement.setInt(3, aipoints);
            checkstatement.setInt(4, result);
            checkstatement.setInt(5, dealer);
            checkstatement.executeUpdate();
            
            res = checkstatement.getGeneratedKeys();
            if(res.next()) {
                ret = res.getLong(1);
            }
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            close(con, checkstatement, null, res);
        }
        return ret;
	}
	
	/**
	 * Returns the newest open bummerl id for this user and session, or 0 when none matches.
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
            if(res.next()) {
                ret = res.getLong(1);
            }
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            close(con, checkstatement, null, res);
        }
        
        return ret;
	}
	
	/**
	 * Find-or-create: returns the id of the options row with these four flags and inserts one
	 * first when no match exists.
	 */
	public int optionsID(DisplayOptions opts) throws SQLException {
        Connection con = null;
        PreparedStatement checkstatement = null;
        PreparedStatement insertstatement = null;
        ResultSet res = null;
        int ret = 0;
        
        try {
            con = bds.getConnection();
            checkstatement = con.prepareStatement(cs_options);
            
            checkstatement.setBoolean(1, opts.isShowWebTricks());
            checkstatement.setBoolean(2, opts.isShowWebPoints());
            checkstatement.setBoolean(3, opts.isShowAiTricks());
            checkstatement.setBoolean(4, opts.isShowAiPoints());
            res = checkstatement.executeQuery();
            
            // With several matching rows the loop leaves ret at the last id read.
            while(res.next()) {
                ret = res.getInt("id");
            }
            
            // ret < 1 means no match was found, since a real id is positive. The lookup result set
            // is closed here because res is then replaced, and the finally block closes only the
            // current one.
            if(ret < 1) {
                res.close();
                insertstatement = con.prepareStatement(is_options, Statement.RETURN_GENERATED_KEYS);
                
                insertstatement.setBoolean(1, opts.isShowWebTricks());
                insertstatement.setBoolean(2, opts.isShowWebPoints());
                insertstatement.setBoolean(3, opts.isShowAiTricks());
                insertstatement.setBoolean(4, opts.isShowAiPoints());
                insertstatement.executeUpdate();
                
                res = insertstatement.getGeneratedKeys();
                if(res.next()) {
                    ret = res.getInt(1);
                }
            }
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            close(con, checkstatement, insertstatement, res);
        }
        return ret;
	}
	
	/**
	 * Find-or-create for the seven rules columns, following the same steps as optionsID.
	 */
	public int rulesID(RulesOptions rules) throws SQLException {
        Connection con = null;
        PreparedStatement checkstatement = null;
        PreparedStatement insertstatement = null;
        ResultSet res = null;
        int ret = 0;
        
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
            
            // Unlike optionsID and aiplayerID, this takes the first matching row, not the last.
            if(res.next()) {
                ret = res.getInt("id");
            }
            
            if(ret < 1) {
                res.close();
                insertstatement = con.prepareStatement(is_rules, Statement.RETURN_GENERATED_KEYS);
                
                insertstatement.setBoolean(1, rules.extjWithZero);
                insertstatement.setBoolean(2, rules.extjOnLast);
                insertstatement.setBoolean(3, rules.closeOnLast);
                insertstatement.setBoolean(4, rules.marriageWithZero);
                insertstatement.setBoolean(5, rules.marriagePlayingQueen);
                insertstatement.setInt(6, rules.pointstype);
                insertstatement.setBoolean(7, rules.pointsCountAfterClose);
                insertstatement.executeUpdate();
                
                res = insertstatement.getGeneratedKeys();
                if(res.next()) {
                    ret = res.getInt(1);
                }
            }
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            close(con, checkstatement, insertstatement, res);
        }
        return ret;
	}

	/**
	 * Find-or-create for the five AI player fields. With several matches it keeps the last id
	 * read, and with none it inserts a row and returns its generated key.
	 */
	public int aiplayerID(AIPlayerOptions aiplayer) throws SQLException {
        Connection con = null;
        PreparedStatement checkstatement = null;
        PreparedStatement insertstatement = null;
        ResultSet res = null;
        int ret = 0;
        
        try {
            con = bds.getConnection();
            checkstatement = con.prepareStatement(cs_aiplayer);
            
            checkstatement.setString(1, aiplayer.getType());
            checkstatement.setString(2, aiplayer.getHost());
            checkstatement.setInt(3, aiplayer.getTime());
            checkstatement.setString(4, aiplayer.getParameters());
            checkstatement.setString(5, aiplayer.getHardware());
            res = checkstatement.executeQuery();
            
            while(res.next()) {
                ret = res.getInt("id");
            }
            
            if(ret < 1) {
                res.close();
                insertstatement = con.prepareStatement(is_aiplayer, Statement.RETURN_GENERATED_KEYS);
                
                insertstatement.setString(1, aiplayer.getType());
                insertstatement.setString(2, aiplayer.getHost());
                insertstatement.setInt(3, aiplayer.getTime());
                insertstatement.setString(4, aiplayer.getParameters());
                insertstatement.setString(5, aiplayer.getHardware());
                insertstatement.executeUpdate();
                
                res = insertstatement.getGeneratedKeys();
                if(res.next()) {
                    ret = res.getInt(1);
                }
            }
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            close(con, checkstatement, insertstatement, res);
        }
        return ret;
	}
	
    /**
     * Runs the all-time ranking update, then the daily update with offset 0, and, when yesterday
     * is true, the daily update again with offset -1, all on one borrowed connection.
     */
    public void updateAllRankings(boolean yesterday) throws SQLException {
        Connection con = null;
        
        try {
            con = bds.getConnection();
      		JspFrontend.updateAlltimeRanking(con);
      		JspFrontend.updateDailyRanking(0, con);
      		if(yesterday) {
      			JspFrontend.updateDailyRanking(-1, con);
      		}
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            close(con, null, null, null);
        }
    }

    /**
     * Writes progress lines to mainlg around the ranking update for a single user.
     */
    public void updateRanking(int userid, PrintStream mainlg) throws SQLException {
        Connection con = null;
        
        try {
        	con = bds.getConnection();
        	mainlg.println("sdb got connection");
			JspFrontend.updateDrsRanking(userid, con);
			mainlg.println("sdb update jf done");
        }
        catch(SQLException e) {
            throw e;
        }
        finally {
            // The connection is closed directly here instead of through close(). An SQLException
            // from close() therefore propagates and replaces any exception thrown in the try
            // block.
            if(con != null) {
            	con.close();
            }
            con = null;
        }
    }

	/**
	 * Releases resources in the order result set, statements, then connection, skipping nulls.
	 * Each close failure is logged at INFO and does not stop the later closes, so the connection
	 * still goes back to the pool.
	 */
	private void close(Connection con, Statement stmt1, Statement stmt2, ResultSet res) {
		if(res != null) {
			try {
				res.close();
			} catch (Exception e) {
				lg.log(Level.INFO, "Error closing result set", e);
			}
			res = null;
		}
		if(stmt1 != null) {
			try {
				stmt1.close();
			} catch (Exception e) {
				lg.log(Level.INFO, "Error closing statement", e);
			}
			stmt1 = null;
		}
		if(stmt2 != null) {
			try {
				stmt2.close();
			} catch (Exception e) {
				lg.log(Level.INFO, "Error closing statement", e);
			}
			stmt2 = null;
		}
		if(con != null) {
			try {
				con.close();
			} catch (Exception e) {
				lg.log(Level.INFO, "Error closing connection", e);
			}
			con = null;
		}
	}
}
