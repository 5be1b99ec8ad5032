/*
 * Holds the client-side view of one game state, rebuilt from a status line. setStatus parses the
 * line with StatusLine and pushes each field into a small tracker object. Several trackers keep
 * the previous value next to the new one, so the GUI can ask what changed since the last update:
 * newly dealt cards, a cleared trick, a changed turnup card. Some queries are one-shot and reset
 * their flag when read. Because of this, setStatus should be called once per received status, in
 * arrival order.
 */
package oblevo.schnapsen.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblevo.schnapsen.gui.util.StatusLine;

public class Status {

	Turnup turnup = new Turnup();
	Leader leader = new Leader();
	Points webPoints = new Points();
	Points aiPoints = new Points();
	HandWithCards webHand = new HandWithCards();
	Hand aiHand = new Hand();
	Trick trick = new Trick();
	CardsOnStack cardsOnStack = new CardsOnStack();
	/**
	 * Not touched by setStatus or reset in this class.
	 */
	byte turnmarker = -1;

	/**
	 * The order of the setter calls does not matter, because each tracker reads only its own field
	 * of the parsed line.
	 */
	public void setStatus(String status) {
		StatusLine sl = new StatusLine(status);
		turnup.setCard(sl.turnup);
		leader.setLeader((byte) sl.leader, (byte) sl.prevLeader);
		webPoints.setPoints(sl.pointswebplayer);
		aiPoints.setPoints(sl.pointsaiplayer);
		webHand.setHand(sl.cardwebplayer);
		aiHand.setHand(sl.cardsaiplayer);
		trick.setCards(sl.cardplayedwebplayer, sl.cardplayedaiplayer);
		cardsOnStack.setNr(Integer.toString(sl.cardsonstack));
	}
	
	/**
	 * Replaces every tracker, so previous-value history and one-shot flags start over. turnmarker
	 * is left unchanged.
	 */
	public void reset() {
		turnup = new Turnup();
		leader = new Leader();
		webPoints = new Points();
		aiPoints = new Points();
		webHand = new HandWithCards();
		aiHand = new Hand();
		trick = new Trick();
		cardsOnStack = new CardsOnStack();
	}

	/**
	 * Players are numbered 0 and 1. On an empty trick the leader acts; otherwise the other player
	 * answers. For example, leader 1 with one card on the table gives (1+1)%2 = 0.
	 */
	public int playerToAct() {
		if (trick.isEmpty()) {
			return leader.getLeader();
		}
		return (leader.getLeader() + 1) % 2;
	}
	
	public byte getLeader() {
		return leader.newLeader;
	}
	
	public byte getPrevLeader() {
		return leader.prevLeader;
	}

	public String trumpColor() {
		Character c = turnup.trumpColor();
		if (c == null) {
			return null;
		}
		return c.toString();
	}

	class Turnup {
		private String card = null;
		private String initialTurnup = null;
		private boolean setFirstTime = false;
		
		private Turnup() {
		}
		
		/**
		 * Null or empty input is ignored, so a status without a turnup keeps the last known card.
		 * The first real value raises the one-shot flag. A later, different value pushes the old
		 * card into initialTurnup.
		 */
		private void setCard(String tu) {
			if (tu == null || tu.isEmpty()) {
				return;
			}
			if (card == null || card.isEmpty()) {
				setFirstTime = true;
				card = tu;
			} else {
				if (!card.equals(tu)) {
					initialTurnup = card;
					card = tu;
				}
			}
		}

		/**
		 * Returns the card only on the first call after the turnup was first set, and null
		 * afterwards.
		 */
		String setFirstTime() {
			if (setFirstTime) {
				setFirstTime = false;
				return card;
			}
			return null;
		}

		String getInitialTurnup() {
			return initialTurnup;
		}
		
		String getCard() {
			return card;
		}

		/**
		 * The trump colour is the first character of the card string.
		 */
		Character trumpColor() {
			if (card==null) {
				return null;
			}
			return card.charAt(0);
		}
	}

