/*
 * Probes thread and socket behaviour. One demo lets a thread die from an uncaught
 * NullPointerException. The other runs a server thread that reads Strings with a 50 ms timeout,
 * while the main thread writes a very large String at intervals close to that timeout. This shows
 * whether the object stream can still be read after a SocketTimeoutException. main runs only the
 * socket demo.
 */
package oblevo.tests;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ThreadTests {

	public static void main(String[] args) {
		reuseAfterSocketException();
	}

	/**
	 * The uncaught exception ends only this thread; the second println is never reached.
	 */
	public static void endByNullPointerException() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				Object o = null;
				System.out.println("before NullPointerException");
				o.toString();
				System.out.println("after NullPointerException");
			}

		});
		t.start();
	}

	public static void reuseAfterSocketException() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					ServerSocket server = new ServerSocket(10001);
					Socket socket = server.accept();
					// The 50 ms read timeout lies inside the client's 48 to 52 ms write interval,
					// so reads sometimes time out mid-stream.
					socket.setSoTimeout(50);
					ObjectInputStream ois = new ObjectInputStream(socket
							.getInputStream()) {
						// Only java.lang.String descriptors resolve; any other class fails with
						// InvalidClassException, and proxy classes always fail below.
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!String.class.getName().equals(desc.getName()))
								throw new InvalidClassException(desc.getName(),
										"unexpected class");
							return super.resolveClass(desc);
						}

						@Override
						protected Class<?> resolveProxyClass(String[] interfaces)
								throws IOException, ClassNotFoundException {
							throw new InvalidClassException("proxy",
									"unexpected class");
						}
					};
					// A timeout is printed and the same stream is read again; any other
					// IOException leaves the loop through the outer catch and ends the thread.
					while (true) {
						try {
							String ls = (String) ois.readObject();
							// Prints only the last seven characters; the String is about ten
							// million characters long, so the substring bounds hold.
							System.out.println("S: read "
									+ ls.substring(ls.length() - 7, ls.length()));
						} catch (SocketTimeoutException ste) {
							System.out.println("S: timeout " + ste.toString());
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});
		t.start();
		try {
			Random rnd = new Random();
			StringBuffer sb = new StringBuffer();
			// Random longs are appended until the buffer reaches ten million characters, each
			// adding up to 20 characters including a sign.
			while (sb.length() < 10000000)
				sb.append(rnd.nextLong());
			String ls = sb.toString();
			Socket client = new Socket("localhost", 10001);
			ObjectOutputStream oos = new ObjectOutputStream(client
					.getOutputStream());
			// Flushing sends the stream header, which the server's ObjectInputStream constructor
			// blocks on.
			oos.flush();
			while (true) {
				// nextInt(5) gives 0 to 4, so the pause is 48 to 52 ms.
				int millis = 48 + rnd.nextInt(5);
				TimeUnit.MILLISECONDS.sleep(millis);
				System.out.println("C: writing " + millis);
				// Without a reset, writes of the same String after the first go out as a
				// back-reference handle.
				oos.writeObject(ls);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("C: interrupted " + e.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
