package oblevo.schnapsen;

import java.io.Serializable;
import java.util.Map;

public class Trick implements Cloneable, Serializable {
    private static final long serialVersionUID = 111L;
	private Card lc;
	private Card sc;

	/**
	 * creates an empty trick
	 */
	public Trick() {
		lc = null;
		sc = null;
	}

	public Trick (Card lc, Card sc) {
		this.lc = lc;
		this.sc = sc;
	}

	public Trick cloneTrick() {
		return new Trick (lc, sc);
	}

	/**
	 *
	 * @param s
	 * @return Trick whose leading card is read from the String; empty if s is null or empty
	 */
	public static Trick fromString (String s) {
		Trick trick = new Trick();
		if (s != null && s.length() > 0) {
			trick.lc = Deck.getCard (s);
		}
		return trick;
	}

  public void copy (Trick n) {
    lc = n.lc;
    sc = n.sc;
  }  

	public int cardsInTrick() {
		if (lc == null) {
			return 0;
		} else {
			if (sc == null) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	public void setLc (Card lc) {
		this.lc = lc;
	}

	public void setSc (Card sc) {
		this.sc = sc;
	}

	public Card getLc() {
		return lc;
	}

	public Card getSc() {
		return sc;
	}

	/**
	 * Evaluation of a trick with c as trump.
	 * @return true if the trick is won by the lc, false otherwise or if a card is missing
	 */
	public boolean leadersTrick (Card c) {
		if (lc == null ||
			sc == null) {
			return false;
		} else {
			if (lc.col == sc.col) {
				if (lc.nval > sc.nval) {
					return true;
				} else {
					return false;
				}
			} else if (sc.sameColor (c)) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Evaluation of a trick with tu as trump.
	 * @return true if the trick is won by the lc, false otherwise or if a card is missing
	 */
	public static boolean leadersTrick (Card lc, Card sc, Card tu) {
		if (lc == null ||
			sc == null) {
			return false;
		} else {
			if (lc.col == sc.col) {
				if (lc.nval > sc.nval) {
					return true;
				} else {
					return false;
				}
			} else if (sc.sameColor (tu)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * gets the sum of both values
	 */
	public int getTrickValue() {
		return (lc.nval + sc.nval);
	}

	public void reset() {
		lc = null;
		sc = null;
	}

	/**
	 * Evaluation of a trick from the point of the leader:
	 * the trick value is positive if the leader wins the trick,
	 * otherwise it is negative.
	 */
	public static int trickValue (Card lc, Card sc, Card tu) {
		Trick t = new Trick (lc, sc);
		if (t.leadersTrick (tu)) {
			return t.getTrickValue();
		} else {
			return -t.getTrickValue();
		}
	}

	public void applySuitBijection (Map <Character, Character> bijection) {
		if (lc != null) {
			lc = Deck.getCard (bijection.get ((Character) lc.getCol()), lc.getVal());
		}
		if (sc != null) {
			sc = Deck.getCard (bijection.get ((Character) sc.getCol()), sc.getVal());
		}
	}

  /**
  * Both cards separated by '-', a missing card shown as "__".
  */
  @Override
  public String toString() {
	StringBuilder ret;
  	ret = new StringBuilder();
    if (lc == null) {
    	ret.append ("__");
    } else {
    	ret.append (lc);
    }
    if (sc == null) {
    	ret.append ("-__");
    } else {
    	ret.append ("-" + sc);
    }
    return ret.toString();
  }

	public String toString (int leader) {
		StringBuilder ret;
		ret = new StringBuilder();
		if (leader == 0) {
			if (lc == null) {
				ret.append ("__");
			} else {
				ret.append (lc);
			}
			if (sc == null) {
				ret.append ("-__");
			} else {
				ret.append ("-" + sc);
			}
		} else if (leader == 1) {
			if (sc == null) {
				ret.append ("__");
			} else {
				ret.append (sc);
			}
			if (lc == null) {
				ret.append ("-__");
			} else {
				ret.append ("-" + lc);
			}
		}
		return ret.toString();
	}

	/**
	 * allowing to get it directly in the net object string 
	 *
	 * @param leader	0 if ego is leader, 1 if ego is follower
	 */
	public String netString (int leader) {
		StringBuilder ret;
		ret = new StringBuilder();
		if (leader == 0) { // ego leads
			if (lc != null) {
				ret.append (lc);
			}
			ret.append (',');
			if (sc != null) {
				ret.append (sc);
			}
		} else if (leader == 1) { // ego is called to play in respond
			if (sc != null) {
				ret.append (sc);
			}
			ret.append (',');
			if (lc != null) {
				ret.append (lc);
			}
		}
		return ret.toString();
	}

	/**
	 * the leading card only, as read by fromString
	 */
	public String parseableString() {
		StringBuilder ret;
		ret = new StringBuilder();
		if (lc != null) {
			ret.append (lc);
		}
		return ret.toString();
	}

	@Override
	public int hashCode() {
		int result = 17;
		if (lc != null) {
			result = 31 * result + lc.hashCode ();
		}
		if (sc != null) {
			result = 31 * result + sc.hashCode ();
		}
		return result;
	}

	@Override
	public boolean equals (Object o) {
		if (! (o instanceof Trick)) {
			return false;
		}
		Trick trick = (Trick) o;
		return Card.bothNullOrEqualCards (lc,  trick.lc) &&
				Card.bothNullOrEqualCards (sc,  trick.sc);
	}
}
