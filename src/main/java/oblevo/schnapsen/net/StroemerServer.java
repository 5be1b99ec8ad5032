package oblevo.schnapsen.net;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.RuleSet;

/**
 * The Schnapsen server waiting for clients to connect, serving one Bummerl session at a time.
 */
public class StroemerServer {
	
	

	/**
	 * Main method. Arguments are ignored.
	 * @param arg Ignored
	 * @throws Exception In case of failure. 
	 */
	public static void main(String[] arg) throws Exception
	{
		PrintStream lg = new PrintStream(new File("log/main_server.log"));
		int port = 49199;
		
		ServerSocket serverSocket = new ServerSocket(port);
		lg.println("Started server on port "+port);
		// Holds the only session. A new one starts only after the previous thread has terminated.
		StroemerBummerl stroemerBummerl = null;

		//init vars properly
		Conf.rules = RuleSet.createDefaultRuleSet();
		// Conf must be set up before the first StroemerBummerl is built, since its constructor
		// reads Conf.rules and Conf.rndFiDeck.
		Conf.rndFiDeck = new Random();
		//Create one random dealer for the upcoming Bummerl
		int dealer = Conf.rndFiDeck.nextInt(2);

		while(true) {
	        Socket clientSocket = serverSocket.accept();
			lg.println("Connection from "+clientSocket.getInetAddress()+" ("+clientSocket.getInetAddress().getHostName()+"):"+clientSocket.getPort());


			// A finished session is noticed only when the next client connects.
			if (stroemerBummerl != null && stroemerBummerl.getState().equals(Thread.State.TERMINATED))
			{
				stroemerBummerl = null;
			}
			if (stroemerBummerl == null)
			{
				//Toggle the dealer.
				dealer = (dealer+1)%2;

				StroemerBummerl t = new StroemerBummerl(clientSocket, dealer, lg);
				t.start();
				stroemerBummerl = t;
			}
			else 
			{
				// While a session is running, a new client gets ERRMSG_TOOMANY and its connection
				// is closed.
				try {
					PrintWriter outWriter = new PrintWriter(clientSocket.getOutputStream(), true);
					outWriter.println(StroemerBummerl.ERRMSG_TOOMANY);
					outWriter.close();
				} catch (IOException e) {
					lg.println("Setup socket outputstream failed!"+e);
				}
				clientSocket.close();
				lg.println("Connection from "+clientSocket.getInetAddress()+" ("+clientSocket.getInetAddress().getHostName()+"):"+clientSocket.getPort()+" rejected with "+StroemerBummerl.ERRMSG_TOOMANY);
			}
		}
	}
}
