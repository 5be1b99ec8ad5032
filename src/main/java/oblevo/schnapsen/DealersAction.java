/*
 * Wraps a single Card as an Action; hash, equality and both string forms come from that card.
 */
package oblevo.schnapsen;

public class DealersAction implements Action {
	private static final long serialVersionUID = 101L;

	protected Card c;

	public DealersAction( Card c ) {
		this.c = c;
	}

	public Card card() { return c; }

	@Override
	public int hashCode() {
		return c.hashCode();
	}

	@Override
	public boolean equals( Object da ) {
		if ( this == da )
			return true;
		if ( da == null )
			return false;
		if ( getClass() != da.getClass() )
			return false;
		// Cards are compared by reference, so two actions are equal only when they hold the same
		// Card object.
		if ( c == ((DealersAction)da).c )
			return true;
		return false;
	}

	@Override
	public String toString() {
		return c.toString();
	}

	@Override
	public String laTeXString() { return c.toString(); }

} 	// class DealersAction
