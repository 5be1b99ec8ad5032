/*
 * Starts the server. It logs to a file, listens on port 49199, puts the default rule set and a
 * random source into Conf, then accepts connections forever. Each socket gets its own HoferBummerl
 * thread with the same starting dealer.
 */
package oblevo.schnapsen.net;

import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.RuleSet;

/**
 * Serverside of AI socket. Accepts connections and starts a
 * {@link HoferBummerl} thread for every connection.
 */
public class HoferServer {

  public static void main(String[] arg) throws Exception {

    PrintStream lg = new PrintStream(new File("log/hofer_server.log"));

    int port = 49199;

    ServerSocket serverSocket = new ServerSocket(port);

    lg.println("Started server on port " + port);
    Socket clientSocket;

    // Must run before any HoferBummerl is built, since its constructor reads Conf.rules.
    Conf.rules = RuleSet.createDefaultRuleSet();

    //init rnd
    Conf.rndFiDeck = new Random();
    int dealer = Conf.rndFiDeck.nextInt(2);
    dealer = 0;

    HoferBummerl t;
    while (true) {
      clientSocket = serverSocket.accept();
      lg.println("Connection from " + clientSocket.getInetAddress() + " (" + clientSocket.getInetAddress().getHostName() + "):" + clientSocket.getPort());
      t = new HoferBummerl(clientSocket, dealer, lg);
      t.start();
    }
  }
}
