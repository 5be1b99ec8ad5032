/*
 * Checked exception whose no-argument constructor gives a fixed message about a zero-length payoff
 * vector.
 */
package oblevo.schnapsen.util;

public class NullLengthException extends Exception {
	private static final long serialVersionUID = 108L;

	public NullLengthException() {
		super("PayoffVector of length zero!");
	}

	public NullLengthException(String s) {
		super(s);
	}
}
