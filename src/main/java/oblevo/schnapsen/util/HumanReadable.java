package oblevo.schnapsen.util;

/**
 * Interface for a toHumanReadableString
 * 
 * @see LaTeXable
 */
public interface HumanReadable {
	/**
	 * Plain-text counterpart of LaTeXable.toLaTeXString.
	 */
	public String toHumanReadableString();
}
