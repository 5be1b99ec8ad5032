package oblevo.schnapsen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/** diese klasse bietet eine reihe von statischen hilfsfunktionen 
 * für die verarbeitung von kartenlisten. (so wie {@link java.util.Collections} statische 
 * hilfsmethoden für {@link List} enthält.)<br/>
 * die eigentlichen liste ist ein normale {@link List}&lt;{@link Card}&gt;, meist hier 
 * als {@link ArrayList}&lt;{@link Card}&gt;.
 * */
public class CardList {

    /** wenn die liste mittels {@link #parsableString(List)} ausgegeben wird, sind 
     * die einzelnen {@link Card} getrennt durch dieses.<br>
     * derzeit ein senkrechter strich ('|')
     * */
    public static final char parseableSeparator = '|';

    /** 
     * fügt eine karte der kartenliste hinzu wenn diese nicht schon einmal enthalten ist. 
     * der rückgabewert gibt an, ob tatsächlich etwas hinzugefügt wurde.
     * @param l die liste der karten.
     * @param c die karte, die hinzugefügt werden soll.
     * @return 'true' wenn die karte hinzugefügt wurde
     * */
    public static boolean addUnique(List<Card> l, Card c) {
        // Uses List.contains, so equality follows Card.equals.
        if (l.contains(c)) {
            return false;
        }
        l.add(c);
        return true;
    }

    /** liest aus <code>cardsToAdd</code> alle karten und fügt diese der liste <code>l</code> hinzu,
     * wenn nicht schon enthalten.
     * @param l die liste die verändert werden soll
     * @param cardsToAdd karten die hinzugefügt werden sollen
     * */
    public static void addUnique(List<Card> l, List<Card> cardsToAdd) {
        // l grows as cards are added, so duplicates inside cardsToAdd are added only once. Each
        // check is a linear search.
        for (Card c : cardsToAdd) {
            if (!l.contains(c)) {
                l.add(c);
            }
        }
    }

    /** gibt <code>true</code> zurück, wenn eine gleiche karte 
     * in der kartenliste {@link List} l enthalten ist.
     * @param l die liste der karten die durchsucht werden soll.
     * @param c eine beliebige karte die gesucht wird.
     * @return true wenn gefunden, false sonst.
     * */
    public static boolean contains(List<Card> l, Card c) {
        for (Card cl : l) {
            // equals is called on c, so c must not be null; null entries in l are compared without
            // error.
            if (c.equals(cl)) {
                return true;
            }
        }
        return false;
    }

    /** überprüft ob in einer liste von karten <code>hand</code> der könig zu der beliebigen dame 
     * <code>queen</code> existiert.
     * @param queen eine dame von der farbe des königs gesucht wird.
     * @param hand die liste der karten die durchsucht werden soll
     * @return true wenn der könig gleicher farbe enthalten ist
     * */
    public static boolean isQueenOfCouple(Card queen, List<Card> hand) {
        for (Card c : hand) {
            // Only val and col are compared. The queen itself need not be in hand, and any card of
            // that col can serve as queen.
            if (c.val == 'K' && c.col == queen.col) {
                return true;
            }
        }
        return false;
    }

    /** überprüft ob in einer liste von karten <code>hand</code> die dame zu dem 
     * beliebigen könig <code>king</code> existiert.
     * @param king ein könig von dessen farbe die dame gesucht wird.
     * @param hand die liste der karten die durchsucht werden soll
     * @return true wenn die dame gleicher farbe enthalten ist
     * */
    public static boolean isKingOfCouple(Card king, List<Card> hand) {
        for (Card c : hand) {
            if (c.val == 'D' && c.col == king.col) {
                return true;
            }
        }
        return false;
    }

    /** überprüft ob in einer liste von karten <code>cards</code> der bube in der farbe der karte <code>turnup</code> existiert.
     * @param cards die liste der karten die durchsucht werden soll
     * @param turnup eine karte dessen farbe den trumpf bestimmt.
     * @return true wenn der trumpfbube enthalten ist
     * */
    public static boolean containsTrumpJack(List<Card> cards, Card turnup) {
        for (Card c : cards) {
            if (c.val == 'B' && c.col == turnup.col) {
                return true;
            }
        }
        return false;
    }

