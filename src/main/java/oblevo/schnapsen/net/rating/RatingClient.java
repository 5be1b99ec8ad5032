/*
 * Sends a game situation and this client's options to a rating server and returns the server's
 * answer. The exchange uses Java serialization over a plain or TLS socket. The reply passes
 * through a class filter before it is accepted. The options map is shared by every later request
 * from the same client, so setOption affects all following calls. The array-based rate tries each
 * listed server in order and stops at the first one that answers.
 */
package oblevo.schnapsen.net.rating;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import oblevo.schnapsen.SituationExtended;

public class RatingClient {

	/**
	 * Accepts classes in oblevo.schnapsen and its subpackages, plus classes directly in java.lang
	 * and java.util, and rejects everything else.
	 */
	private static final ObjectInputFilter responseFilter = ObjectInputFilter.Config
			.createFilter("oblevo.schnapsen.**;java.lang.*;java.util.*;!*");

	private final AiOptions opts;
	private int socketTimeout;
	private final Logger lg;

	public RatingClient(Logger logger) {
		this.opts = new AiOptions();
		this.socketTimeout = 0;
		this.lg = logger;
	}

	/**
	 * The boolean from AiOptions.put is dropped, so a rejected key is ignored silently.
	 */
	public void setOption(String name, Number value) {
		opts.put(name, value);
	}

	public Number getOption(String name) {
		return opts.get(name);
	}

	public RatingResponse rate(SituationExtended sit, String host, int port,
			boolean usessl) throws IOException, ClassNotFoundException {
		// The request holds this client's own AiOptions object, and its current contents are
		// serialized at writeObject.
		RatingRequest request = new RatingRequest(sit, opts);

		RatingResponse reply = null;
		Socket connection = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			if (usessl) {
				SSLSocket sslConnection = (SSLSocket) SSLSocketFactory.getDefault()
						.createSocket(host, port);
				connection = sslConnection;
				SSLParameters sslParams = sslConnection.getSSLParameters();
				// Makes the TLS handshake check that the server certificate matches host, as HTTPS
				// clients do.
				sslParams.setEndpointIdentificationAlgorithm("HTTPS");
				sslConnection.setSSLParameters(sslParams);
			} else {
				connection = new Socket(host, port);
			}
			// A timeout of 0 makes reads wait without limit.
			connection.setSoTimeout(socketTimeout);
			oos = new ObjectOutputStream(connection.getOutputStream());
			oos.writeObject(request);
			oos.flush();

			// The input stream is created only after the request is flushed. Its constructor
			// blocks until it reads the server's stream header, and the server writes that header
			// only after it has read the request, so creating it earlier would stall both sides.
			ois = new ObjectInputStream(connection.getInputStream());
			// The filter must be set before readObject, or the reply is decoded unchecked.
			ois.setObjectInputFilter(responseFilter);
			reply = (RatingResponse) ois.readObject();
		} catch (IOException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			throw e;
		} finally {
			// Each resource is closed in its own try, so a failure closing one is logged and the
			// others still get closed.
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				lg.log(Level.INFO, "Error closing object output stream", e);
			}
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				lg.log(Level.INFO, "Error closing object intput stream", e);
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
				lg.log(Level.INFO, "Error closing connection", e);
			}

		}
		return reply;
	}
	
	/**
	 * Each entry is split on ":" into host, port and a third part, where "ssl" selects TLS; for
	 * example "h:49198:ssl" connects over TLS. The method returns the first non-null reply, or
	 * null when the list is empty or every server fails.
	 */
	public RatingResponse rate(SituationExtended sit, String[] serverlist){
		RatingResponse reply = null;
		for (String s: serverlist){
			String[] server = s.split(":");
			String host = server[0];
			int port = Integer.parseInt(server[1]);
			boolean usessl=false;
			if (server[2].equals("ssl")) usessl = true;
			try {
				reply = rate(sit,host,port,usessl);
			}catch(Exception e){
				lg.log(Level.WARNING, "Error rating via "+host+":"+port+"(ssl "+usessl+")",e);
			}finally{
				// Once a server has replied, this break skips the remaining entries; failed
				// attempts leave reply null and the loop moves on.
				if (reply!=null) break;
			}
		}
		return reply;
	}

}