	class Leader {

		private byte newLeader = -1;
		private byte prevLeader = -1;
		
		private Leader() {
		}

		private void setLeader(byte newLeader, byte prevLeader) {
			this.newLeader = newLeader;
			this.prevLeader = prevLeader;
		}

		byte getLeader() {
			return newLeader;
		}

		byte getPrevLeader() {
			return prevLeader;
		}
	}

	class Points {
		
		private int points = 0;
		
		private Points() {
		}
		
		private void setPoints(int points) {
			this.points = points;
		}
		
		public int getPoints() {
			return points;
		}

	}

	class HandWithCards {

		private List<String> hand = null;
		private List<String> oldHand = null;
		
		private HandWithCards() {
		}
		
		/**
		 * Keeps the previous hand so that newCards can compute the difference.
		 */
		private void setHand(String[] hand) {
			oldHand = this.hand;
			this.hand = Arrays.asList(hand);
		}
		
		/**
		 * Returns the current hand minus every card of the previous hand. For example, an old hand
		 * [A,B,C] and a new hand [B,C,D] give [D]. With no earlier hand, the whole hand counts as
		 * new.
		 */
		ArrayList<String> newCards() {
			ArrayList<String> ret = new ArrayList<String>();
			if (hand == null) {
				return ret;
			}
			ret.addAll(hand);
			if (oldHand == null) {
				return ret;
			}
			ret.removeAll(oldHand);
			return ret;
		}
		
		/**
		 * Expects setHand to have been called at least once.
		 */
		boolean isEmpty() {
			// StatusLine gives one empty string for an empty hand "[]".
			return hand.size()==0 || hand.get(0).isEmpty();
		}
	}

	class Hand {

		private int hand = 0;
		private int oldHand = 0;
		
		private Hand() {
		}
		
		/**
		 * Only a card count is known for this hand, so newCards is the count difference and can be
		 * negative.
		 */
		private void setHand(int newHand) {
			oldHand = hand;
			hand = newHand;
		}
		
		boolean isEmpty() {
			return hand==0;
		}

		int newCards() {
			return hand - oldHand;
		}
	}

	class Trick {

		private String webCard = "";
		private String aiCard = "";
		private boolean cleared = false;
		
		private Trick() {
		}
		
		/**
		 * Sets the one-shot cleared flag only when a trick that held a card turns fully empty, so
		 * wasCleared reports each clearing once.
		 */
		private void setCards(String webCard, String aiCard) {
			if (!isEmpty() && webCard.isEmpty() && aiCard.isEmpty()) {
				cleared = true;
			}
			this.webCard = webCard;
			this.aiCard = aiCard;
		}

		public boolean isEmpty() {
			return webCard.isEmpty() && aiCard.isEmpty();
		}
		
		public boolean isFull() {
			return !webCard.isEmpty() && !aiCard.isEmpty();
		}
		
		public boolean isHalf() {
			if (!isEmpty() && !isFull()) {
				return true;
			}
			return false;
		}
		
		public boolean wasCleared() {
			if (cleared) {
				cleared = false;
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	class CardsOnStack {

		private String nr = " ";
		private String newNr = " ";
		
		private CardsOnStack() {
		}
		
		/**
		 * The displayed value nr changes only through update(), unless nr is the empty string.
		 * This lets the GUI delay showing the new count.
		 */
		private void setNr(String value) {
			newNr = value;
			if (nr.isEmpty()) {
				nr = value;
			}
		}
		
		/**
		 * Null, "" and the initial " " all count as empty, so the stack reads empty until the
		 * first update().
		 */
		public boolean isEmpty() {
			if (nr != null && !nr.isEmpty() && !nr.equals(" ")) {
				return false;
			}
			return true;
		}
		
		public void update() {
			nr = newNr;
		}
		
		public String getNr() {
			return nr;
		}
	}
}
