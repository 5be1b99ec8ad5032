package oblevo.schnapsen.net.middleware;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Checks {@link DrsCredentials} against drs_web_users and keeps the auth map: the time of the last
 * successful authentication of each userid.
 */
public class DrsWebAuth {

	private final ConcurrentSkipListMap<Integer, Date> authMap = new ConcurrentSkipListMap<Integer, Date>();

	/**
	 * @return <b>true</b> if the passhash is the one stored for the userid; null credentials give
	 *         <b>false</b>
	 */
	public boolean checkRequest(DrsCredentials drsCredentials, WpDbHandler wpDbHandler) throws SQLException {
		if (drsCredentials == null
				|| !wpDbHandler.checkPasshash(drsCredentials.getUserid(), drsCredentials.getPasshash())) {
			return false;
		}
		authMap.put(drsCredentials.getUserid(), new Date());
		return true;
	}

	/**
	 * One table row per userid: the userid and the time of its last successful authentication.
	 */
	public String toHtmlTable() {
		final StringBuilder ret = new StringBuilder();
		ret.append("<table>\n");
		for (Map.Entry<Integer, Date> entry : authMap.entrySet()) {
			ret.append("   <tr>\n");
			ret.append("      <td>").append(entry.getKey()).append("</td>\n");
			ret.append("      <td>").append(entry.getValue()).append("</td>\n");
			ret.append("   </tr>\n");
		}
		ret.append("</table>\n");
		return ret.toString();
	}
}
