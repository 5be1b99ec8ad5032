/*
 * Loads server descriptions from a text file, one per line, and silently skips lines that do not
 * parse into four parts. The list is then handed out as sorted copies.
 */
package oblevo.schnapsen.net.rating;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ServerList {
	private final ArrayList<ServerDescription> servers;

	private ServerList(){
		servers = new ArrayList<ServerDescription>();
	}
	
	/**
	 * Builds a new list sorted ascending by priority plus vitality, so the stored order stays as
	 * read from the file.
	 */
	public ArrayList<ServerDescription> getServerList(){
		ArrayList<ServerDescription> ret = new ArrayList<ServerDescription>();
		for (ServerDescription sd:this.servers){
			ret.add(sd);
		}
		Collections.sort(ret);
		return ret;
	}
	
	public int size(){
		return servers.size();
	}

	public static ServerList readFromFile(String sl) throws IOException {

		ServerList ret = new ServerList();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader(sl));
			String line = null;
			while ((line = br.readLine()) != null) {
				ServerDescription sd = ServerDescription.createServerDescription(line);
				if (sd !=null){
					ret.servers.add(sd);
				}
			}
			
		} catch (IOException ex) {
			// The read error is passed to the caller, and the finally block still closes the
			// reader.
			throw ex;
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return ret;
	}

	
}
