/*
 * Scores a match played as a series of bummerl. Each game's result goes into the current Bummerl.
 * When that bummerl has a winner, its result is recorded, the dealer alternates, one fewer bummerl
 * remains, and a fresh one starts. The points of every game are kept per player, both as won and
 * capped at what the player still needed in that bummerl. matchStatistics summarizes wins and
 * points with Agresti-Coull intervals, and whole matches can be saved to or loaded from a file by
 * serialization.
 */
package oblevo.schnapsen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import oblevo.math.misc.Stat;

/**
 * Match is over after specified number
 * of bummerl have been won or lost. 
 */
public class MatchForBummerl implements Match, Serializable{
    private static final long serialVersionUID = 1L;
    public static final DecimalFormat shortProp = new DecimalFormat("#0.00");

    /**
     * The number of bummerl still to be played; the match is finished once this is zero or less.
     */
    int b2play;
    /**
     * The dealer given to the next new bummerl; it alternates each time a bummerl ends.
     */
    int bdealer;
    private Bummerl abummerl;
    private ArrayList<Byte> bummerl; // Bummerl won (+) or lost (-) and how many points
    private ArrayList<ArrayList<Byte>> pointsScored; // Who scored what
    private ArrayList<ArrayList<Byte>> pointsScoredInBummerl; // Who scored what and was not too large


    public MatchForBummerl(int nrOfBummerl){
        b2play = nrOfBummerl;
        bdealer = 0;
        abummerl = new Bummerl(bdealer);
        bummerl = new ArrayList<Byte>();
 	pointsScored = new ArrayList<ArrayList<Byte>>(2);
 	pointsScored.add(new ArrayList<Byte>());
 	pointsScored.add(new ArrayList<Byte>()); 
 	pointsScoredInBummerl = new ArrayList<ArrayList<Byte>>(2);
 	pointsScoredInBummerl.add(new ArrayList<Byte>());
 	pointsScoredInBummerl.add(new ArrayList<Byte>()); 
    }

    public void addBummerl2Play(int b){
        b2play += b;
    }

    /**
     * Set the dealer.
     */
    public void setDealer(int dealer){
	// Sets the dealer of the current bummerl and also the starting point from which later bummerl
	// alternate.
	bdealer = dealer;
        abummerl.setDealer(dealer);
    }
    
    /**
     * Get the dealer.
     */
    public int dealer(){
	return abummerl.getDealer();
    }

    /**
     * Return how many points player needs to win.
     */
    public byte playerNeeds(int player){
        return (byte) abummerl.getScore(player);
    }

    public void addPoints(byte pointsWonByP0){
        // A negative value means player 1 won -pointsWonByP0. Zero is recorded as 0 points for
        // player 0.
        if(pointsWonByP0<0){
            pointsScored.get(1).add(new Byte((byte) (-pointsWonByP0)));
            // The cap is read before writeScore: if player 1 needs 2 and wins 3, 3 is stored in
            // full and 2 within the bummerl.
            pointsScoredInBummerl.get(1).add(new Byte((byte) 
                                                      Math.min((-pointsWonByP0), abummerl.getScore(1))));
        }
        else{
            pointsScored.get(0).add(new Byte(pointsWonByP0));
            pointsScoredInBummerl.get(0).add(new Byte((byte) 
                                                      Math.min(pointsWonByP0, abummerl.getScore(0))));
        }

        abummerl.writeScore(pointsWonByP0);
        if(abummerl.winner() != Bummerl.NO_WINNER){
            if(abummerl.winner() == Bummerl.WINNER_IS_0){
                // The sign records the winner: positive is the loser's score when player 0 wins,
                // and negative is player 0's score when player 1 wins.
                bummerl.add(new Byte((byte) abummerl.getScore(1)));
            }
            else if(abummerl.winner() == Bummerl.WINNER_IS_1){
                bummerl.add(new Byte((byte) -abummerl.getScore(0)));
            }
            bdealer = (bdealer + 1) % 2;
            b2play--;
            abummerl = new Bummerl(bdealer);
        }
    }

