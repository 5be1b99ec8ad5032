/*
 * Sends Request objects to one fixed HTTP endpoint as Java-serialized POST bodies and turns the
 * serialized reply back into a Response. A single DefaultHttpClient is reused, so its cookie store
 * carries the session from one call to the next; authenticate empties that store before sending
 * credentials. sendRequest logs the status, header lines and cookie names to standard output and
 * deserializes only classes that pass a name-prefix check.
 */
package oblevo.schnapsen.gui;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.SerializableEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import oblevo.schnapsen.net.middleware.DrsCredentials;
import oblevo.schnapsen.net.middleware.Request;
import oblevo.schnapsen.net.middleware.Response;

public class HttpClientWrapper {
	
	private static final String managingHost = "http://localhost:8080/drs-manager/foo/bar?param=value";
	private DefaultHttpClient defaultHttpClient;
	private PrintStream logStream;
	
	public HttpClientWrapper() {
		this.defaultHttpClient = new DefaultHttpClient();
		this.logStream = System.out;
	}
	
	private Response<?> sendRequest(Request<?> request) throws IOException {
		Response<?> drsResponse = null;
		
		HttpPost httpPost = new HttpPost(managingHost);
		// With bufferize set to true, the request is serialized into memory up front; the cast
		// throws ClassCastException if the object is not Serializable.
		SerializableEntity entityToSend = new SerializableEntity((Serializable)request, true);
		httpPost.setEntity(entityToSend);
		
		HttpResponse response = defaultHttpClient.execute(httpPost);
		
		try {
			logStream.println(response.getStatusLine());
			HttpEntity entityReceived = response.getEntity();
			
			logStream.println("Headers: ");
			for(Header header : response.getAllHeaders()) {
				// session cookie values are not logged
				if ("Set-Cookie".equalsIgnoreCase(header.getName()))
					logStream.println(header.getName());
				else
					logStream.println(header);
			}
			logStream.println("Cookies: ");
			for(Cookie cookie : defaultHttpClient.getCookieStore().getCookies()) {
				logStream.println(cookie.getName());
			}
			
			//Deserialize response to Response - interface
			ObjectInputStream ois = null;
			ois = new ObjectInputStream(entityReceived.getContent()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Accepts only names under oblevo.schnapsen. or java., plus array descriptors
					// starting with "["; any other class raises InvalidClassException, an
					// IOException that leaves through the finally block.
					if (!name.startsWith("oblevo.schnapsen.") && !name.startsWith("java.") && !name.startsWith("["))
						throw new InvalidClassException(name, "class not permitted in response");
					return super.resolveClass(desc);
				}
			};
			try {
				drsResponse = (Response<?>)ois.readObject();
				logStream.println(drsResponse);
			} catch(ClassNotFoundException e) {
				logStream.println("ClassNotFoundException reading response entity!");
				logStream.println(e);
				throw new IOException("ClassNotFoundException reading response entity", e);
			}
			
			// Drains what remains of the body after the object is read, so the connection is
			// released for reuse.
			EntityUtils.consume(entityReceived);
		} finally {
			// Also runs when reading or the class check throws, so the request is reset even when
			// consume was skipped.
			httpPost.reset();
		}
		
		return drsResponse;
	}
	
	public Response<?> request(Request<?> request) throws IOException {
		Response<?> response = sendRequest(request);
		return response;
	}
	
	/**
	 * Causes the client to authenticate. The client does this by
	 * invalidating the current session and sending a Request containing
	 * the credentials. The corresponding response is returned.
	 * @param authRequest
	 * @throws IOException
	 */
	public Response<?> authenticate(Request<DrsCredentials> authRequest) throws IOException {
		/* Invalidate the current session */
		invalidateSession();
		Response<?> response = sendRequest(authRequest);
		return response;
	}
	
	private void invalidateSession() {
		// Clearing the shared cookie store drops the session cookie, so the next request is sent
		// without one.
		defaultHttpClient.getCookieStore().clear();
	}
	
}