    /** ersetzt den buben der trumpffarbe mit <code>turnup</code> in der liste <code>hand</code>.
     * @param turnup die karte welche in <code>hand</code> gegen den trumpfbuben ausgetauscht wird.
     * @param hand der hier enthaltene trumpfbube wird gegen <code>turnup</code> ausgetauscht.
     * @return <code>true</code> wenn erfolgreich, <code>false</code> sonst (bube nicht gefunden)
     * */
    public static boolean replaceTrumpJack(Card turnup, List<Card> hand) {
        // Collections.replaceAll matches by equals and replaces every occurrence. It returns true
        // if at least one card was replaced.
        Card tj = Deck.getCard(turnup.col, 'B');
        return Collections.replaceAll(hand, tj, turnup);
    }

    /** ermittelt ob zu einem beliebigen könig/dame <code>koq</code> sein / ihr partner in <code>hand</code> enthalten ist.
     * @param koq eine beliebige dame oder könig zu der der jeweilige partner gesucht wird.
     * @param hand die liste von karten in welcher gesucht wird.
     * @return <code>true</code> wenn zu dem könig/dame der partner gefunden wird 
     * */
    public static boolean isMemberOfCouple(Card koq, List<Card> hand) {
        if (koq.val == 'D') {
            return isQueenOfCouple(koq, hand);
        }
        if (koq.val == 'K') {
            return isKingOfCouple(koq, hand);
        }
        // Any card other than D or K is never a member of a couple.
        return false;
    }

    /** ermittelt alle karten in <code>src</code> welche von der selben 
     * farbe wie <code>toCompare</code> sind und fügt diese der liste <code>dest</code> 
     * bei.<br/>
     * der rückgabewert gibt an ob etwas gefunden, dest also verändert wurde.
     * @param src die liste die auf die karten gefiltert werden soll.
     * @param toCompare eine beliebige karte auf dessen farbe gefiltert wird.
     * @param dest die liste in welche die filterergebnisse gespeichert werden.
     * @return true wenn karten dieser farbe zu <code>dest</code> hinzugefügt wurden.
     * */
    public static boolean sameColor(List<Card> src, Card toCompare,
            List<Card> dest) {
        // dest is only appended to, without a duplicate check. The result is true whenever src has
        // a matching card, even if dest already held it.
        boolean ret = false;
        for (Card c : src) {
            if (c.sameColor(toCompare)) {
                dest.add(c);
                ret = true;
            }
        }
        return ret;
    }

    /** entfernt alle elemente aus einer liste die einen niedrigeren wert als <code>leaded</code> besitzen.
     * <code>list</code> muss mit fallender wertigkeit sortiert sein.
     * @param leaded entspricht einer beliebigen karte von einer beliebigen liste.
     * @param list eine liste von karten.
     * */
    public static void removeLowerValuedFromDescending(Card leaded, List<Card> list) {
        boolean lower = false;
        // Once one card below leaded is found, every later card is removed without comparing,
        // relying on the descending order. The i-- makes up for the shift caused by remove.
        // Example: nvals 11,10,3,4 with leaded 10 keep 11,10. Equal values are kept.
        for (int i = 0; i < list.size(); i++) {
            if (lower) {
                list.remove(i);
                i--;
            } else if (list.get(i).nval < leaded.nval) {
                lower = true;
                list.remove(i);
                i--;
            }
        }
    }

