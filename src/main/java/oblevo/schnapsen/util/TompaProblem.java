/*
 * Parses a block of text lines describing a card-game position into fields for the hand, the
 * unseen and seen cards, the trump card, the stock state, the points and the leading and solution
 * actions. It then serializes those fields with toString into a string that
 * SituationExtended.fromString reads back. makeTompaProblem fills the fields in a fixed order: the
 * reference line, the unseen block, the hand block, and then keyword lines in any order. main
 * splits a file into blocks that start at "N:" lines, builds each problem, converts it, and asks
 * two of the players to weigh the solution repeatedly before ending every player.
 */
package oblevo.schnapsen.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblevo.math.sims.Conf;
import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.Card;
import oblevo.schnapsen.CardList;
import oblevo.schnapsen.Deck;
import oblevo.schnapsen.Eam4BummerlPlayer1;
import oblevo.schnapsen.EamaPlayer6;
import oblevo.schnapsen.LimitedDepthTreePlayer;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.VectorPlayer;
import oblevo.schnapsen.rating.pieamc.EamFairRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;

/** 
 * A class to read/construct/handle "tompa problems".<br>
 * A problem is read from text lines and can be written out as a Situation style parsable string.
 */
public class TompaProblem  {
    
    private String reference = null;
    private ArrayList<Card> hand = null;
    private int points = 0;
    private int oppoints = 0;
    /**
     * Game points default to 7 for each side unless a "Game points" line overrides them.
     */
    private int gamePoints = 7;
    private int oppGamePoints = 7;
    private ArrayList<Card> unseen = null;
    private ArrayList<Card> seen = null;
    private Card turnup = null;
    // -1: stock present, 0: closed by opponent, 1: closed by player, 2: default
    private int deckstatus = 2;
    /**
     * Set from the first single digit found on a "Stock" line; 0 otherwise.
     */
    private int nrOnDeck = 0;
    /**
     * Stays true unless the leading action carries a card, meaning the opponent has already led;
     * toString writes "I,I," or "U,U," from it.
     */
    private boolean leader = true;
    private String comment = null;
    /**
     * Parsed from an "L:" line and dereferenced at the end of makeTompaProblem.
     */
    private PlayersAction leadingAction = null;
    /**
     * Parsed from an "S:" line and passed to the players as the action whose weight is evaluated.
     */
    private PlayersAction solution = null;
    
