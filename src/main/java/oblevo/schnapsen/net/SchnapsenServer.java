/*
 * Accepts client connections on one port forever and runs each accepted client in its own
 * NetBummerl thread, up to maxServers at once. A synchronized list of active usernames is shared
 * by every session thread and by this loop. Before any client is accepted, the database must
 * answer a ping, or the process exits. On each new connection, finished threads are dropped and
 * their usernames deregistered first, and the remaining count decides whether the client gets a
 * session or the ERRMSG_TOOMANY reply.
 */
package oblevo.schnapsen.net;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.RuleSet;

/**
 * The Schnapsen server waiting for clients to connect.
 */
public class SchnapsenServer {
	
	
	

	/**
	 * Main method. Parameters (optional): port maxservers dbhost dbuser dbpass.
	 * @param arg Optional parameters
	 * @throws Exception In case of failure. 
	 */
	public static void main(String[] arg) throws Exception
	{
		PrintStream lg = new PrintStream(new File("log/main_server.log"));
		// Each NetBummerl gets this same list, and deregisterUser removes a finished session's
		// name from it.
		List<String> activeusers = Collections.synchronizedList(new ArrayList<String>());
		int port = 49197;
		int maxServers = 3;
		String dbhost = "localhost";
		String dbuser = "jspschnapsen";
		String dbpass = "CHANGE_ME";
		// Arguments are positional and any past the fifth are ignored; for example, "50000 5" sets
		// only port and maxServers and keeps the default database settings.
		for(int i=0; i<arg.length; i++)
		{
			switch (i)
			{
			case 0: port = Integer.parseInt(arg[0]); break;
			case 1: maxServers = Integer.parseInt(arg[1]); break;
			case 2: dbhost = arg[2]; break;
			case 3: dbuser = arg[3]; break;
			case 4: dbpass = arg[4]; break;
			default: break;
			}
		}
		
		if (arg.length >= 2)
		{
			port = Integer.parseInt(arg[0]);
			maxServers = Integer.parseInt(arg[1]);
		}
		
		ServerSocket serverSocket = new ServerSocket(port);
		lg.println("Started server on port "+port);
		ArrayList<NetBummerl> servers = new ArrayList<NetBummerl>(maxServers);
		DbHandler sdb = new DbHandler(dbhost,dbuser,dbpass);
		try {
			// Exit code 1 means the ping returned false, and exit code 2 means it threw.
			if (!sdb.pingDB()) {
				lg.println("Failed to init DB: "+dbhost+", "+dbuser);
				System.exit(1);
			}
		} catch (Exception ex) {
			lg.println(ex);
			ex.printStackTrace(lg);
			System.exit(2);
		}
		
		//init vars properly
		Conf.rules = RuleSet.createDefaultRuleSet();
		Conf.rndFiDeck = new Random();
		//fill the lead library.
		Conf.oneTimeInitializationOfFirstTrickLeadLib();
		
		while(true) {
	        Socket clientSocket = serverSocket.accept();
			lg.println("Connection from "+clientSocket.getInetAddress()+" ("+clientSocket.getInetAddress().getHostName()+"):"+clientSocket.getPort());
			// Finished threads are only pruned when a client connects. The i-- keeps the index on
			// the element that moved into the removed slot.
			for (int i=0; i<servers.size(); i++)
			{
				Thread.State state = servers.get(i).getState();
				String username = servers.get(i).getUsername();
				if (state.equals(Thread.State.TERMINATED))
				{
					deregisterUser(activeusers,username);
					servers.remove(i);
					i--;
				} else {
					lg.println("Not deregistering: ("+username+","+state+")");
				}
			}
			// With maxServers 3 and three live threads, a fourth client is told ERRMSG_TOOMANY and
			// its socket is closed.
			if (servers.size() < maxServers)
			{
				NetBummerl t = new NetBummerl(clientSocket,sdb, activeusers,lg);
				t.start();
				servers.add(t);
			}
			else 
			{
				try {
					PrintWriter outWriter = new PrintWriter(clientSocket.getOutputStream(), true);
					outWriter.println(StroemerBummerl.ERRMSG_TOOMANY);
					outWriter.close();
				} catch (IOException e) {
					lg.println("Setup socket outputstream failed!"+e);
					e.printStackTrace(lg);
				}
				clientSocket.close();
				lg.println("Connection from "+clientSocket.getInetAddress()+" ("+clientSocket.getInetAddress().getHostName()+"):"+clientSocket.getPort()+" rejected with "+StroemerBummerl.ERRMSG_TOOMANY);
			}
		}
	}
	
	/**
	 * Remove user from the records.
	 * @param activeusers List containing active usernames.
	 * @param username User to deregister.
	 * @return True if the user could be deregistered. False if it couldn't be found.
	 */
	public static boolean deregisterUser(List<String> activeusers, String username)
	{
		// A null or empty name returns false without touching the list.
		if (username == null || username.length()<1) return false;
		boolean remove;
		synchronized(activeusers) {
			remove = activeusers.remove(username);
		}
		return remove;
	}
}
