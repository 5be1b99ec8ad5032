/*
 * Checked exception for comparing payoff vectors of unequal length, with a default message.
 */
package oblevo.schnapsen.util;

public class UnequalLengthException extends Exception {
	private static final long serialVersionUID = 108L;

	public UnequalLengthException() {
		super("Comparing PayoffVectors of unequal length!");
	}
	
	public UnequalLengthException(String m) {
		super(m);
	}
}
