package oblevo.schnapsen.util;

/**
 * Interface for a toLaTeXString
 * 
 * @see HumanReadable
 */
public interface LaTeXable {
	/**
	 * LaTeX counterpart of HumanReadable.toHumanReadableString.
	 */
	public String toLaTeXString();
}
