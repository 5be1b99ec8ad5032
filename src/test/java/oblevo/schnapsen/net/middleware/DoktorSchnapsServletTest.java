/*
 * Deploys the webapp from src/main/webapp in an embedded Jetty at /drs-manager on port 8080, with
 * an admin user and a test user added to schnapsenwp. HttpClientWrapper must be asked to
 * authenticate first, get a read failure with a reference number for a wrong hash, and then keep
 * its session after a correct one. Admin GET requests with the admin hash must list the test user
 * and the configured log file; with a wrong hash they are refused. Afterwards Jetty is stopped and
 * both users are deleted.
 */
package oblevo.schnapsen.net.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oblevo.schnapsen.gui.HttpClientWrapper;

/**
 * The webapp of src/main/webapp (web.xml, jetty-env.xml) in an embedded Jetty on port 8080,
 * where HttpClientWrapper posts; needs the schnapsenwp database on 127.0.0.1.
 */
public class DoktorSchnapsServletTest {

	private static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/schnapsenwp";
	private static final int USER = 90044;
	private static Server server;

	private static void sql(String sql) throws SQLException {
		try (Connection con = DriverManager.getConnection(DB_URL, "root", "")) {
			con.createStatement().executeUpdate(sql);
		}
	}

	@BeforeClass
	public static void startJetty() throws Exception {
		// The admin row uses DoktorSchnapsServlet.USERID_ADMIN, so the admin queries below
		// authenticate with adminhash.
		sql("INSERT INTO drs_web_users (userid, passhash) VALUES (" + DoktorSchnapsServlet.USERID_ADMIN + ", 'adminhash'), (" + USER + ", 'hash')");
		final WebAppContext webApp = new WebAppContext(
				new File(System.getProperty("basedir", ".."), "src/main/webapp").getPath(), "/drs-manager");
		// The Env and Plus configurations are listed so that jetty-env.xml is applied along with
		// web.xml.
		webApp.setConfigurations(new org.eclipse.jetty.webapp.Configuration[] {new WebInfConfiguration(),
				new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration()});
		// With parent loader priority, classes are loaded from the test's classpath before the
		// webapp's own.
		webApp.setParentLoaderPriority(true);
		// Port 8080 is fixed because HttpClientWrapper posts to it.
		server = new Server(8080);
		server.setHandler(webApp);
		server.start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
		sql("DELETE FROM drs_web_users WHERE userid IN (" + DoktorSchnapsServlet.USERID_ADMIN + ", " + USER + ")");
	}

	private static String get(String query) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:8080/drs-manager/admin?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void authenticatesHttpClientWrapperAndAnswersAdmin() throws Exception {
		final HttpClientWrapper client = new HttpClientWrapper();
		final Request<VoidPayload> request = new Request<>(Request.Type.GET_SETTINGS, new VoidPayload());

		// Before authentication, any request gets HP_AUTHENTICATION_EXPECTED instead of an answer.
		assertEquals(HvarskiProtocol.HP_AUTHENTICATION_EXPECTED.toString(), client.request(request).toString());
		// A wrong hash is answered as a failed request read, followed by a reference number.
		assertTrue(client.authenticate(new Request<>(Request.Type.AUTHENTICATE, new DrsCredentials(USER, "wrong")))
				.toString().startsWith(HvarskiProtocol.HP_READING_REQUEST_FAILED + ", RefNr: "));
		assertEquals(HvarskiProtocol.HP_AUTHENTICATION_ACK.toString(),
				client.authenticate(new Request<>(Request.Type.AUTHENTICATE, new DrsCredentials(USER, "hash"))).toString());
		// the session is kept: no further authentication is asked for
		assertNotEquals(Response.Type.AUTHENTICATE_ERROR, client.request(request).getType());

		// The admin view of the authentication map must show the test user's id after the login
		// above.
		assertTrue(get("action=showAuthMap&passhash=adminhash").contains("<td>" + USER + "</td>"));
		assertTrue(get("action=showConfiguration&passhash=adminhash").contains("<td>log/drs-manager.log</td>"));
		// A wrong admin hash makes the servlet answer with a text starting with "Refusing
		// request".
		assertTrue(get("action=showAuthMap&passhash=wrong").startsWith("Refusing request"));
	}
}
