package oblevo.schnapsen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.Deck;
import oblevo.schnapsen.PlayersAction;

/**
 * Console input helpers that share one reader on System.in. Each method blocks until a line
 * arrives.
 */
public class MyReader {
	public static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Keeps reading lines until one maps to a card, and throws NoSuchElementException once input
	 * ends. Input is dispatched only on its length: 2, 4 or 13 characters. The prompt is printed
	 * once, and later attempts read without reprinting it.
	 */
	public static Card readCard(String mesg) {
		System.out.print(mesg+": ");
		Card ret = null;
		String s = null;
		while ((ret == null)) {
			try {
				s=in.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				s = null;
			}
			if (s == null) {
				throw new NoSuchElementException("End of input");
			}
			// A two-character input that starts with a digit goes to getCardSCHOEC. Any other is
			// uppercased first, so lower-case letters also reach getCard.
			if (s.length()==2) {
				if (Character.isDigit(s.charAt(0))) {
					ret = Deck.getCardSCHOEC(s);
				} else {
					ret = Deck.getCard(s.toUpperCase());
				}
			} else if (s.length()==4) {
				ret = Deck.getCardKC(s);
			} else if (s.length()==13) { // I know that catches the bommerl as well!
				ret = Deck.getCardBC(s);
			}
		}
		return ret;
	}

	/**
	 * Returns true only for exactly "y" or the fixed 13-digit code. Any other line ends the loop
	 * and returns false, with no second prompt.
	 */
	public static boolean read1More(String mesg) {
		System.out.print(mesg+" (y/n or BUMMERL): ");
		String s = null;
		while (s==null) {
			try {
				s=in.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (s == null) {
				return false;
			}
			if ((s.length()==1) && (s.equals("y"))) {
				return true;
			} else if ((s.length()==13) && (s.equals("1000000000061"))) { // I know that catches a "wrongly" entered bommerl as well!
				return true;
			} 
		}
		return false;
	}

	/**
	 * Collects options into one PlayersAction until "s" or the stop code is read. Neither stop
	 * line changes the action. Once input ends, NoSuchElementException is thrown.
	 */
	public static PlayersAction readAction(String mesg) {
		System.out.print(mesg+": ");
		PlayersAction pa = new PlayersAction();
		// Starts empty rather than null so that equals can run before the first read.
		String s = new String();
		while (!(s.equals("s")||s.equals("1000000000078"))) { // whenever we do not stop with either "s" (StopAction) or bummerl  ....
			try {
				s=in.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (s == null) {
				throw new NoSuchElementException("End of input");
			}
			if (s.length()==1) { // either a CLOSE, EXTJ, MARRIAGE, CHECKOUT or RESET
				if (s.equals("t")) {
					pa.setExtj(true);
				} else if (s.equals("x")) {
					pa.setClose(true);
				} else if (s.equals("2")) {
					pa.setMariage(2);
				} else if (s.equals("4")) {
					pa.setMariage(4);
				} else if (s.equals("r")) {
					pa.reset();
				} else if (s.equals("o")) {
					pa.setCheckout(true);
				}
			} else if (s.length()==2) { // either a Short Card
				if (Character.isDigit(s.charAt(0))) {
					pa.setCard(Deck.getCardSCHOEC(s));
				} else {
					pa.setCard(Deck.getCard(s.toUpperCase()));
				}
			} else if (s.length()==4) { // a Knudel Card
				pa.setCard(Deck.getCardKC(s));
			} else if (s.length()==13) { // a Binarized Card, or a toggled action
				// A 13-character line whose first character matches the reference string's is read
				// as a card. Other lines are compared with fixed codes that toggle a flag instead
				// of setting it.
				if (s.charAt(0)=="7777777878783".charAt(0)) {
					pa.setCard(Deck.getCardBC(s));
				} else if (s.equals("1000000000009")) {
					pa.toggleExtj();
				} else if (s.equals("1000000000016")) {
					pa.toggleClose();
				} else if (s.equals("1000000000023")) {
					pa.toggleMariage(2);
				} else if (s.equals("1000000000030")) {
					pa.toggleMariage(4);
				} else if (s.equals("1000000000047")) {
					pa.toggleCheckout();
				} else if (s.equals("1000000000054")) {
					pa.reset();
				}
			}
			// Echoes the accumulated action after every line, as the prompt for the next one.
			System.out.print(pa+":");
		}
		System.out.println();
		return pa;
	}

	public static String readName(String mesg) {
		System.out.print(mesg+": ");
		String s = null;
		try {
			s=in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
}
