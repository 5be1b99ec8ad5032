/*
 * Represents one bummerl row from drs_bummerl and loads lists of them, newest start first. The
 * lists can be loaded by user name, by user id, for a single day, for a recent range of days, or
 * for all users. The final game result is not loaded with the row: fetchResult or fetchResults
 * attaches it from DrsGame, and the point-based methods and both HTML tables need it first. The
 * tables return null when they reach an unfetched entry. Each loader closes its result set and
 * statement, leaves the connection open and rethrows SQL errors.
 */
package oblevo.schnapsen.hp.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DrsBummerl {
	private final long id;
	private final byte dealer;
	private final int userid;
	private final byte status;
	private final Timestamp startdate;
	private final Timestamp enddate;
	/**
	 * The final game, set by fetchResult; null until then.
	 */
	private DrsGame end;

	/**
	 * Columns are qualified where both joined tables have an id, and they are read back with those
	 * labels.
	 */
	private static final String get_bummerl_by_username = "SELECT drs_bummerl.id, dealer, cms_module_feusers_users.id, status, startdate, enddate "
		+ "FROM cms_module_feusers_users INNER JOIN drs_bummerl ON cms_module_feusers_users.id=drs_bummerl.userid "
		+ "WHERE cms_module_feusers_users.username = ? ORDER BY startdate DESC";
	private static final String get_bummerl_by_userid = "SELECT id, dealer, userid, status, startdate, enddate FROM drs_bummerl "
		+ "WHERE userid = ? ORDER BY startdate DESC";
	/**
	 * The offset is added to the current date, so 0 selects today and -1 selects yesterday.
	 */
	private static final String get_daily_bummerl_by_userid = "SELECT id, dealer, userid, status, startdate, enddate FROM drs_bummerl "
		+ "WHERE userid = ? AND DATE(startdate) = DATE_ADD(CURRENT_DATE, INTERVAL ? DAY) ORDER BY startdate DESC";
	/**
	 * With days = 7, it keeps bummerl started from midnight seven days before today onward.
	 */
	private static final String get_bummerl_by_userid_limited_days = "SELECT id, dealer, userid, status, startdate, enddate FROM drs_bummerl "
		+ "WHERE userid = ? AND startdate >= DATE_SUB(CURRENT_DATE, INTERVAL ? DAY) ORDER BY startdate DESC";
	private static final String get_all_bummerl = "SELECT id, dealer, userid, status, startdate, enddate FROM drs_bummerl "
		+ "WHERE userid != 3 ORDER BY startdate DESC";
	
	public DrsBummerl(long id, byte dealer, int userid, byte status, Timestamp startdate, Timestamp enddate) {
		this.id = id;
		this.dealer = dealer;
		this.userid = userid;
		this.status = status;
		this.startdate = startdate;
		this.enddate = enddate;
	}

	public long getId() {
		return id;
	}


	public byte getDealer() {
		return dealer;
	}


	public int getUserid() {
		return userid;
	}


	public byte getStatus() {
		return status;
	}


	public Timestamp getStartdate() {
		return startdate;
	}


	public Timestamp getEnddate() {
		return enddate;
	}
	
	public DrsGame getEnd() {
		return end;
	}

	/**
	 * Status codes: 0 open, 1 complete, 2 aborted, 3 conceded; statusString gives OP, CP, AB and
	 * CC.
	 */
	public boolean complete() {
		return status == 1;
	}
	public boolean aborted() {
		return status == 2;
	}
	public boolean open() {
		return status == 0;
	}
	public boolean conceded() {
		return status == 3;
	}

	/**
	 * Reads end, so the result must be fetched first; true when the web side's points are 0.
	 */
	public boolean webWon() {
		return end.getWebpoints() == 0;
	}
	
	/**
	 * Either side below 7 points counts as at least one game played; false when no result is
	 * fetched.
	 */
	public boolean oneGamePlayed() {
		if (end != null && (end.getAipoints() < 7 || end.getWebpoints() < 7))
			return true;
		else
			return false;
	}
	
	/**
	 * The share of the 7 points used up by whichever side has come furthest: web 3 and AI 5 gives
	 * max(4/7, 2/7), about 0.571.
	 */
	public double fractionPlayed() {
		return Math.max((7 - end.getWebpoints()) / 7.0, (7 - end.getAipoints()) / 7.0);
	}
	
	/**
	 * The side with fewer points leads. The web side gets the whole played fraction when below the
	 * AI, half of it on a tie, and 0 otherwise; web 3 and AI 5 gives 4/7.
	 */
	public double fractionWebWon() {
		if (end.getWebpoints() < end.getAipoints())
			return fractionPlayed();
		else if (end.getWebpoints() == end.getAipoints())
			return fractionPlayed() / 2;
		else
			return 0;
	}
	
	public boolean resultFetched() {
		return end != null;
	}
	
	public void fetchResult(Connection con) throws SQLException {
		end = DrsGame.getLast(id, con);
		// A missing last game is replaced by an empty DrsGame, so the entry counts as fetched and
		// is not queried again.
		if (end == null) {
			end = new DrsGame();
		}
	}

	/**
	 * Queries only the entries not yet fetched; returns true when every entry ends up with a
	 * result.
	 */
	public static boolean fetchResults(List<DrsBummerl> list, Connection con) throws SQLException {
		boolean ret = true;
		for (DrsBummerl b : list) {
			if (!b.resultFetched()) {
				b.fetchResult(con);
				if (!b.resultFetched())
					ret = false;
			}
		}
		return ret;
	}

	/**
	 * 1 means the AI dealt and 0 the web side; any other value gives an empty cell.
	 */
	public static String dealerString(byte dealer) {
		if (dealer == 1)
			return "AI";
		else if (dealer == 0)
			return "Web";
		else
			return "";
	}
	
	public static String statusString(byte status) {
		if (status == 2) 
			return "AB";
		else if (status == 1)
			return "CP";
		else if (status == 3)
			return "CC";
		else if (status == 0)
			return "OP";
		else
			return "";
	}
	
	public static String htmlTable(List<DrsBummerl> list) throws SQLException {
		StringBuffer ret = new StringBuffer();
		ret.append("<table>\n");
		ret.append("   <tr>\n"
				+ "      <th>Datum</th>\n"
				+ "      <th>Geber</th>\n"
				+ "      <th>Status</th>\n"
				+ "      <th>Rst</th>\n"
				+ "   </tr>\n");
		// The header is already built, but one unfetched entry discards it and yields null.
		for (DrsBummerl b : list) {
			if (!b.resultFetched())
				return null;
			ret.append("   <tr>\n" 
					+ "      <td>" + Conf.dateTimeFormat.format(b.startdate) + "</td>\n" 
					+ "      <td>" + dealerString(b.dealer) + "</td>\n" 
					+ "      <td>" + statusString(b.status) + "</td>\n" 
					+ "      <td>" + b.end.resultString() + "</td>\n" 
					+ "   </tr>\n");
		}
		ret.append("</table>\n");
		return ret.toString();
	}

	public static String htmlTableLast(List<DrsBummerl> list, int lines, String url) throws SQLException {
		StringBuffer ret = new StringBuffer();
		ret.append("<table>\n");
		ret.append("   <tr>\n"
				+ "      <th>Datum</th>\n"
				+ "      <th>Geber</th>\n"
				+ "      <th>Status</th>\n"
				+ "      <th>Rst</th>\n"
				+ "   </tr>\n");
		int i = 0;
		for (DrsBummerl b : list) {
			if (!b.resultFetched())
				return null;
			ret.append("   <tr>\n" 
					+ "      <td>" + Conf.dateTimeFormat.format(b.startdate) + "</td>\n" 
					+ "      <td>" + dealerString(b.dealer) + "</td>\n" 
					+ "      <td>" + statusString(b.status) + "</td>\n" 
					+ "      <td>" + b.end.resultString() + "</td>\n" 
					+ "   </tr>\n");
			// Stops after lines rows and adds a row linking to url. A list shorter than lines gets
			// no link, and lines of 0 or less still writes one row before the link.
			if (++i >= lines) {
				ret.append("   <tr><td colspan=\"4\"><a href=\"" + url + "\">... alle Bummerl ...</a></td></tr>");
				break;
			}
		}
		ret.append("</table>\n");
		return ret.toString();
	}

	/**
	 * Each row becomes one entry, kept in the query's newest-first order; no match gives an empty
	 * list, not null.
	 */
	public static List<DrsBummerl> getBummerlByUsername(String username, Connection con) throws SQLException {
		List<DrsBummerl> ret = new ArrayList<DrsBummerl>();
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_bummerl_by_username);
			ps.setString(1, username);
			res = ps.executeQuery();
			while (res.next()) {
				ret.add(new DrsBummerl(
						res.getLong("drs_bummerl.id"), 
						res.getByte("dealer"), 
						res.getInt("cms_module_feusers_users.id"), 
						res.getByte("status"), 
						res.getTimestamp("startdate"), 
						res.getTimestamp("enddate")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
		return ret;
	}

	public static List<DrsBummerl> getBummerlByUserid(int userid, Connection con) throws SQLException {
		List<DrsBummerl> ret = new ArrayList<DrsBummerl>();
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_bummerl_by_userid);
			ps.setInt(1, userid);
			res = ps.executeQuery();
			while (res.next()) {
				ret.add(new DrsBummerl(
						res.getLong("id"), 
						res.getByte("dealer"), 
						res.getInt("userid"), 
						res.getByte("status"), 
						res.getTimestamp("startdate"), 
						res.getTimestamp("enddate")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
		return ret;
	}

	public static List<DrsBummerl> getDailyBummerlByUserid(int userid, int dayoffset, Connection con) throws SQLException {
		List<DrsBummerl> ret = new ArrayList<DrsBummerl>();
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_daily_bummerl_by_userid);
			ps.setInt(1, userid);
			ps.setInt(2, dayoffset);
			res = ps.executeQuery();
			while (res.next()) {
				ret.add(new DrsBummerl(
						res.getLong("id"), 
						res.getByte("dealer"), 
						res.getInt("userid"), 
						res.getByte("status"), 
						res.getTimestamp("startdate"), 
						res.getTimestamp("enddate")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
		return ret;
	}
	
	/**
	 * Overload that keeps only bummerl started within the last days days, counted from midnight.
	 */
	public static List<DrsBummerl> getBummerlByUserid(int userid, int days, Connection con) throws SQLException {
		List<DrsBummerl> ret = new ArrayList<DrsBummerl>();
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_bummerl_by_userid_limited_days);
			ps.setInt(1, userid);
			ps.setInt(2, days);
			res = ps.executeQuery();
			while (res.next()) {
				ret.add(new DrsBummerl(
						res.getLong("id"), 
						res.getByte("dealer"), 
						res.getInt("userid"), 
						res.getByte("status"), 
						res.getTimestamp("startdate"), 
						res.getTimestamp("enddate")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
		return ret;
	}
	
	public static List<DrsBummerl> getAllBummerl(Connection con) throws SQLException {
		List<DrsBummerl> ret = new ArrayList<DrsBummerl>();
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_all_bummerl);
			res = ps.executeQuery();
			while (res.next()) {
				ret.add(new DrsBummerl(
						res.getLong("id"), 
						res.getByte("dealer"), 
						res.getInt("userid"), 
						res.getByte("status"), 
						res.getTimestamp("startdate"), 
						res.getTimestamp("enddate")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (ps != null)
				ps.close();
		}
		return ret;
	}

}