    /**
     * Constructs an empty TompaProblem.
     */    
    public TompaProblem() {
    }

/**
 * test code.
 * @throws FileNotFoundException 
 */
public static void main(String[] args) throws FileNotFoundException {
  
    Conf.rnd = new Random();
    int nrOfWorlds = 7;
    int repeat = 10;
    // Each EA6A player gets the options "8/1.0/7" with nrOfWorlds = 7; the instances differ only
    // by the depth regime set afterwards.
    EamaPlayer6 ea6aPlayer = (EamaPlayer6)AiPlayer.createPlayerByNameAndOptions("EA6A", "8/1.0/"+nrOfWorlds, new MyLogger("/home/player/synced/infdi/tompa/EA6A", false));
    EamaPlayer6 ea6aEamFourPlayer = (EamaPlayer6)AiPlayer.createPlayerByNameAndOptions("EA6A", "8/1.0/"+nrOfWorlds, new MyLogger("/home/player/synced/infdi/tompa/EA6A_FOUR", false));
    ea6aEamFourPlayer.setEamDepthRegime(EamFairRater.EamDepthRegime.EAMHYBRID_FOUR);
    EamaPlayer6 ea6aEamTwoPlayer = (EamaPlayer6)AiPlayer.createPlayerByNameAndOptions("EA6A", "8/1.0/"+nrOfWorlds, new MyLogger("/home/player/synced/infdi/tompa/EA6A_TWO", false));
    ea6aEamTwoPlayer.setEamDepthRegime(EamFairRater.EamDepthRegime.EAMHYBRID_TWO);
    EamaPlayer6 ea6aEamOnePlayer = (EamaPlayer6)AiPlayer.createPlayerByNameAndOptions("EA6A", "8/1.0/"+nrOfWorlds, new MyLogger("/home/player/synced/infdi/tompa/EA6A_ONE", false));
    ea6aEamOnePlayer.setEamDepthRegime(EamFairRater.EamDepthRegime.EAMHYBRID_ONE);
    Eam4BummerlPlayer1 e4bbPlayer = new Eam4BummerlPlayer1(new MyLogger("/home/player/synced/infdi/tompa/E4BB", false),8,1.0,nrOfWorlds,0.0,"fromreplaylog.bssl", false, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
    e4bbPlayer.setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
    e4bbPlayer.setCycstyle(2);
    e4bbPlayer.setName("E4BB");
    LimitedDepthTreePlayer vrmmPlayer = (LimitedDepthTreePlayer)AiPlayer.createPlayerByNameAndOptions("VRMM", "8/12/20", new MyLogger("/home/player/synced/infdi/tompa/VPRM", false));
    VectorPlayer vprmPlayer = (VectorPlayer)AiPlayer.createPlayerByNameAndOptions("VPRM", "8/12/20.0", new MyLogger("/home/player/synced/infdi/tompa/VPRM", false));
    
    
    Scanner scanner = new Scanner(new FileInputStream("/home/player/synced/infdi/tompa/two_mariages.txt"));
    
    String line = null;
    while (scanner.hasNextLine()) {
        // A header line that ended the previous block is kept in line, so a new line is read only
        // when line is null or is not a header.
        if (line == null || !line.matches("^N:.*")) {
        	line = scanner.nextLine();
        }
        // Lines before the first "N:" header are skipped.
        if (line.matches("^N:.*")) {
          ArrayList<String> problem = new ArrayList<String>();
          problem.add(line);
                    
      	  // Collects lines up to the next header; that header stays in line for the next outer
      	  // pass, which is why the outer loop does not read over it.
      	  while (scanner.hasNextLine()) {
	      	  line = scanner.nextLine();
	         if (line.matches("^N:.*")) break;
	         problem.add(line);
      	  }
    	  TompaProblem tompaProblem = makeTompaProblem(problem);
    	  System.out.println("N:"+tompaProblem.reference);
    	  System.out.println("STRING:"+tompaProblem);
    	  // The position reaches the players only through the toString round trip, so toString and
    	  // SituationExtended.fromString must agree on the layout.
    	  SituationExtended situationExtended = SituationExtended.fromString(tompaProblem.toString());
    	  System.out.println("C:"+tompaProblem.comment);
    	  System.out.println("S:"+tompaProblem.solution);
	    	  int remaining = repeat;
	    	  // Repeats the evaluation repeat times (10 here); only the E4BB result is printed.
	    	  while (remaining-->0) {
	    		  ea6aPlayer.weightSituationExtended(situationExtended, tompaProblem.solution);
	        	  String e4bbEvaluation = e4bbPlayer.weightSituationExtended(situationExtended, tompaProblem.solution);
	              System.out.println("E4BB:"+e4bbEvaluation);
	     	  }
    	System.out.println();
      }
    }
    
    // Every player is ended once, after all problems have been processed.
    ea6aPlayer.end();
    ea6aEamFourPlayer.end();
    ea6aEamTwoPlayer.end();
    ea6aEamOnePlayer.end();
    e4bbPlayer.end();
	vprmPlayer.end();
	vrmmPlayer.end();
  }
  
  
/**
 * creates a TompaProblem from lines.
 * @param problemLines ArrayList<String> the lines, the first being a "N:..." reference line.
 * @return TompaProblem constructed.
 */
public static TompaProblem makeTompaProblem(ArrayList<String> problemLines) {
  TompaProblem tompaProblem = new TompaProblem();
  
  // Index 0 is the "N:" header, so parsing starts at 1; the reference is that header without its
  // first two characters.
  int i = 1;
  tompaProblem.reference = problemLines.get(0).substring(2);
  
  // unseen cards	
  tompaProblem.unseen = new ArrayList<Card>();
  // The unseen block is a run of "> " lines, and only lines starting with "> =" carry cards. For
  // "> =S AK", splitting on spaces gives the suit 'S' from parts[1] and the ranks 'A' and 'K' from
  // parts[2]; letters for which Deck returns null are dropped.
  while (problemLines.get(i).matches("^> .*")) {
      if (problemLines.get(i).matches("^> =.*")) {
          String[] parts = problemLines.get(i).split(" ");
          char suit = parts[1].charAt(1);
          
          for (int j=0; j< parts[2].length(); j++) {
              Card c = Deck.getCardEnglishInitials(suit, parts[2].charAt(j));
              if (c != null) {
                  tompaProblem.unseen.add(c);
              }
          }
      }
      i++;
  }
  
    // skip lines up to the next card block
  while (!problemLines.get(i).matches("> .*")) {
      i++;
  }

  // cards in hand
  tompaProblem.hand = new ArrayList<Card>();
  // The hand block is parsed the same way as the unseen block.
  while (problemLines.get(i).matches("^> .*")) {
      if (problemLines.get(i).matches("^> =.*")) {
          String[] parts = problemLines.get(i).split(" ");
          char suit = parts[1].charAt(1);
          
          for (int j=0; j< parts[2].length(); j++) {
              Card c = Deck.getCardEnglishInitials(suit, parts[2].charAt(j));
              if (c != null) {
                  tompaProblem.hand.add(c);
              }
          }
      }
      i++;
  }
  
  String line;
  Matcher matcher;
  Pattern pattern;
  
  // lines with special meaning
  while (i < problemLines.size()) {
    line = problemLines.get(i);
    // Takes the first "=" plus two characters, for example "=Sx", giving the suit 'S' and the rank
    // 'x'. Any rank other than T, J, Q, K or A is replaced by J.
    if (line.matches("^> \\*\\*Trump:.*")) {
        pattern = Pattern.compile("(=..)");
        matcher = pattern.matcher(line);
        if (matcher.find()) {
        	String turnup = matcher.group();
        
        	char rank;
        	if (turnup.length() >= 3) {
            	rank = turnup.charAt(2);
        	}
        	else {
        		rank = 'J';
        	}

        	if (rank != 'T' && rank != 'J' && rank != 'Q' && rank != 'K' && rank != 'A') rank = 'J';
        	tompaProblem.turnup = Deck.getCardEnglishInitials(turnup.charAt(1), rank);
        }
        
    } 
    else if (line.matches("^> \\*\\*Stock:.*")) {
        // A digit marks the stock as present (-1) with that count. P0_CLOSED or P1_CLOSED, tested
        // afterwards, overrides this with 0 or 1, and P1 wins if both appear. With none of these,
        // deckstatus stays 2.
        pattern = Pattern.compile("(\\d)");
        matcher = pattern.matcher(line);
        if (matcher.find()) {
            tompaProblem.nrOnDeck = Integer.parseInt(matcher.group());
            tompaProblem.deckstatus = -1;
        }
        pattern = Pattern.compile("(P0_CLOSED)");
        matcher = pattern.matcher(line);
        if (matcher.find()) {
            tompaProblem.deckstatus = 0;
        }
        pattern = Pattern.compile("(P1_CLOSED)");
        matcher = pattern.matcher(line);
        if (matcher.find()) {
            tompaProblem.deckstatus = 1;
        }
    }
    else if (line.matches("^> \\*\\*Game points:.*")) {
        // The first digit is the opponent's, the second the player's: "Game points: 3 5" gives
        // oppGamePoints 3 and gamePoints 5.
        pattern = Pattern.compile("(\\d)");
        matcher = pattern.matcher(line);
        if (matcher.find()) {
            tompaProblem.oppGamePoints = Integer.parseInt(matcher.group());
        }
        if (matcher.find()) {
            tompaProblem.gamePoints = Integer.parseInt(matcher.group());
    	}
    }
    else if (line.matches("^> \\*\\*Trick points:.*")) {
        // Same order with numbers of up to two digits: "Trick points: 24 33" gives oppoints 24 and
        // points 33.
        pattern = Pattern.compile("(\\d{1,2})");
        matcher = pattern.matcher(line);
        if (matcher.find()) {
            tompaProblem.oppoints = Integer.parseInt(matcher.group());
        }
        if (matcher.find()) {
            tompaProblem.points = Integer.parseInt(matcher.group());
    	}
    }
    else if (line.matches("^L:.{5,}")) {
       	// Only the text between the first and second colon is parsed as the action.
       	String[] parts = line.split(":");
        tompaProblem.leadingAction = PlayersAction.fromEnglishCardString(parts[1]);
    }
    else if (line.matches("^KNOWN:.*")) {
    	// Known cards are removed from unseen, and a warning is printed when that removes nothing.
    	// Fewer than two characters after the colon yields an empty seen list.
    	String[] parts = line.split(":");
        if (parts.length >= 2 && parts[1].length() >= 2) {
        tompaProblem.seen = CardList.fromParsableEnglishCardString(line.split(":")[1]);
        if (!tompaProblem.unseen.removeAll(tompaProblem.seen)) {
        	System.out.println("WARNING: seen and unseen did not overlap!");
        }
        }
        else {
        	tompaProblem.seen = new ArrayList<Card>();
        }
    }
    else if (line.matches("^S:.{5,}")) {
       // Like "L:", only the text between the first and second colon is parsed.
       String[] parts = line.split(":");
       tompaProblem.solution = PlayersAction.fromEnglishCardString(parts[1]);
    }
    else if (line.matches("^C:.*")) {
       // The comment keeps only the text up to the next colon.
       String[] parts = line.split(":");
       if (parts.length > 1) {
       tompaProblem.comment = parts[1];
       }
    }
    i++;
  }
  
  // Leadership is decided after all lines are read, so the position of the "L:" line within the
  // block does not matter.
  if (tompaProblem.leadingAction.card() != null) {
      tompaProblem.leader = false;
  }
  return tompaProblem;
}

/**
 * returns a Situation style parsable string
 */
@Override
public String toString() {
  // Layout:
  // hand,points,0,points;oppoints,0,oppoints;unseen,seen;turnup,status,stock;I/U,I/U,leadingAction;gamePoints,oppGamePoints.
  // Missing card lists are written as "null".
  StringBuilder stringBuilder = new StringBuilder();
      
  if (hand != null) stringBuilder.append(CardList.parsableString(hand));
  else stringBuilder.append("null");
  
  stringBuilder.append("" + "," + points + "," + 0 + "," + points
                + ";" + oppoints + "," + 0 + "," + oppoints + ";");
  
  if (unseen != null) stringBuilder.append(CardList.parsableString(unseen));
  else stringBuilder.append("null");
  
  stringBuilder.append(",");
  if (seen != null) stringBuilder.append(CardList.parsableString(seen));
  else stringBuilder.append("null");
  
  stringBuilder.append(";" + turnup + ",");
  // Maps deckstatus -1, 0, 1 and 2 to the letters O, I, U and A.
  if (deckstatus == -1) stringBuilder.append("O");
  else if (deckstatus == 0) stringBuilder.append("I");
  else if (deckstatus == 1) stringBuilder.append("U");
  else if (deckstatus == 2) stringBuilder.append("A");

  stringBuilder.append("," + nrOnDeck + ";");
  // Both leader flags are written together from the single leader field.
  if (leader) stringBuilder.append("I,I,");
  else stringBuilder.append("U,U,");
  
  stringBuilder.append(leadingAction + ";");

  // The player's game points come before the opponent's, the reverse of the input line order.
  stringBuilder.append(gamePoints + "," + oppGamePoints);
  return stringBuilder.toString();
}

}
