/*
 * A list of request cookies, with lookup by name and an HTML table dump whose cell texts are
 * escaped.
 */
package oblevo.schnapsen.hp.db;

import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.Cookie;

public class DrsCookies extends ArrayList<Cookie> {

	private static final long serialVersionUID = 1L;

	/**
	 * A null or empty cookie array gives an empty list.
	 */
	public DrsCookies(Cookie[] cookies) {
		super();
		if (cookies != null && cookies.length > 0) 
			Collections.addAll(this, cookies);
	}
	
	/**
	 * Returns the first cookie with this name; a null name or no match gives "" rather than null.
	 */
	public String getValueByName(String name) {
		if (name == null)
			return "";
		for (Cookie ck : this) {
			if (name.equals(ck.getName()))
				return ck.getValue();
		}
		return "";
	}

	public StringBuffer htmlTable() {
		return htmlTable(null);
	}

	/**
	 * strong is a regular expression that must match the whole cookie name, and matching rows are
	 * wrapped in strong tags. Every cell is written as a header cell.
	 */
	public StringBuffer htmlTable(String strong) {
		StringBuffer ret = new StringBuffer();
		ret.append("<table>\n");
		ret.append("   <tr>\n"
				+ "      <th>Name</th>\n"
				+ "      <th>Value</th>\n"
				+ "      <th>Domain</th>\n"
				+ "   </tr>\n");
		for (Cookie ck : this) {
			String name = ck.getName();
			String cellintro = "";
			String cellextro = "";
			if (strong != null && name != null && name.matches(strong)) {
				cellintro = "<strong>";
				cellextro = "</strong>";
			}
			ret.append("   <tr>\n" 
					+ "      <th>" + cellintro + escapeHtml(name) + cellextro + "</th>\n"
					+ "      <th>" + cellintro + escapeHtml(ck.getValue()) + cellextro + "</th>\n"
					+ "      <th>" + cellintro + escapeHtml(ck.getDomain()) + cellextro + "</th>\n"
					+ "   </tr>\n");
		}
		ret.append("</table>\n");
		return ret;
	}

	/**
	 * Escapes the five HTML-special characters, so a<b becomes a&lt;b. Null stays null, which the
	 * caller then appends as the text "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
