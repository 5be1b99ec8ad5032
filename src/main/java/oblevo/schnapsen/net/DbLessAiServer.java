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
* <p>Waits on connections, starts a DbLessAiBummerl thread for each connection.</p>
*/
public class DbLessAiServer {
	
	
	/**
	* <p>The mainloop of this server.</p>
	* <p>Gets connections from a ServerSocket object and starts DbLessAiBummerl-objects with those sockets.</p>
	*/
	public static void main( String[] arg ) throws Exception{
		PrintStream lg = new PrintStream(new File("log/main_server.log"));
		List<String> activeusers = Collections.synchronizedList(new ArrayList<String>());
		
		int port = 49297;
		int maxServers = 2;
		
		for (int i = 0; i < arg.length; i++)
        switch (i) {
        case 0:
            port = Integer.parseInt(arg[0]);
            break;
        case 1:
            maxServers = Integer.parseInt(arg[1]);
            break;
        }
		if(arg.length >= 2){
			port = Integer.parseInt(arg[0]);
			maxServers = Integer.parseInt(arg[1]);
		}
		
		ServerSocket serverSocket = new ServerSocket(port);
		lg.println("Started server on port " + port);
		ArrayList<DbLessAiBummerl> servers = new ArrayList<DbLessAiBummerl>(maxServers);

		Conf.rules = oblevo.schnapsen.RuleSet.createDefaultRuleSet();
				
		//Init the Random generator
		Conf.rndFiDeck = new Random(); 
		
		String username;
		DbLessAiBummerl t;
		while(true){
			Socket clientSocket = serverSocket.accept();

			lg.println("Connection from " + clientSocket.getInetAddress() + " (" + clientSocket.getInetAddress().getHostName() + ")" + ":" + clientSocket.getPort());
			
			//Cleanup not using terminated threads
			for(int i = 0; i < servers.size(); i++){
				Thread.State state = servers.get(i).getState();
				username = servers.get(i).getUsername();
				if(state.equals(Thread.State.TERMINATED)){
					deregisterUser(activeusers, username);
					servers.remove(i);
					i--;
				}
				else{
					lg.println("Not deregistering: (" + username + "," + state + ")");
				}
			}
			
			if(servers.size() < maxServers){
				t = new DbLessAiBummerl(clientSocket, activeusers, lg);
				t.start();
				servers.add(t);
			}else{
				PrintWriter outWriter = null;
				
				try {
					outWriter = new PrintWriter(clientSocket.getOutputStream(), true);
					outWriter.println(DbLessAiBummerl.ERRMSG_TOOMANY);
					outWriter.close();
				} catch (IOException e) {
					lg.println("Setup socket outputstream failed!" + e);
					e.printStackTrace(lg);
				}	
				clientSocket.close();
				lg.println("Connection from " + clientSocket.getInetAddress() + " (" + clientSocket.getInetAddress().getHostName() + ")" + ":" + clientSocket.getPort() + " rejected with " + DbLessAiBummerl.ERRMSG_TOOMANY);
			}		
		}
	}
	
	/**
	 * <p>Removes the username from the list of active users.</p>
	 * 
	 * @param activeusers List with all the names of the users currently playing.
	 * @param username the user to remove.
	 * @return whether the username was removed.
	 */
	public static boolean deregisterUser(List<String> activeusers, String username){
		if(username != null && username.length() >= 1){
			synchronized(activeusers){
				if(activeusers.remove(username)){
					return true;
				}
				else{
					return false;
				}
			}
		}else{
			return false;
		}
		
	}
}
