/*
 * Stand-in for the CMS sign-in page "/tc/cmsms_sessionid.jsp", part of a sign-in service that is
 * not rebuilt. DRSConfig.setDrsSessionIdFromWeb reads drs_sessionidurl + "/tc/cmsms_sessionid.jsp"
 * + "?username=...&version=...&hash=..."; this page answers, on a line of its own, the session id
 * that the user's logged-in row in the database schnapsencmsms holds, looked up as the game server
 * looks it up (DbHandler.getUserID, getSessionID), and an empty page for an unknown user or one
 * who is not logged in. The version and the hash are not checked.
 *
 * Start from the repository root with target/classes and the dependencies on the class path:
 *   java -cp CLASSPATH stubs/CmsSessionIdPage.java [port dbhost dbuser dbpass]
 * (defaults 8088 127.0.0.1 root "") and set drs_sessionidurl=http://127.0.0.1:8088 in
 * ~/.drs/drs.properties.
 */
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import com.sun.net.httpserver.HttpServer;

import oblevo.schnapsen.net.DbHandler;

public class CmsSessionIdPage {

	public static void main(String[] arg) throws Exception {
		int port = arg.length > 0 ? Integer.parseInt(arg[0]) : 8088;
		DbHandler db = new DbHandler(arg.length > 1 ? arg[1] : "127.0.0.1",
				arg.length > 2 ? arg[2] : "root", arg.length > 3 ? arg[3] : "");
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String username = null;
			String query = exchange.getRequestURI().getRawQuery();
			for (String p : query == null ? new String[0] : query.split("&")) {
				if (p.startsWith("username=")) {
					username = URLDecoder.decode(p.substring(9), StandardCharsets.UTF_8);
				}
			}
			String answer = "";
			try {
				int userid = username == null ? 0 : db.getUserID(username);
				String sessionid = userid == 0 ? null : db.getSessionID(userid);
				if (sessionid != null) {
					answer = sessionid + "\n";
				}
			} catch (SQLException e) {
				System.err.println("Exception: " + e + ", looking up the session of " + username);
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Sign-in page stand-in: http://127.0.0.1:" + port + "/tc/cmsms_sessionid.jsp");
	}
}
