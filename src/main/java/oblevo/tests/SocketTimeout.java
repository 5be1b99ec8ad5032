/*
 * Starts a server thread on port 10001 that accepts clients forever, gives each socket a random
 * timeout, and writes one serialized Date before closing it. The main thread then connects three
 * clients that never read, and keeps them open while sleeping. Each server write happens inside
 * the accept loop, so clients are served one after another in accept order.
 */
package oblevo.tests;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Tries out socket timeouts: a server with a random timeout per client writes
 * one object to each client, while the clients never open an object stream.
 */
public class SocketTimeout {

	public static void main(String[] args) {
		Thread server = new Thread(new Runnable() {
			public void run() {
				Random rnd = new Random();
				try {
					// If binding fails, the outer catch prints the trace and the server thread
					// ends.
					ServerSocket ssoc = new ServerSocket(10001);
					while (true) {
						try {
							Socket socket = ssoc.accept();
							System.out
									.println(System.currentTimeMillis()
											+ ": SERVER accepted client");
							// nextInt(3000) gives 0 to 2999 ms, and under the Socket API a value
							// of 0 means no timeout.
							int timeout = rnd.nextInt(3000);
							socket.setSoTimeout(timeout);
							System.out.println("Timeout set to " + timeout);
							System.out.println(System.currentTimeMillis()
									+ ": Start writing object.");
							// The ObjectOutputStream constructor writes the stream header at once,
							// before the Date is written.
							ObjectOutputStream oos = new ObjectOutputStream(
									socket.getOutputStream());
							oos.writeObject(new Date());
							oos.flush();
							oos.close();
							System.out.println(System.currentTimeMillis()
									+ ": Object written, Stream closed.");
							socket.close();
							System.out.println(System.currentTimeMillis()
									+ ": SERVER finished client");
						} catch (IOException e) {
							// A failure with one client is printed and the loop goes on to accept
							// the next.
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		server.start();

		try {
			System.out.println(System.currentTimeMillis()
					+ ": CLIENT opens socket, but no object stream");
			// All three clients use the same port; none of them opens an input or object stream.
			Socket client = new Socket("localhost", 10001);
			System.out.println(System.currentTimeMillis()
					+ ": CLIENT opens socket, but no object stream");
			Socket client2 = new Socket("localhost", 10001);
			System.out.println(System.currentTimeMillis()
					+ ": CLIENT opens socket, but no object stream");
			Socket client3 = new Socket("localhost", 10001);
			// 10000 seconds is about 2.8 hours, so the three sockets stay open long after the
			// server has written to each.
			TimeUnit.SECONDS.sleep(10000);
			client.close();
			client2.close();
			client3.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
