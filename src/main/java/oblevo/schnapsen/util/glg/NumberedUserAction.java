/*
 * Pairs a GameLogLineHeader with a PlayersAction, written as header, ',', action.
 */
package oblevo.schnapsen.util.glg;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.net.middleware.Payload;

public class NumberedUserAction implements Payload {
	private static final long serialVersionUID = 1L;
	private static final char separator = ',';
	
	private final GameLogLineHeader header;
	private final PlayersAction pa;
	
	public NumberedUserAction(int number, char category, PlayersAction pa) {
		this.header = new GameLogLineHeader(number, category);
		// Stores the result of cloneToPlayersAction rather than the passed object, and the getter
		// hands out another such result instead of the stored field.
		this.pa = pa.cloneToPlayersAction();
	}
	
	public PlayersAction getPlayersAction() {
		return pa.cloneToPlayersAction();
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(header).append(separator).append(pa).toString();
	}

	@Override
	public int hashCode() {
		// Hashes the concatenated string forms of header and action.
		return (header.toString() + pa.toString()).hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof NumberedUserAction))
			return false;
		
		NumberedUserAction nua = (NumberedUserAction)o;
		return (header.equals(nua.header)
				&& pa.equals(nua.pa));
	}
}