    /** entfernt alle elemente aus einer liste die einen niedrigeren wert als <code>leaded</code> besitzen.
     * <code>list</code> muss mit steigender wertigkeit sortiert sein.
     * @param leaded entspricht einer beliebigen karte von einer beliebigen liste.
     * @param list eine liste von karten.
     * */
    public static void removeLowerValuedFromAscending(Card leaded, List<Card> list) {
        boolean lower = false;
        // Walks backwards so a removal never shifts an index still to be visited. After the first
        // lower card, all earlier cards are removed, relying on the ascending order.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (lower) {
                list.remove(i);
            } else if (list.get(i).nval < leaded.nval) {
                lower = true;
                list.remove(i);
            }
        }
    }

    /** entfernt alle elemente aus einer liste die einen niedrigeren wert 
     * als <code>leaded</code> besitzen. die liste 
     * <code>list</code> muss weder sortiert, noch sonstige einschränkungen unterworfen sein.
     * @param leaded entspricht einer beliebigen karte von einer beliebigen liste.
     * @param list eine liste von karten.
     * */
    public static void removeLowerValued(Card leaded, List<Card> list) {
        Iterator<Card> it = list.listIterator();
        while (it.hasNext()) {
            // Only strictly lower values are removed; cards equal to leaded stay.
            if (it.next().nval < leaded.nval) {
                it.remove();
            }
        }
    }

    /** überprüft ob die kartenliste <code>list</code> eine karte mit höherem wert 
     * als <code>leaded</code> enthält.
     * @param leaded enspricht einer beliebigen karte von einer beliebigen liste.
     * @param list eine liste von karten.
     * @return true wenn <code>list</code> eine höherwertige karte als <code>leaded</code> enthält.
     * */
    public static boolean hasHigherValued(Card leaded, List<Card> list) {
        for (Card c : list) {
            if (c.nval > leaded.nval) {
                return true;
            }
        }
        return false;
    }

    /** ermittelt alle trümpfe einer kartenliste 
     * und fügt diese <code>dest</code> hinzu.<br/>
     * der rückgabewert gibt an ob etwas zu den trümpfen hinzugefügt wurde.
     * @param src die liste in welcher gesucht werden soll.
     * @param turnup eine beliebige karte von welcher die farbe als trumpf angesehen wird.
     * @param dest ist die liste in welcher die gefundenen trümpfe der quellkartenliste abgelegt werden.
     * @return <code>true</code> wenn ein gefundener trumpf in der liste <code>dest</code> eingefügt wurde.
     * */
    public static boolean trumps(List<Card> src, Card turnup, List<Card> dest) {
        // Works exactly like sameColor with the turnup as the compared card.
        boolean ret = false;
        for (Card c : src) {
            if (c.sameColor(turnup)) {
                dest.add(c);
                ret = true;
            }
        }
        return ret;
    }

    /** überprüft ob 2 listen die gleichen karten enthalten. die reihenfolge der karten ist hierbei unerheblich.
     * @param l1 eine liste der karten.
     * @param l2 die zweite liste mit gleichen karten.
     * @return true - wenn beide listen die gleichen karten (unabhängig von der reihenfolge) beinhalten
     * */
    public static boolean equalLists(List<Card> l1, List<Card> l2) {
        // The sizes are compared, then each card of l1 is looked up in l2. How often a card occurs
        // is not compared.
        if (l1.size() != l2.size()) {
            return false;
        }
        for (Card c : l1) {
            if (!l2.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /** gibt <code>true</code> zurück, wenn die ausgespielte karte <code>c</code> 
     * gegen jede karte der liste <code>op</code> den stich macht.
     * @param c alleinstehende karte die als gewinnend erwartet wird.
     * @param op die liste der karten des gegners.
     * @param turnup trumpf
     * @return <code>true</code> wenn die karte <code>c</code> gegen alle karten der liste gewinnt.
     * */
    public static boolean doesTrickAgainstAll(Card c, List<Card> op, Card turnup) {
        // Each pair is judged as a trick with c leading. An empty op gives true.
        ListIterator<Card> opit = op.listIterator();
        while (opit.hasNext()) {
            Trick t = new Trick(c, opit.next());
            if (!t.leadersTrick(turnup)) {
                return false;
            }
        }
        return true;
    }

    /** gibt <code>true</code> zurück, wenn die ausgespielte karte <code>c</code> 
     * gegen jede nicht-trumpfkarte der liste <code>op</code> den stich macht.
     * @param c alleinstehende karte die als gewinnend erwartet wird.
     * @param op die liste der karten des gegners.
     * @param turnup trumpf
     * @return <code>true</code> wenn die karte <code>c</code> gegen alle nicht-trumpfkarten der liste gewinnt.
     * */
    public static boolean doesTrickAgainstNonTrump(Card c, List<Card> op, Card turnup) {
        ListIterator<Card> opit = op.listIterator();
        while (opit.hasNext()) {
            Card opc = opit.next();
            // Trump cards in op are skipped, so an op holding only trumps gives true.
            if (!opc.sameColor(turnup)) {
                Trick t = new Trick(c, opc);
                if (!t.leadersTrick(turnup)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** erzeugt eine liste mit karten aus deren namen.
     * @param cards ein array aus kartennamen.
     * */
    public static ArrayList<Card> makeList(final String[] cards) {
        ArrayList<Card> ret = new ArrayList<Card>();
        for (int i = 0; i < cards.length; i++) {
            ret.add(Deck.getCard(cards[i]));
        }
        return ret;
    }

    /** erzeugt ein array von karten aus deren namen.<br />
     * ist <code>length</code> größer als die anzahl der namen, sind die restlichen plätze <code>null</code>.
     * @param cards ein array aus kartennamen.
     * @param length mindestlänge des zurückgelieferten Card-Arrays
     * */
    public static Card[] makeArray(final String[] cards, final int length) {
        // The array is never shorter than cards. A length smaller than cards.length yields exactly
        // cards.length slots.
        Card[] dest = new Card[Math.max(length, cards.length)];
        for (int i = 0; i < dest.length; i++) {
            if (i < cards.length) {
                dest[i] = Deck.getCard(cards[i]);
            } else {
                dest[i] = null;
            }
        }
        return dest;
    }

    @SuppressWarnings("unchecked")
    /** erzeugt ein klon einer übergebenen liste
     * */
    public static ArrayList<Card> cloneList(ArrayList<Card> src) {
        // ArrayList.clone copies the list but shares the Card objects. The cast from Object is why
        // the unchecked warning is suppressed.
        return (ArrayList<Card>) src.clone();
    }

    /** gibt die liste der karten aus.
     * */
    public static String toString(List<Card> l) {
        StringBuilder sb = new StringBuilder();
        ListIterator<Card> it = l.listIterator();
        // An empty list prints as "()".
        sb.append('(');
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(')');
        return sb.toString();
    }

    /** generiert eine liste von karten aus einem englisch parsbaren string.<br/>
     * der string enthält karten mit deren englischen initialen aus je zwei zeichen,
     * getrennt durch den separator {@link CardList#parseableSeparator}.
     * einträge mit weniger als zwei zeichen oder unbekannte karten werden übergangen.
     * 
     * @param parsableEnglish mit {@link #parseableSeparator} getrennte kartennamen.
     * */
    public static ArrayList<Card> fromParsableEnglishCardString(String parsableEnglish) {
        // The separator is escaped because '|' is alternation in a regex; unescaped, split would
        // cut between every character. An empty input gives no cards.
        String cards[] = parsableEnglish.split("\\"+parseableSeparator);
        ArrayList<Card> cardList = new ArrayList<Card>();
        for(String c : cards){
        	if(c.length() >=2) {  // irgendwo leerer string
        	// Only the first two characters are read, so longer entries are accepted with the rest
        	// ignored.
        	Card card = Deck.getCardEnglishInitials(c.charAt(0),c.charAt(1));
        	if(card != null) cardList.add(card);
        	}
        }
        return cardList;
    }

    public static String parsableString(List<Card> l) {
        StringBuilder ret = new StringBuilder();
        ListIterator<Card> it = l.listIterator();
        // Uses each Card's toString and puts the separator only between cards, never at the ends.
        while (it.hasNext()) {
            ret.append(it.next());
            if (it.hasNext()) {
                ret.append(parseableSeparator);
            }
        }
        return ret.toString();
    }
    
	/** an array of 4 lists where we group cards of each suit 
	 * depending to their color
	 * ordered P H K T */
	public static List<List<Card>> seperateSuits(List<Card> cards) {
		List<List<Card>> seperated = new ArrayList<List<Card>>();
		// add empty list for each color
		for(int i = 0; i < 4; i++) {
			seperated.add(new ArrayList<Card>());
		}
		
		// push onto list depending to their color
		for(Card c : cards) {
			// The result always has four lists, even when empty. Any col other than P, H or K
			// falls into index 3.
			switch(c.getCol()) {
			case 'P':
				seperated.get(0).add(c);
				break;
			case 'H':
				seperated.get(1).add(c);
				break;
			case 'K':
				seperated.get(2).add(c);
				break;
			default:  // case 'T'
				seperated.get(3).add(c);				
			}
		}//foreach
		return seperated;
	}
	
	/** will set suit of card to bijection[suit]
	 * */
	public static void applySuitBijection(List<Card> cards, Map<Character,Character> bijection){
		// A null list is ignored. Otherwise the list keeps its size and each entry is replaced in
		// place by the Deck card with the mapped suit.
		if(cards == null) return;
		
		for(int i = 0; i < cards.size(); i++) {
			cards.set(i, 
					Deck.getCard(bijection.get(cards.get(i).getCol()),
							cards.get(i).getVal()));
		}//fill
	}  
	
	/** records cards of given suit {@link #col}*/
	public static class SameSuitCards implements Comparable<SameSuitCards> {
		/**suit of those cards*/
		final char col;
		/**Values on such cards.
		 * Attention: they are NOT ordered. rather appear according to order
		 * they where added.*/
		String vals;
		/**signature of suit: sum of the signature values of its cards.*/
		int sig;
		
		public SameSuitCards(final char col){
			this.col = col;
			vals = "";
			sig = 0;
		}
		
		/** @return whether this suit is of the one from the card*/
		public boolean isOfThisSuit(Card card) {
			return card.getCol() == col;
		}
		
		/** @param card add card onto these suits*/
		public void add(Card card) {
			// Every value is appended to vals, but only A, Z, K, D and B raise sig; any other
			// value adds nothing.
			vals += card.getVal();
			switch(card.getVal()){
			case 'A':
				sig+=16;
				break;
			case 'Z':
				sig+=8;
				break;
			case 'K':
				sig+=4;
				break;
			case 'D':
				sig+=2;
				break;
			case 'B':
				sig += 1;
				break;
			default:
				//nada
				break;
			}
		}
		
		/**value of a card looked at over the 
		 * sum of all cards in this suit*/
		public static int getSignatureValue(Card card) {
			switch(card.getVal()){
			case 'A':
				return 16;
			case 'Z':
				return 8;
			case 'K':
				return 4;
			case 'D':
				return 2;
			default:
				return 1;
			}			
		}
		
		/**value of the turnup card within the signature*/
		public static int getTurnupSignatureValue(Card card) {
			switch(card.getVal()){
			case 'A':
				return 5;
			case 'Z':
				return 4;
			case 'K':
				return 3;
			case 'D':
				return 2;
			default:
				return 1;
			}			
		}
		
		@Override
		public int compareTo(SameSuitCards sameSuitCards) {
			// The subtraction cannot overflow here because sig only grows by small positive steps
			// per card.
			return this.sig - sameSuitCards.sig;
		}

		@Override
		public String toString() {
			return col + "," + vals + "," + sig;
		}	
		
	}// SameSuitCards
	
	/**transposition invariant state signature
	 * of a hand given its turnup
	 */
	public static class Signature {
		/**trump card of hand*/
		final Card turnup;
		/** for each suit on the cards of the turnup
		 * we scroll through the hand and put values of 
		 * cards onto this suits class which calculates
		 * a signature value for this suit.
		 * at position 0 is the trump suit, the other suits
		 * follow ordered by descending signature. */
		final List<SameSuitCards> suitsTrumpFirst;
		/**
		 * The trump suit is placed at index 0 by the order of insertion. P is added first. Each
		 * later suit is inserted at 0 if it is the turnup suit, otherwise appended. Turnup K gives
		 * K,P,H,T; turnup P keeps P at 0 because all later suits are appended.
		 */
		private Signature(List<Card> hand, Card turnup) {
			this.turnup = turnup;
			suitsTrumpFirst = new ArrayList<SameSuitCards>();
			
			// fill up list with empty colors, trump suit at position 0
			suitsTrumpFirst.add(new SameSuitCards('P'));
			suitsTrumpFirst.add((turnup.getCol() == 'H' ? 0 : suitsTrumpFirst.size()), new SameSuitCards('H'));
			suitsTrumpFirst.add((turnup.getCol() == 'K' ? 0 : suitsTrumpFirst.size()), new SameSuitCards('K'));
			suitsTrumpFirst.add((turnup.getCol() == 'T' ? 0 : suitsTrumpFirst.size()), new SameSuitCards('T'));
			
			// filter cards to suits
			for(Card card : hand) {
				// Each card matches exactly one suit object, so it is added once; cards of any
				// other col are not recorded.
				for(SameSuitCards suit : suitsTrumpFirst) {
					if(suit.isOfThisSuit(card)) {
						suit.add(card);
					}
				}
			}
			
			// sort the non-trump suits by descending signature, trump stays first
			SameSuitCards trump = suitsTrumpFirst.remove(0);
			Collections.sort(suitsTrumpFirst, Collections.reverseOrder());
			suitsTrumpFirst.add(0, trump);
		}

		
		public static Signature fromHandAndTurnup(List<Card> hand, Card turnup) {
			// filter cards to their respective suits
			return new Signature(hand, turnup);
		}
		
		public int toInt() {
			// packs turnup value and the suit signatures into one decimal number
			return SameSuitCards.getTurnupSignatureValue(turnup)*100000000
					+ suitsTrumpFirst.get(0).sig*1000000
					+ suitsTrumpFirst.get(1).sig*10000
					+ suitsTrumpFirst.get(2).sig*100
					+ suitsTrumpFirst.get(3).sig;
					
		}
		
		/** maps each original suit onto P, H, K, T
		 * according to its position in signature order,
		 * so that trump comes first and the most valuable
		 * suits follow. inverse of {@link #getInverseSuitMap()}.
		 * */
		public Map<Character,Character> getForwardSuitMap(){
			// Keys are the current suits and values are the positions P,H,K,T in signature order.
			// Applying this map makes the trump suit P.
			Map<Character,Character> forwardSuitMap = new TreeMap<Character,Character>();
			forwardSuitMap.put(suitsTrumpFirst.get(0).col,'P');
			forwardSuitMap.put(suitsTrumpFirst.get(1).col,'H');
			forwardSuitMap.put(suitsTrumpFirst.get(2).col,'K');
			forwardSuitMap.put(suitsTrumpFirst.get(3).col,'T');
			return forwardSuitMap;
		}
		
		/**  get me a bijection of suits such that
		 * order is rebuild over cards to their original respective order
		 * */
		public Map<Character,Character> getInverseSuitMap(){
			// Keys are the positions P,H,K,T and values are the current suits. Applying this map
			// after the forward map gives every card its first suit again.
			Map<Character,Character> inverseSuitMap = new TreeMap<Character,Character>();
			inverseSuitMap.put('P', suitsTrumpFirst.get(0).col);
			inverseSuitMap.put('H', suitsTrumpFirst.get(1).col);
			inverseSuitMap.put('K', suitsTrumpFirst.get(2).col);
			inverseSuitMap.put('T', suitsTrumpFirst.get(3).col);
			return inverseSuitMap;
		}
		
		public static String bijectionToString(Map<Character,Character> bijection) {
			return 'P'+"->"+bijection.get('P') + ", "
			+ 'H'+"->"+bijection.get('H') + ", "
			+ 'K'+"->"+bijection.get('K') + ", "
			+ 'T'+"->"+bijection.get('T');
		}

		@Override
		public String toString() {
			return "(" + turnup +
					"," + suitsTrumpFirst.get(0).sig +
					"," + suitsTrumpFirst.get(1).sig +
					"," + suitsTrumpFirst.get(2).sig +
					"," + suitsTrumpFirst.get(3).sig +
					")";
		}	
		
		
	} //Signature
	
}//CardList
