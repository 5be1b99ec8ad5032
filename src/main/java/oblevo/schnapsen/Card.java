package oblevo.schnapsen;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Representation of a Card.
 */
public class Card implements Comparable<Card>, Serializable {
	 private static final long serialVersionUID = 102L;
	 /**
	  * Suits come first, then higher value first. This is the reverse of compareTo, e.g. PA, PZ,
	  * …, TB.
	  */
	 private static final class DescendingLexicographicComparator implements Comparator<Card> {

		@Override
		public int compare(Card c1, Card c2) {
			if (c1.col == c2.col) {
				if (c1.nval < c2.nval) return 1;
				else if (c1.nval == c2.nval) return 0;
				else return -1;				
			} else {
				if ((c1.col == 'T') || ((c1.col == 'K') && (c2.col != 'T')) || (c2.col == 'P')) return 1; // color order P, H, K, T
				else return -1;
			}
		}
		
	 }
	 public static final DescendingLexicographicComparator DESCENDING_LEXICOGRAPHIC = new DescendingLexicographicComparator(); 
	 
	 
	 /**
	  * Declared public as immutable type.
	  */
	 public final char col; // suit: H, K, P or T
	 public final char val;
	 /**
	  * the numerical value of the card
	  */
	 public final int nval; 
	 
	 		
	 
	 /**
	  * nval is taken as given and is not checked against val.
	  */
	 public Card(char col, char val, int nval) {
		 this.col = col;
		 this.val = val;
		 this.nval = nval;
	 }
	 /**
	  * This constructor derives the numerical value from the rank.
	  * @param col
	  * @param val
	  */
	 public Card(char col, char val) {
		 this.col = col;
		 this.val = val;
		 // Card points: A 11, Z 10, K 4, D 3, B 2. Any other rank gets 0.
		 if (val == 'A') nval = 11;
		 else if (val == 'Z') nval = 10;
		 else if (val == 'K') nval = 4;
		 else if (val == 'D') nval = 3;
		 else if (val == 'B') nval = 2;
		 else nval = 0;
	 }
	 
	 public char getCol() {
		return col;
	 }
	 public char getVal() {
		return val;
	 }
	 public int getNval() {
			return nval;
	}

	 public boolean isMyKing(Card c) {
		 return (c.val == 'K') && (c.col == this.col);
	 }
	 
 	public boolean sameColor(Card c) {
		return col == c.col;
	 }

 	/**
 	 * Is this card the jack of the trump suit given we know anytrump.
 	 * @param anytrump the turnup or any card of same color
 	 * @return if this card is an jack of the given trump turnup this returns true
 	 */
 	public boolean isTrumpJack(Card anytrump) {
 		return (val == 'B') && (col == anytrump.col);
 	}
 	/**
 	 * returns the total natural order of the cards
 	 * @param c
 	 */
	 public int compareTo(Card c) {
		// Within a suit, cards are ordered by nval, not by val.
		if (this.col == c.col) {
			if (this.nval < c.nval) return -1;
			else if (this.nval == c.nval) return 0;
			else return 1;				
		} else {
			if ((this.col == 'T') || ((this.col == 'K') && (c.col != 'T')) || (c.col == 'P')) return -1; // color order T, K, H, P
			else return 1;
		}
	}

	/**
	 * This method gives us a unique value for every rank (from 1 to 5).
	 */
	public int uniqueValInt() {
		switch (this.val) {
			case 'A' :
				return 5;
			case 'B' :
				return 1;
			case 'D' :
				return 2;
			case 'K' :
				return 3;
			case 'Z' :
				return 4;
			default :
				return 0;
		}
	}

	/**
	 * This method gives us a unique value for every color (from 1 to 4).
	 */
	public int uniqueColInt() {
		switch (this.col) {
		// TKHP
			case 'H' :
				return 3;
			case 'K' :
				return 2;
			case 'P' :
				return 4;
			case 'T' :
				return 1;
			default :
				return 0;
		}
	}

	/**
	 * Return a unique number between 11 and 45.
	 */
	public int uniqueInt() {
		// Suit digit times ten plus rank digit, e.g. TB = 1*10+1 = 11 and PA = 4*10+5 = 45. An
		// unknown letter contributes 0.
		return uniqueColInt() * 10 + uniqueValInt();
	}
	
	public int hashCode() {
		// This matches equals, since both depend only on col and val.
		return uniqueInt();
	}

	public boolean equals(Object o) {
		if (!(o instanceof Card)) return false;
		Card c = (Card) o; // no classcastexception possible
		// nval is ignored, so two cards built with different nval can still be equal.
		return (this.col == c.col) && (this.val == c.val);
	}

	/**
	 * Utility function for null values.
	 * @param c1
	 * @param c2
	 */
	public static boolean bothNullOrEqualCards(Card c1, Card c2) {
		// Two nulls count as equal. A null against a card does not.
		if (c1 == null)
			return (c2 == null);
		return c1.equals(c2);
	}

	public String toString() {
		char[] ts = new char[2];
		ts[0] = this.col;
		ts[1] = this.val;
		return new String(ts);
	}
	
	public String toEnglishString() {
		char[] ts = new char[2];
		ts[0] = germanToEnglishSuit(this.col);
		ts[1] = germanToEnglishRank(this.val);
		return new String(ts);
	}
	/**
	 * Translate CDHS into German. German HKPT to English HDSC.
	 * @param englishSuit
	 */
	public static char englishToGermanSuit(char englishSuit) {
		switch (englishSuit) {
		case 'C':
			return 'T';
		case 'S':
			return 'P';
		case 'H':
			return 'H';
		case 'D':
			return 'K';
		default:
			// Unknown letters map to 'X' instead of throwing.
			return 'X';
		}
	}
	public static char germanToEnglishSuit(char germanSuit) {
		switch (germanSuit) {
		case 'T':
			return 'C';
		case 'P':
			return 'S';
		case 'H':
			return 'H';
		case 'K':
			return 'D';
		default:
			return 'X';
		}
	}
	/**
	 * Translate AKQJT into German AKDBZ. German AKDBZ to English AKQJT.
	 * @param englishRank
	 */
	public static char englishToGermanRank(char englishRank) {
		switch (englishRank) {
		case 'A':
			return 'A';
		case 'K':
			return 'K';
		case 'Q':
			return 'D';
		case 'J':
			return 'B';
		case 'T':
			return 'Z';
		default:
			return 'X';
		}
	}
	/**
	 * This takes a German rank letter. Unknown letters give 'X'.
	 */
	public static char germanToEnglishRank(char englishRank) {
		switch (englishRank) {
		case 'A':
			return 'A';
		case 'K':
			return 'K';
		case 'D':
			return 'Q';
		case 'B':
			return 'J';
		case 'Z':
			return 'T';
		default:
			return 'X';
		}
	}

}
