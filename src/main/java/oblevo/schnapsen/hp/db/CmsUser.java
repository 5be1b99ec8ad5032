/*
 * Looks up a user's name and id by user name or by a logged-in session id, using prepared queries
 * on the caller's connection. Each factory returns null when the connection is null or no row
 * matches. Each one closes its result set and statement, leaves the connection open and rethrows
 * SQL errors unchanged. The name "Menschheit" still yields a user with id -10 when no row matches,
 * and isTotalUser recognises that id.
 */
package oblevo.schnapsen.hp.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CmsUser {
	private final String username;
	private final int userid;
	/**
	 * An empty session for users found by name; the looked-up id for users found by session.
	 */
	private CmsSession session;
	
	private static final String create_by_username = "SELECT username, id FROM cms_module_feusers_users "
		+ "WHERE username = ?";
	/**
	 * Columns are table-qualified because both joined tables have an id.
	 */
	private static final String create_by_sessionid = "SELECT username, cms_module_feusers_users.id FROM cms_module_feusers_users "
		+ "INNER JOIN cms_module_feusers_loggedin ON cms_module_feusers_users.id = cms_module_feusers_loggedin.userid "
		+ "WHERE cms_module_feusers_loggedin.sessionid = ?";
	private static final String get_username_by_sessionid = "SELECT username FROM cms_module_feusers_users "
		+ "INNER JOIN cms_module_feusers_loggedin ON cms_module_feusers_users.id = cms_module_feusers_loggedin.userid "
		+ "WHERE cms_module_feusers_loggedin.sessionid = ?";
		
	private CmsUser(String username, int userid) {
		this.username = username;
		this.userid = userid;
		session = new CmsSession();
	}

	private CmsUser(String username, int userid, String sessionid) {
		this.username = username;
		this.userid = userid;
		session = new CmsSession(sessionid);
	}

	public String getUsername() {
		return username;
	}

	public int getUserid() {
		return userid;
	}

	/**
	 * Matches the id given to the "Menschheit" fallback in createByUsername.
	 */
	public boolean isTotalUser() {
		return userid == -10;
	}
	
	public String getSessionid() {
		return session.getSessionid();
	}
	
	/**
	 * Names over 13 characters become their first 10 characters plus "...", 13 in all; a
	 * 15-character name gives 10 + 3.
	 */
	public static String get13DigitName(String username) {
		String shortusername;
		if (username.length() > 13)
			shortusername = username.substring(0, 10) + "...";
		else
			shortusername = username;
		return shortusername;
	}

	public static CmsUser createByUsername(String username, Connection con) throws SQLException {
		if (con == null)
			return null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(create_by_username);
			ps.setString(1, username);
			res = ps.executeQuery();
			// Only the first matching row is used.
			if (res.next()) {
				CmsUser ret = new CmsUser(
						res.getString("username"), 
						res.getInt("id"));
				return ret;
			} else {
				// With no row, only "Menschheit" still yields a user.
				if (!username.equals("Menschheit")) {
					return null;
				} else {
					return new CmsUser("Menschheit", -10);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// The result set is closed before its statement.
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
	}
	
	public static CmsUser createBySessionid(String sessionid, Connection con) throws SQLException {
		if (con == null)
			return null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(create_by_sessionid);
			ps.setString(1, sessionid);
			res = ps.executeQuery();
			if (res.next()) {
				CmsUser ret = new CmsUser(
						res.getString("username"), 
						res.getInt("cms_module_feusers_users.id"),
						sessionid);
				return ret;
			} else {
				return null;
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
	}
	
	public static String getUsernameBySessionid(String sessionid, Connection con) throws SQLException {
		if (con == null)
			return null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_username_by_sessionid);
			ps.setString(1, sessionid);
			res = ps.executeQuery();
			if (res.next()) {
				return res.getString("username");
			} else {
				return null;
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
	}
	
}
