/*
 * Describes one rating server parsed from a "host:port:mode:priority" line, where a mode of "ssl"
 * means TLS. Servers are ordered by priority plus vitality, lowest first. vitality starts at 0 and
 * is package-visible.
 */
package oblevo.schnapsen.net.rating;

public class ServerDescription implements Comparable<ServerDescription>{
	final String host;
	final int port;
	final boolean usessl;
	final int priority;
	double vitality;

	public ServerDescription(String host, int port,boolean usessl,int priority) {
		this.host = host;
		this.port = port;
		this.usessl = usessl;
		this.priority = priority;
		this.vitality=0;
	}
	
	/**
	 * Returns null for a null string or one that does not split into exactly four parts. A
	 * non-numeric port or priority throws NumberFormatException; for example, "h:49198:ssl:2"
	 * gives a TLS server with priority 2.
	 */
	public static ServerDescription createServerDescription(String serverstring){
		ServerDescription ret = null;
		if (serverstring != null) {
			String[] stringpart = serverstring.split(":");
			if (stringpart.length == 4) {
				boolean usessl = false;
				if (stringpart[2].equals("ssl")) usessl = true;
				ret = new ServerDescription(stringpart[0],Integer.parseInt(stringpart[1]),usessl,Integer.parseInt(stringpart[3]));
			}
		}
		return ret;
	}
	
	@Override
	public String toString(){
		String encryption;
		if (usessl){
			encryption = "ssl";
		}else{
			encryption = "clear";
		}
		return this.host+":"+this.port+":"+encryption+":"+this.priority+":"+this.vitality;
	}

	@Override
	public int compareTo(ServerDescription sd) {
		// Compares priority plus vitality as doubles, so priority 1 with vitality 0.5 (sum 1.5)
		// sorts before priority 2 with vitality 0 (sum 2).
		return new Double(this.priority + this.vitality).compareTo(new Double(sd.priority + sd.vitality));
	}
}
