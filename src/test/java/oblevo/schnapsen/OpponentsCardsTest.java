/*
 * Checks that OpponentsCards, built from six unseen cards and one seen card for a hand of three,
 * deals each distribution of the unseen cards exactly once in every cycle style, and that its
 * counters follow. initCycle comes first; each makeNext then moves to the next deal and returns
 * false once the cycle is used up.
 */
package oblevo.schnapsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The cycles of OpponentsCards deal each distribution of the unknown cards exactly once. */
public class OpponentsCardsTest {

	// 6 unseen cards, 1 seen, 3 in her hand: 2 hand places and a deck of 4.
	private static final String CARDS = "HB|KZ|KB|PZ|PB|TZ,TK";

	/**
	 * Builds a string that identifies a deal. The seen TK must stay first in the hand. The two
	 * other hand cards are sorted because their order makes no new deal. The deck order is
	 * appended only when it counts.
	 */
	private static String key(OpponentsCards oc, boolean withDeck) {
		List<Card> hand = new ArrayList<Card>(oc.getHand());
		assertEquals(3, hand.size());
		assertEquals(Deck.getCard("TK"), hand.get(0));
		hand.remove(0);
		Collections.sort(hand);
		return hand.toString() + (withDeck ? oc.getDeck().toString() : "");
	}

	@Test
	public void openCyclesDealEachHandAndDeckOrderOnce() {
		int[] styles = {OpponentsCards.CYCSTYLE_SSIMS_STRAIGHT, OpponentsCards.CYCSTYLE_SSIMS_RANDOM,
				OpponentsCards.CYCSTYLE_SSIMS_DISPMAX, OpponentsCards.CYCSTYLE_SSIMS_STRAIGHT_1600_1,
				OpponentsCards.CYCSTYLE_TRANSONLY_RSIMS_DISPMAX, OpponentsCards.CYCSTYLE_RSIMS_STRAIGHT,
				OpponentsCards.CYCSTYLE_RSIMS_RANDOM};
		for (int style : styles) {
			OpponentsCards oc = OpponentsCards.fromCardliststringsInt(CARDS, 3);
			oc.initCycle(false, style);
			// Open cycles vary hand and deck: 15 ways to pick two hand cards from six, times 4! =
			// 24 deck orders, gives 360.
			assertEquals("style " + style, 360, oc.getNrof());
			Set<String> seen = new HashSet<String>();
			while (oc.makeNext()) {
				assertEquals(4, oc.getDeck().size());
				assertTrue("style " + style + " repeats " + oc.handAndDeck(), seen.add(key(oc, true)));
				assertEquals(seen.size(), oc.numberDone());
			}
			assertEquals("style " + style, 360, seen.size());
		}
	}

	@Test
	public void closedCycleDealsEachHandOnceStartingWithTheFirstCards() {
		OpponentsCards oc = OpponentsCards.fromCardliststringsInt(CARDS, 3);
		oc.initCycle(true, OpponentsCards.CYCSTYLE_SSIMS_DISPMAX);
		// Closed, only the hand varies, which leaves the 15 choices of two cards.
		assertEquals(15, oc.getNrof());
		Set<String> seen = new HashSet<String>();
		while (oc.makeNext()) {
			if (seen.isEmpty()) {
				assertEquals("[HB, KZ]", oc.getHand().subList(1, 3).toString());
			}
			assertTrue(seen.add(key(oc, false)));
		}
		assertEquals(15, seen.size());
	}

	@Test
	public void percentDoneCountsUpToOneHundred() {
		OpponentsCards oc = OpponentsCards.fromCardliststringsInt(CARDS, 3);
		oc.initCycle(true, OpponentsCards.CYCSTYLE_SSIMS_DISPMAX);
		for (int i = 0; i < 3; i++) {
			oc.makeNext();
		}
		// Three of fifteen deals done is 20 percent.
		assertEquals(20.0, oc.getPercentDone(), 1e-9);
		while (oc.makeNext())
			;
		assertEquals(100.0, oc.getPercentDone(), 1e-9);
	}

	@Test
	public void lexicalCycleDealsInLexicographicOrderOfTheReversedCards() {
		OpponentsCards oc = OpponentsCards.fromCardliststringsInt(CARDS, 3);
		oc.initCycle(false, OpponentsCards.CYCSTYLE_IN_LEX_ORDER);
		// Each card's index in this list is a single digit, so comparing the index strings
		// compares deals in lexical order.
		List<Card> reversed = Deck.cardArrayListFromString("TZ|PB|PZ|KB|KZ|HB");
		String first = null;
		String previous = null;
		int n = 0;
		while (oc.makeNext()) {
			StringBuilder indices = new StringBuilder();
			for (Card c : oc.getHand().subList(1, 3)) {
				indices.append(reversed.indexOf(c));
			}
			for (Card c : oc.getDeck()) {
				indices.append(reversed.indexOf(c));
			}
			String current = indices.toString();
			// The two hand cards come in ascending index order, so each hand appears in one order
			// only.
			assertTrue(current.charAt(0) < current.charAt(1));
			assertTrue(previous + " before " + current, previous == null || previous.compareTo(current) < 0);
			if (first == null) {
				first = current;
			}
			previous = current;
			n++;
		}
		assertEquals(360, n);
		// The first deal is hand TZ, PB with deck PZ, KB, KZ, HB; the last is hand KZ, HB with
		// deck KB, PZ, PB, TZ.
		assertEquals("012345", first);
		assertEquals("453210", previous);
	}
}
