/*
 * Marks a serializable game action that can render itself as plain text and as LaTeX.
 */
package oblevo.schnapsen;

import java.io.Serializable;

public interface Action extends Serializable {
	public String toString();
	public String laTeXString(); 
}
