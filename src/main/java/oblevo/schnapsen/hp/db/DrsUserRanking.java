/*
 * Computes per-user win statistics from the user's bummerl results and stores them as confidence
 * bounds and totals, either in a daily ranking table or an all-time ranking table. A calculate
 * method loads the user's bummerl via DrsBummerl, fetches their results, feeds them into a fresh
 * StatsBummerl and, when given one, into a shared StatsBummerl that collects every user's results.
 * It then fills the bound fields, which writeAlltimeRankingToDB later reads. Bounds are clamped to
 * -2..3 on assignment, and the lower bound drives sort order.
 */
package oblevo.schnapsen.hp.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class DrsUserRanking implements Comparable<DrsUserRanking> {

	final int userid;
	double[] bounds;
	double[] bounds98;
	double[] bounds99;
	double won;
	double played;
	double[] ageingbounds;
	Timestamp lastupdate;

	/**
	 * Upsert keyed on the table's unique key, with the date set to today shifted by the day
	 * offset; parameters 7 to 10 repeat 3 to 6 for the update branch.
	 */
	private final static String update_daily = "INSERT INTO drs_daily_ranking "
			+ "(userid, date, won, played, lowerbound, upperbound) "
			+ "VALUES (?, DATE_ADD(CURRENT_DATE, INTERVAL ? DAY), ?, ?, ?, ?) "
			+ "ON DUPLICATE KEY UPDATE won = ?, played = ?, "
			+ "lowerbound = ?, upperbound = ?";

	private final static String ondublicateupdate_all = "INSERT INTO drs_user_ranking "
			+ "(userid, won, played, lowerbound99, upperbound99, lastupdate) "
			+ "VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP) ON DUPLICATE KEY UPDATE "
			+ "won = ?, played = ?, "
			+ "lowerbound99 = ?, upperbound99 = ?, lastupdate = CURRENT_TIMESTAMP";

	public DrsUserRanking(int userid) {
		this.userid = userid;
		bounds = null;
		bounds98 = null;
		bounds99 = null;
		won = 0;
		played = 0;
		ageingbounds = null;
	}

	/**
	 * Copies into a new two-element array, raising the lower bound to at least -2 and capping the
	 * upper bound at 3, so {-2.5, 1.2} becomes {-2.0, 1.2}; the caller's array is not kept.
	 */
	public void setBounds(double[] bounds) {
		this.bounds = new double[2];
		this.bounds[0] = Math.max(bounds[0], -2.0);
		this.bounds[1] = Math.min(bounds[1], 3.0);
	}

	public void setBounds98(double[] bounds) {
		this.bounds98 = new double[2];
		this.bounds98[0] = Math.max(bounds[0], -2.0);
		this.bounds98[1] = Math.min(bounds[1], 3.0);
	}

	public void setBounds99(double[] bounds) {
		this.bounds99 = new double[2];
		this.bounds99[0] = Math.max(bounds[0], -2.0);
		this.bounds99[1] = Math.min(bounds[1], 3.0);
	}

	public void setAgeingBounds(double[] bounds) {
		this.ageingbounds = new double[2];
		this.ageingbounds[0] = Math.max(bounds[0], -2.0);
		this.ageingbounds[1] = Math.min(bounds[1], 3.0);
	}

	public void setTotal(double won, double played) {
		this.won = won;
		this.played = played;
	}

	public boolean boundsSet() {
		return bounds != null;
	}

	public boolean bounds99Set() {
		return bounds99 != null;
	}

	public boolean ageingBoundsSet() {
		return ageingbounds != null;
	}

	/**
	 * Orders by the lower bound of bounds, so both objects need bounds set, for example by
	 * calculateRanking, before sorting.
	 */
	public int compareTo(DrsUserRanking o) {
		return Double.compare(bounds[0], o.bounds[0]);
	}

	/**
	 * Gives "v" when the whole interval lies below 0.5, "^" when it lies above 0.5 and "~" when it
	 * contains 0.5; for example {0.3, 0.45} gives "v" and {0.4, 0.6} gives "~".
	 */
	public static String getRatingIcon(double[] interval) {
		String icon = "";
		if (interval[1] < 0.5) {
			icon = "v";
		} else {
			if (interval[0] > 0.5) {
				icon = "^";
			} else {
				icon = "~";
			}
		}
		return icon;
	}

	public boolean updateDailyRanking(int dayoffset, Connection con)
			throws SQLException {
		boolean ret = true;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			List<DrsBummerl> ub = DrsBummerl.getDailyBummerlByUserid(userid,
					dayoffset, con);
			DrsBummerl.fetchResults(ub, con);
			StatsBummerl stats = new StatsBummerl();
			stats.addResults(ub);
			double[] interval = stats.boundsAll();
			// No row is written for a user without bummerl on that day, and the stored bounds are
			// the raw stats interval, not clamped.
			if (stats.totalBummerl() > 0) {
				ps = con.prepareStatement(update_daily);
				ps.setInt(1, userid);
				ps.setInt(2, dayoffset);
				ps.setDouble(3, stats.totalWon());
				ps.setDouble(4, stats.totalBummerl());
				ps.setDouble(5, interval[0]);
				ps.setDouble(6, interval[1]);
				ps.setDouble(7, stats.totalWon());
				ps.setDouble(8, stats.totalBummerl());
				ps.setDouble(9, interval[0]);
				ps.setDouble(10, interval[1]);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			ret = false;
			throw e;
		} finally {
			// Exceptions from closing are swallowed so they cannot replace an SQLException already
			// being rethrown.
			try {
				if (res != null) {
					res.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean calculateRanking(StatsBummerl all, Connection con)
			throws SQLException {
		boolean ret = true;
		try {
			List<DrsBummerl> ub = DrsBummerl.getBummerlByUserid(userid, con);
			DrsBummerl.fetchResults(ub, con);
			StatsBummerl stats = new StatsBummerl();
			stats.addResults(ub);
			// A non-null all collects every processed user's results, so one loop over users also
			// yields overall statistics.
			if (all != null) {
				all.addResults(ub);
			}
			setBounds(stats.boundsAll());
			setBounds98(stats.boundsAll98());
			setBounds99(stats.boundsAll99());
			setTotal(stats.totalWon(), stats.totalBummerl());
		} catch (SQLException e) {
			ret = false;
			throw e;
		}
		return ret;
	}

	public boolean calculateAgeingRanking(StatsBummerl all, int days,
			long now, Connection con) throws SQLException {
		boolean ret = true;
		try {
			List<DrsBummerl> ub = DrsBummerl.getBummerlByUserid(userid, days,
					con);
			DrsBummerl.fetchResults(ub, con);
			StatsBummerl stats = new StatsBummerl();
			// Only the bummerl inside the days window are loaded, and both days and now are passed
			// on to the ageing statistics.
			stats.addAgeingResults(ub, days, now);
			if (all != null) {
				all.addAgeingResults(ub, days, now);
			}
			setAgeingBounds(stats.boundsAgeing());
		} catch (SQLException e) {
			ret = false;
			throw e;
		}
		return ret;
	}

	public boolean calculateAlltimeRanking(StatsBummerl all, long now,
			Connection con) throws SQLException {
		boolean ret = true;
		try {
			List<DrsBummerl> ub = DrsBummerl.getBummerlByUserid(userid, con);
			DrsBummerl.fetchResults(ub, con);
			StatsBummerl stats = new StatsBummerl();
			stats.addResults(ub);
			if (all != null) {
				all.addResults(ub);
			}
			// Sets only bounds99 and the totals, which is all that writeAlltimeRankingToDB needs.
			setBounds99(stats.boundsAll99());
			setTotal(stats.totalWon(), stats.totalBummerl());
		} catch (SQLException e) {
			ret = false;
			throw e;
		}
		return ret;
	}

	public boolean writeAlltimeRankingToDB(Connection con) throws SQLException {
		// Without bounds99 nothing is written and false is returned, so a calculate method that
		// sets it must run first.
		if (!bounds99Set()) {
			return false;
		}
		boolean ret = true;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(ondublicateupdate_all);
			ps.setInt(1, userid);
			ps.setDouble(2, won);
			ps.setDouble(3, played);
			ps.setDouble(4, bounds99[0]);
			ps.setDouble(5, bounds99[1]);
			ps.setDouble(6, won);
			ps.setDouble(7, played);
			ps.setDouble(8, bounds99[0]);
			ps.setDouble(9, bounds99[1]);
			ps.executeUpdate();
		} catch (SQLException e) {
			ret = false;
			throw e;
		} finally {
			try {
				if (res != null) {
					res.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
}
