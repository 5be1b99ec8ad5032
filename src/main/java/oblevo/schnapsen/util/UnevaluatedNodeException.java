/*
 * Checked exception raised when an unevaluated leaf node is found; its message is optional.
 */
package oblevo.schnapsen.util;

public class UnevaluatedNodeException extends Exception {
	private static final long serialVersionUID = 108L;

	public UnevaluatedNodeException() {
		super("Unevaluated leaf node found!");
	}
	
	public UnevaluatedNodeException(String m) {
		super(m);
	}
}
