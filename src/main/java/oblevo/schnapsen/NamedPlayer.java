package oblevo.schnapsen;

/**
 * NamedPlayers have at least a name and the possibility to describe 
 * themself as String.
 * 
 */
public interface NamedPlayer {
	void setName(String n);
	String getName();
	/**
	 * Used in fixed-width status lines.
	 */
	String get4digitName();
	String getSelfDescription();
}
