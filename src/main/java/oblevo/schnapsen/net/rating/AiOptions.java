/*
 * Stores numeric AI settings in a serializable map that accepts only the key names listed in
 * keysAllowed; get returns null for any key never set.
 */
package oblevo.schnapsen.net.rating;

import java.io.Serializable;
import java.util.HashMap;

public class AiOptions implements Serializable{

	private static final long serialVersionUID = 1L;
	private static final String[] keysAllowed = {"timeToThink","minRated"};
	final HashMap<String, Number> hashMap;

	public AiOptions() {
		this.hashMap = new HashMap<String, Number>();
	}
	
	/**
	 * Returns false and stores nothing for a null or unlisted key; putting an allowed key again
	 * replaces its value.
	 */
	public boolean put(String key, Number number){
		if (key == null) return false;
		boolean ok = false;
		for (String allowedKey:keysAllowed){
			if (key.equals(allowedKey)){
				ok=true;
				break;
			}
		}
		if (ok){
			hashMap.put(key, number);
		}
		return ok;
	}
	
	public Number get(String key){
		return hashMap.get(key);
	}
}
