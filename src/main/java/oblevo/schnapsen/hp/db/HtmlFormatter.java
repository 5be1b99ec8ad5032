/*
 * Turns ranking query results into HTML tables by walking a ResultSet row by row, linking each
 * user name to a statistics page and adding a rating icon from DrsUserRanking.getRatingIcon based
 * on the row's lower and upper bound. Number formatting comes from Conf, short display names come
 * from CmsUser, and escapeHtml guards values placed into markup. tableDailyRanking also sums
 * totals over all rows and appends a summary row.
 */
package oblevo.schnapsen.hp.db;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import oblevo.math.misc.Stat;

public class HtmlFormatter {
	/**
	 * Replaces the five HTML special characters with entities, so the text works both in element
	 * content and in quoted attribute values; null passes through as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String tableDayWinners(ResultSet res) throws SQLException {
		StringBuilder ret = new StringBuilder();
		ret.append("<table>\n");
		while (res.next()) {
			String username = res.getString("username");
			String shortusername = CmsUser.get13DigitName(username);
			Date date = res.getDate("date");
			double won = res.getDouble("won");
			double played = res.getDouble("played");
			double[] interval = new double[2];
			interval[0] = res.getDouble("lowerbound");
			interval[1] = res.getDouble("upperbound");
			String icon = DrsUserRanking.getRatingIcon(interval);
			// The user name is first URL-encoded as UTF-8 for the query string and then
			// HTML-escaped for the attribute, while the shortened name is only HTML-escaped.
			ret.append("<tr><td><a href=\"" + "http://schnapsen.example"
					+ "/index.php?page=statistik&username="
					+ escapeHtml(URLEncoder.encode(username, StandardCharsets.UTF_8)) + "\">"
					+ escapeHtml(shortusername) + "</a></td><td><a href=\""
					+ "http://schnapsen.example" + "/index.php?page=tageswertung&date="
					+ Conf.dateFormat.format(date) + "\">"
					+ Conf.dateFormat.format(date) + "</a></td><td>"
					+ Conf.bummerlFormat.format(won) + " aus "
					+ Conf.bummerlFormat.format(played) + "</td><td>"
					+ Conf.percentFormat.format(won / played) + "</td><td>"
					+ Conf.formatScore(interval[0]) + "</td><td>" + icon
					+ "</td></tr>\n");
		}
		ret.append("</table>");
		return ret.toString();
	}

	public static String tableTop10(ResultSet res) throws SQLException {
		StringBuilder ret = new StringBuilder();
		ret.append("<table>\n");
		int i = 0;
		while (res.next()) {
			String username = res.getString("cms_module_feusers_users.username");
			String shortusername = CmsUser.get13DigitName(username);
			double[] interval = new double[2];
			interval[0] = res.getDouble("lowerbound");
			interval[1] = res.getDouble("upperbound");
			String icon = DrsUserRanking.getRatingIcon(interval);
			// Pre-increment makes the first row show rank 1.
			ret.append("<tr><td>" + ++i + "</td><td><a href=\"" + "http://schnapsen.example"
					+ "/index.php?page=statistik&username="
					+ escapeHtml(URLEncoder.encode(username, StandardCharsets.UTF_8)) + "\">"
					+ escapeHtml(shortusername) + "</a></td><td>"
					+ Conf.formatScore(interval[0]) + "</td><td>" + icon
					+ "</td></tr>\n");
		}
		ret.append("</table>");
		return ret.toString();
	}

	/**
	 * Unlike the other tables, it uses the long percent and score formats and adds a column for
	 * forTheLead.
	 */
	public static String tableDailyRanking(ResultSet res) throws SQLException {
		StringBuilder ret = new StringBuilder();
		double totalWon = 0.0;
		double totalPlayed = 0.0;
		ret.append("<table>\n");
		int i = 0;
		Scoring bestScore = null;
		while (res.next()) {
			String username = res.getString("cms_module_feusers_users.username");
			String shortusername = CmsUser.get13DigitName(username);
			double won = res.getDouble("won");
			totalWon += won;
			double played = res.getDouble("played");
			totalPlayed += played;
			double[] interval = new double[2];
			interval[0] = res.getDouble("lowerbound");
			interval[1] = res.getDouble("upperbound");
			// The first row read becomes the reference score that every row, including the first,
			// is compared with.
			if (i == 0) {
				bestScore = new Scoring(won, played, Stat.Type.TWO_SIDED_0_95);
			}
			Scoring act = new Scoring(won, played, Stat.Type.TWO_SIDED_0_95);
			Scoring forTheLead = act.forTheLead(bestScore);
			String forTheLeadString;
			// The forTheLead value is shown only when the current score ranks below it; otherwise
			// a dash fills the cell.
			if (act.compareTo(forTheLead) < 0) {
				forTheLeadString = forTheLead.toString();
			} else {
				forTheLeadString = "-";
			}
			String icon = DrsUserRanking.getRatingIcon(interval);
			ret.append("<tr><td>" + ++i + "</td><td><a href=\""
					+ "http://schnapsen.example" + "/index.php?page=statistik&username="
					+ escapeHtml(URLEncoder.encode(username, StandardCharsets.UTF_8)) + "\">"
					+ escapeHtml(shortusername) + "</a></td><td>"
					+ Conf.bummerlFormat.format(won) + " aus "
					+ Conf.bummerlFormat.format(played) + "</td><td>"
					+ Conf.percentLongFormat.format(won / played) + "</td><td>"
					+ Conf.formatLongScore(interval[0]) + "</td><td>" + icon
					+ "</td><td><i>" + forTheLeadString + "</i></td></tr>\n");
		}
		// The summary row uses a two-sided 95% Agresti-Coull interval over the summed wins and
		// games, so its icon reflects all listed users together.
		double[] interval = Stat.agrestiCoullCI(totalWon, totalPlayed,
				Stat.Type.TWO_SIDED_0_95);
		String icon = DrsUserRanking.getRatingIcon(interval);
		// The summary row leaves the rank cell blank and links to the statistics page for the
		// fixed name Menschheit.
		ret.append("<tr><td>&nbsp;</td><td><a href=\"" + "http://schnapsen.example"
				+ "/index.php?page=statistik&username=Menschheit\">"
				+ "Menschheit</a></td>" + "<td>"
				+ Conf.bummerlFormat.format(totalWon) + " aus "
				+ Conf.bummerlFormat.format(totalPlayed) + "</td><td>"
				+ Conf.percentLongFormat.format(totalWon / totalPlayed)
				+ "</td><td>" + Conf.formatLongScore(interval[0])
				+ "</td><td>" + icon + "</td></tr>\n");
		ret.append("</table>");
		return ret.toString();
	}
}
