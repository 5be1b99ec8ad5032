/*
 * One game log line, a GameLogLineHeader plus its content text, written as header, ':', content,
 * e.g. "B,012:3,2". fromString parses that form and throws IllegalArgumentException rather than
 * returning null.
 */
package oblevo.schnapsen.util.glg;

import oblevo.schnapsen.net.middleware.Payload;

public class NumberedLine implements Payload {
	private static final long serialVersionUID = 1L;
	private static final char separator = ':';
	private final GameLogLineHeader header;
	private final String line;
	
	public NumberedLine(int number, char category, String line) {
		this.header = new GameLogLineHeader(number, category);
		this.line = line;
	}
	
	public NumberedLine(GameLogLineHeader header, String line) {
		this.header = header;
		this.line = line;
	}
	
	public static NumberedLine fromString(String fullLine) {
		if(fullLine == null)
			throw new IllegalArgumentException("Argument must not be a null string!");
		
		// Only part[1] becomes content, so text after a second ':' is dropped: "S,004:a:b" yields
		// content "a". An empty content part, as in "S,004::x", is rejected below.
		String part[] = fullLine.split(Character.toString(separator));
		if(part.length < 2)
			throw new IllegalArgumentException("Argument does not a proper NumberedLine!");
		
		GameLogLineHeader gameLogLineHeader = GameLogLineHeader.fromString(part[0]);
		if(gameLogLineHeader == null)
			throw new IllegalArgumentException("Argument has no proper GameLogLineHeader!");

		String line = part[1];
		if(line.length() == 0)
			throw new IllegalArgumentException("Argument has only a GameLogLineHeader, but no content!");

		return new NumberedLine(gameLogLineHeader, line);
	}
	
	public int getLineNumber() {
		return header.getNumber();
	}
	
	public GameLogLineHeader.Category getCategory() {
		return header.getCategory();
	}
	
	public String getLine() {
		return line;
	}
	
	public boolean isCategory(GameLogLineHeader.Category category) {
		return header.isCategory(category);
	}

	// for consistency to equals!
    @Override
    public int hashCode() {
        // Mixes the header and content hashes, so lines that equals treats as equal, which
        // requires both parts to match, also hash alike.
        int result = 17;
        result = 31 * result + header.hashCode();
        result = 31 * result + line.hashCode();
        return result;
    }
	
	@Override
	public String toString() {
		return new StringBuilder().append(header).append(separator).append(line).toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof NumberedLine))
			return false;
		
		NumberedLine nl = ((NumberedLine)o);
		return (header.equals(nl.header)
				&& line.equals(nl.line));
	}
}
