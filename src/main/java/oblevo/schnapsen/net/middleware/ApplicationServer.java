/*
 * Starts the server from a configuration file named by the first argument. It sets up file
 * logging, a database handler, a bounded socket queue and an HvarskiMaster that shares that queue,
 * then accepts connections forever. The accept loop produces sockets and puts them on the shared
 * queue for the master. The queue capacity limits how many accepted sockets can wait. When the
 * queue is full, put blocks the loop, so no new connection is accepted until space frees up. The
 * configuration is kept in a static field that the rest of the package reads.
 */
package oblevo.schnapsen.net.middleware;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.SSLServerSocketFactory;

public class ApplicationServer {

    /**
     * Single instance; a second call to main returns at once.
     */
    private static ApplicationServer INSTANCE;
    /**
     * Package-visible so other classes can read the settings. It is null until the constructor has
     * read the file.
     */
    static Configuration CONFIG;

    private final Logger lg;
    private final BlockingQueue<Socket> work;
    private final HvarskiMaster master;

    /**
     * The configuration must be loaded first because the log file, log level, database settings
     * and queue capacity all come from it. An unreadable config or log file surfaces as an
     * IOException.
     */
    private ApplicationServer(final String confFile) throws IOException {

        CONFIG = Configuration.readFromFile(confFile);
        lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
        // Opened in append mode, so restarts add to the existing log instead of truncating it.
        final FileHandler fh = new FileHandler(CONFIG.logFile, true);
        fh.setFormatter(new SimpleFormatter());

        lg.addHandler(fh);
        lg.setLevel(CONFIG.level);

        final WpDbHandler dbhandler = new WpDbHandler(CONFIG.dbHost, CONFIG.dbDatabase, CONFIG.dbUser, CONFIG.dbPasswd);
        this.work = new ArrayBlockingQueue<Socket>(CONFIG.socketQueueCapacity);
        // The master gets the very queue instance that main fills.
        this.master = new HvarskiMaster(work, dbhandler);
    }

    public static void main(final String[] args) throws IOException {

        if (INSTANCE != null) {
            return;
        }
        // args[0] must be present; starting with no arguments throws
        // ArrayIndexOutOfBoundsException.
        INSTANCE = new ApplicationServer(args[0]);

        // Started before the server socket opens, so it is already running when the first socket
        // is queued.
        INSTANCE.master.start();

        try {
            ServerSocket serverSocket = null;
            // The default SSL factory takes its keys from the JVM's default SSL context,
            // configured through the standard javax.net.ssl system properties.
            if (CONFIG.usessl) {
                serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(CONFIG.port);
            } else {
                serverSocket = new ServerSocket(CONFIG.port);
            }
            // Each accept is wrapped in its own try, so one failed connection is logged and the
            // loop carries on.
            while (true) {
                // The per-socket timeout of socketAuthTimeout milliseconds (1000 by default) makes
                // a later blocking read throw SocketTimeoutException if the client stays silent.
                try {
                    // blocking accept
                    final Socket clientSocket = serverSocket.accept();
                    // set auth timeout
                    clientSocket.setSoTimeout(CONFIG.socketAuthTimeout);

                    // getHostName may trigger a reverse DNS lookup, which runs inside the accept
                    // loop before the socket is queued.
                    INSTANCE.lg.log(
                            Level.INFO,
                            "Connection from " + clientSocket.getInetAddress()
                            + " (" + clientSocket.getInetAddress().getHostName() + "):"
                            + clientSocket.getPort());

                    // push socket to master queue, put blocks until there is space
                    try {
                        // With capacity 3 and three sockets waiting, this call waits until one is
                        // taken.
                        INSTANCE.work.put(clientSocket);
                        INSTANCE.lg.log(Level.FINEST,
                                INSTANCE.getClass().getName() + ": "
                                + "Putting " + clientSocket + " to work queue.");
                    } catch (final InterruptedException e) {
                        // The socket is closed on interrupt, so a connection that never reached
                        // the queue is not left open.
                        clientSocket.close();
                        INSTANCE.lg.log(Level.WARNING, "Interrupted on putting clientSocket to master queue. Closing socket!", e);
                    }
                } catch (final IOException e) {
                    INSTANCE.lg.log(Level.SEVERE, "Error accepting client", e);
                }
            }
        } catch (final IOException e) {
            // Reached only when the server socket cannot be opened; main then returns.
            INSTANCE.lg.log(Level.SEVERE, "Error opening server socket", e);
            System.err.println("Error opening server socket" + e);
            e.printStackTrace();
        }
    }
}
