/*
 * Reads the most recent drs_game row for a bummerl through getLast and wraps it in an immutable
 * value object whose point fields yield a "web:ai" result string and a winner code. The public
 * no-argument constructor gives a placeholder with both point counts at 7 and no end date.
 */
package oblevo.schnapsen.hp.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DrsGame {
	public final static String get_last = "SELECT completed, webpoints, aipoints, result, enddate FROM drs_game WHERE bummerlid = ? ORDER BY enddate DESC LIMIT 1";

	private final byte completed;
	private final byte webpoints;
	private final byte aipoints;
	private final byte result;
	private final Date enddate;

	private DrsGame(byte completed, byte webpoints, byte aipoints, byte result,
			Date enddate) {
		this.completed = completed;
		this.webpoints = webpoints;
		this.aipoints = aipoints;
		this.result = result;
		this.enddate = enddate;
	}

	public DrsGame() {
		this((byte) 0, (byte) 7, (byte) 7, (byte) 0, null);
	}

	public String resultString() {
		return webpoints + ":" + aipoints;
	}

	/**
	 * Returns 1 when webpoints is 0, -1 when aipoints is 0 and 0 otherwise; webpoints is tested
	 * first, so a 0:0 score gives 1.
	 */
	public byte whoWon() {
		if (webpoints == 0) {
			return 1;
		}
		if (aipoints == 0) {
			return -1;
		}
		return 0;
	}

	public byte getCompleted() {
		return completed;
	}

	public byte getWebpoints() {
		return webpoints;
	}

	public byte getAipoints() {
		return aipoints;
	}

	public byte getResult() {
		return result;
	}

	public Date getEnddate() {
		return enddate;
	}

	/**
	 * Orders by enddate descending with LIMIT 1, so at most one row is read, and returns null when
	 * the bummerl has none. Result set and statement are closed, but the caller's connection stays
	 * open.
	 */
	public static DrsGame getLast(long bummerlid, Connection con)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			ps = con.prepareStatement(get_last);
			ps.setLong(1, bummerlid);
			res = ps.executeQuery();
			if (res.next()) {
				return new DrsGame(res.getByte("completed"),
						res.getByte("webpoints"), res.getByte("aipoints"),
						res.getByte("result"), res.getDate("enddate"));
			} else {
				return null;
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (res != null) {
				res.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}
}
