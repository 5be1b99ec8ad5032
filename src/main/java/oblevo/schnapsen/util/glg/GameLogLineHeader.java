/*
 * Header of a game log line, made of a category letter and a line number, written as letter,
 * comma, number padded to at least three digits, e.g. "S,007"; fromString parses the same form
 * back. Equality needs both fields, while ordering and hashing use the number alone.
 */
package oblevo.schnapsen.util.glg;

import java.text.DecimalFormat;

import oblevo.schnapsen.net.middleware.Payload;

public class GameLogLineHeader implements Payload, Comparable<GameLogLineHeader>{
	private static final long serialVersionUID = 1L;
	private static final char separator = ',';
	/**
	 * At least three digits and no grouping: 7 gives "007", 1234 gives "1234".
	 */
	private static final DecimalFormat numberFormatter = new DecimalFormat("##000");
	/**
	 * Length of the shortest valid header, a letter, a comma and three digits; fromString rejects
	 * anything shorter.
	 */
	private static final int fixedLength = 5;
	
	public static enum Category {
		SHUFFLED_DECK('D'),
		BUMMERL_STATUS('B'),
		SITUATION('S'),
		ACTIONS_ALLOWED('A'),
		HUMAN_CHOICE('H'),
		AI_RATING('R'),
		AI_CHOICE('I');

		private final char shortcut;
		
		private Category(char shortcut) {
			this.shortcut = shortcut;
		}
		
		/**
		 * Only the first character is examined, so "Bxyz" maps to BUMMERL_STATUS; W and N are also
		 * accepted as older letters for human and AI choice.
		 */
		public static Category getFromShortcut(String shortcut) {
			if(shortcut != null && shortcut.length() > 0) {
				char sc = shortcut.charAt(0);
				for(Category c: values())
					if(c.shortcut == sc)
						return c;
				
				// legacy shortcuts
				if(sc == 'W')
					return Category.HUMAN_CHOICE;
				if(sc == 'N')
					return Category.AI_CHOICE;
			}
			return null;
		}
		
		@Override
		public String toString() {
			return Character.toString(shortcut);
		}
	}
	
	final protected int number;
	final protected Category category;
	
	private GameLogLineHeader(int number, Category category) {
		this.number = number;
		this.category = category;
	}
		
	public GameLogLineHeader(int number, char category) {
		Category c = Category.getFromShortcut(Character.toString(category));
		// Unknown letters are rejected here, so every constructed header has a category.
		if(c == null)
			throw new NullPointerException("Error constructing GameLogLineHeader of unknown category '" + category + "'");
		this.number = number;
		this.category = c;
	}
	
	public static GameLogLineHeader fromString(String s) {
		if(s == null || s.length() < GameLogLineHeader.fixedLength)
			return null;
		
		String parts[] = s.split(Character.toString(separator));
		// Exactly two comma parts are required; a bad number or an unknown letter yields null
		// instead of an exception.
		if(parts.length == 2) {
			try {
				int n = Integer.parseInt(parts[1]);
				Category c = Category.getFromShortcut(parts[0]);
				if(c == null) return null;
				return new GameLogLineHeader(n, c);
			} catch(NumberFormatException e) {}
		}
		return null;
	}
	
	public int getNumber() {
		return number;
	}
	
	public Category getCategory() {
		return category;
	}

	public boolean isCategory(Category category) {
		return (this.category == category);
	}
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append(category);
		ret.append(separator);
		ret.append(numberFormatter.format(number));
		return ret.toString();
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof GameLogLineHeader))
			return false;
		GameLogLineHeader nc = (GameLogLineHeader)o;
		return (number == nc.number
				&& category.equals(nc.category));
	}
    
	@Override
	public int compareTo(GameLogLineHeader o) {
		// Compares numbers only, so two headers of different category with the same number compare
		// as 0 while not being equal.
		return (this.number - o.number); 
	}
	
    @Override
    public int hashCode() {
        return number;
    }
}
