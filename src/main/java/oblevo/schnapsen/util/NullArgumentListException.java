/*
 * Checked exception whose no-argument constructor gives a fixed message about a zero-length
 * argument list.
 */
package oblevo.schnapsen.util;

public class NullArgumentListException extends Exception {
	private static final long serialVersionUID = 108L;

	public NullArgumentListException() {
		super("ArgumentList of length zero!");
	}

	public NullArgumentListException(String s) {
		super(s);
	}
}
