/*
 * Checked exception for a player action that cannot be found, with default or custom message.
 */
package oblevo.schnapsen.rating;

public class PlayersActionNotFoundException extends Exception {
	private static final long serialVersionUID = 108L;
	public PlayersActionNotFoundException() {
		super("PlayersAction not found!");
	}

	public PlayersActionNotFoundException (String s) {
		super(s);
	}
}