    public boolean finished(){
	return b2play <= 0;
    }

    public int[] bummerlWon(){
        // Position 0 is number of bummerl player 0 won
        int[] ret = new int[2];
        ret[0] = 0;
        ret[1] = 0;
        for(Byte b: bummerl){
            // Positive entries count for player 0; zero or negative entries count for player 1.
            if(b.byteValue() > 0){
                ret[0]++;
            }
            else{
                ret[1]++;
            }
        } 
        return ret;
    }

    public int pointsScored(int player){
        int ret = 0;
        for(Byte b: pointsScored.get(player)){
            // The sum is kept in an int, so totals past the byte range still add up correctly.
            ret += (int) b.byteValue();
        } 
        return ret;
    }

    public int pointsScoredInBummerl(int player){
        int ret = 0;
        for(Byte b: pointsScoredInBummerl.get(player)){
            ret += (int) b.byteValue();
        } 
        return ret;
    }

    public String matchStatistics(){
        StringBuilder ret = new StringBuilder();
        int[] b = bummerlWon();
        // Player 0's share of bummerl won is given a 95% two-sided interval, and the share of raw
        // points (not the capped ones) a 98% interval. All three values of each are printed to two
        // decimals.
        double[] bac95 = Stat.agrestiCoullTriple(b[0],
                                                 b[0]+b[1],
                                                 Stat.Type.TWO_SIDED_0_95);

        int[] p = new int[2];
        p[0] = pointsScored(0);
        p[1] = pointsScored(1);
        double[] pac98 = Stat.agrestiCoullTriple(p[0],
                                                 p[0]+p[1],
                                                 Stat.Type.TWO_SIDED_0_98);
        // Output looks like "BML: [s0|s1] (w0|w1), AC95: (a,b,c), PTS (total): (p0|p1), AC98:
        // (a,b,c)", where s is the current bummerl's score and w counts the bummerl won.
        ret.append("BML: [" + 
                   abummerl.getScore(0) + 
                   "|" + 
                   abummerl.getScore(1) + 
                   "] (" +
                   b[0] + 
                   "|" + 
                   b[1] + 
                   "), AC95: (" +
                   shortProp.format(bac95[0]) + 
                   "," +
                   shortProp.format(bac95[1]) + 
                   "," +
                   shortProp.format(bac95[2]) + 
                   "), ");
        ret.append("PTS (total): (" +
                   p[0] + 
                   "|" + 
                   p[1] + 
                   "), AC98: (" +
                   shortProp.format(pac98[0]) + 
                   "," +
                   shortProp.format(pac98[1]) + 
                   "," +
                   shortProp.format(pac98[2]) +
                   ")");
        return ret.toString();
    }

    public static MatchForBummerl readFromFile(String file) 
	throws IOException, ClassNotFoundException{
	// Exceptions propagate to the caller; the file is closed in every case.
	FileInputStream fis = new FileInputStream(file); // throws IOException
	try{
	    ObjectInputStream ois = new ObjectInputStream(fis); // throws IOException
	    MatchForBummerl ret = (MatchForBummerl) ois.readObject(); // throws IOException, ClassNotFoundException
	    ois.close(); // throws IOException
	    return ret;
	}
	finally{
	    fis.close();
	}
    }
    
    /**
     * Exceptions reach the caller, and the file stream is closed in finally even when writing
     * fails.
     */
    public static void writeToFile(MatchForBummerl mfb, String file) throws IOException{
	FileOutputStream fos = new FileOutputStream(file);
	try{
	    ObjectOutputStream oos = new ObjectOutputStream(fos);
	    oos.writeObject(mfb);
	    oos.close();
	}
	finally{
	    fos.close();
	}
    }
    
}
