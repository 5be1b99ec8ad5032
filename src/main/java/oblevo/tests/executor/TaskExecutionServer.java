/*
 * Accepts connections on port 9876 forever and hands each to a RequestHandler on a fixed pool of
 * five threads. All handlers share one queue seeded with the numbers 0 to 4. The constructor
 * attaches a file log handler and creates the queue, and main guards against building a second
 * instance.
 */
package oblevo.tests.executor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TaskExecutionServer {
	/**
	 * Sets both the pool size and how many AI numbers are put in the queue.
	 */
	private static final int NTHREADS = 5;
	/**
	 * newFixedThreadPool keeps extra tasks in an unbounded queue, so connections beyond five wait
	 * rather than being refused.
	 */
	private static final Executor exec = Executors.newFixedThreadPool(NTHREADS);
	Logger lg = Logger.getLogger("oblevo.tests.executor");
	private ConcurrentLinkedQueue<Integer> aiplayer;

	public TaskExecutionServer() {
		try {
			// The path is relative to the working directory; if it cannot be opened, the
			// IOException is printed and the logger keeps running without this handler.
			FileHandler fh = new FileHandler("log/taskExecutionServer.log");
			fh.setFormatter(new SimpleFormatter());
			lg.addHandler(fh);
			lg.setLevel(Level.INFO);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		aiplayer = new ConcurrentLinkedQueue<Integer>();
	}

	private static TaskExecutionServer INSTANCE;
	
	public static void main(String[] args) throws IOException {
		// A second call to main in the same JVM returns at once.
		if (INSTANCE != null)
			return;
		INSTANCE = new TaskExecutionServer();
		// Seeds the queue with 0 to 4, which RequestHandler requires to be non-empty.
		for(int i = 0; i < NTHREADS; i++)
			INSTANCE.aiplayer.offer(i);
		ServerSocket socket = new ServerSocket(9876);
		while (true) {
			final Socket connection = socket.accept();
			Runnable task = new RequestHandler(connection, INSTANCE.aiplayer);
			exec.execute(task);
		}
	}
}
