package oblevo.schnapsen.util.bummerlstats;

import java.io.Serializable;

/**
 * Represents a current Bummerl state during a Bummerl game. Both players
 * must be the same throughout the game, because we need to model the total-payoff
 * sums throughout all dealt deals.
 *
 */
public class BummerlState implements Comparable<BummerlState>, Serializable {
    public static final long serialVersionUID = 1L;
    
    /**
     * Points each player still needs. After fromValues they are never negative, and 0 means that
     * player has won the Bummerl.
     */
    final int maxScore, minScore;
    
    private BummerlState(int maxScore, int minScore) {
        this.maxScore = maxScore;
        this.minScore = minScore;
    }

    /**
     * Generates a state from the remaining points of both players.
     * Negative values are clamped to 0.
     * 
     * @param maxScore The amount of points which remain to make justice
     *  for the player which received/gained the highest payoff (from 7 remaining
     *  points for Max, 6 for Max, 5 for Max and a Max winner).
     * @param minScore The amount of points which remain to make justice
     *  for the player which received/gained the lowest payoff (from 7 remaining
     *  points for Min, 6 for Min, 5 for Min and a Min winner).
     */
    public static BummerlState fromValues(int maxScore, int minScore) {
        // Clamping maps any overshoot to 0, so fromValues(-2, 5) and fromValues(0, 5) give the
        // same state [0, 5] and compare equal.
        return new BummerlState(Math.max(maxScore, 0), Math.max(minScore, 0));
    }

    /**
     * Creates a BummerlState from the max-payoff received and the current
     * Bummerl state.
     * 
     * @param maxPayoff Positive when Max gains the amount as points, negative when Min.
     * @param bummerlState The state before gaining the maxPayoff.
     */
    public static BummerlState derivedByPayoff(int maxPayoff, BummerlState bummerlState) {
        // If the deal value is positive Max has gained the deal value points of the remaining Max points.
        // Hence those points have to be subtracted from Max's current score-parameter.
        //
        // Otherwise Min gained the absolute deal value of the remaining Min points.
        // Since maxPayoff is not positive, adding it decreases Min's score-parameter.
        if (maxPayoff > 0) return BummerlState.fromValues(Math.max(bummerlState.maxScore-maxPayoff, 0),           bummerlState.minScore);
        // Reached only when maxPayoff <= 0, so a payoff of 0 leaves the state unchanged. Example:
        // [5, 4] with maxPayoff -3 gives [5, 1].
        return                    BummerlState.fromValues(              bummerlState.maxScore    , Math.max(bummerlState.minScore+maxPayoff, 0));
    }
    
    /**
     * Mirrors the state for the other player's view: [3, 6] becomes [6, 3].
     */
    public static BummerlState swappedState(BummerlState bummerlState) {
        return fromValues(bummerlState.minScore, bummerlState.maxScore);
    }
    
    /**
     * Reads lines of the form "label:max,min" and uses only the part after the single colon. A
     * second colon or a missing comma throws. Blanks around the numbers are not trimmed here, and
     * non-numeric scores throw NumberFormatException.
     */
    public static BummerlState fromReplayLogString(String logLine) {
    	String[] parts = logLine.split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Argument was no proper B-logline: " + logLine);
        }
        
        String numbers = parts[1];
        String[] numberparts = numbers.split(",");
        if (numberparts.length != 2) {
            throw new IllegalArgumentException("Argument was no proper B-logline: " + logLine);
        }

        int maxpoints = Integer.parseInt(numberparts[0]);
        int minpoints = Integer.parseInt(numberparts[1]);
        
        return BummerlState.fromValues(maxpoints, minpoints);
    }
    
    /**
     * A state is terminal as soon as either side has no points left; isMaxWin then tells which
     * side won.
     */
    public boolean isTerminal() {
        return maxScore <= 0 || minScore <= 0;
    }

    public boolean isScore(int maxScore, int minScore) {
        return this.maxScore == maxScore && this.minScore == minScore;
    }

    public boolean isMaxWin() {
        return maxScore <= 0;
    }
    
    /**
     * Inverse of fromFileString.
     */
    public String toFileString() {
        // Same text as toString, and fromFileString reads it back.
        return "["+maxScore+", "+minScore+"]";
    }
    
    /**
     * Static factory method for restoring BummerlState instances previously converted to Strings with toFileString();
     */
    public static BummerlState fromFileString(String s) {
        // Needs at least three characters: both brackets plus one inner character.
        if (s.length() < 3 || s.charAt(0) != '[' || s.charAt(s.length()-1) != ']') {
            throw new IllegalArgumentException("BummerlState has to be of the form [maxScore,minScore]!");
        }
        String[] parts = s.substring(1,s.length()-1).split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException("BummerlState has to be of the form [maxScore,minScore]!");
        }
        int maxScore;
        int minScore;
        try {
            // toFileString puts a blank after the comma
            maxScore = Integer.parseInt(parts[0].trim());
            minScore = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("BummerlState has to be of the form [maxScore,minScore]! NumberFormatException while reading scores: " + nfe.toString());
        }
        
        // Values are taken as read, without the clamping that fromValues applies.
        return new BummerlState(maxScore, minScore);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + maxScore;
        result = 31 * result + minScore;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BummerlState)) return false;
        BummerlState b = (BummerlState) o;
        return maxScore == b.maxScore && minScore == b.minScore;
    }
    
    @Override
    public String toString() {
        return "["+maxScore+", "+minScore+"]";
    }

    /**
     * maxScore + minScore is the sum of remaining points.
     * maxScore is the number of unaccounted points for Max, minScore the number of remaining points for Min.
     * 
     * A BummerlState which has more total sum will be ordered "higher" than a BummerlState with a lower sum.
     * When the sum is the same, the higher maxScore will yield higher order.
     * When the maxScore is the same, those states are equals.
     */
    @Override
    public int compareTo(BummerlState bummerlState) {
        // Orders by total first: [3, 4] (sum 7) is above [6, 0] (sum 6). Among equal sums, [5, 2]
        // is above [4, 3]. The result is ±2 for a sum difference and ±1 for a maxScore difference,
        // so callers should rely only on the sign. Equal sums with equal maxScore imply equal
        // minScore, so 0 agrees with equals.
        if (this.maxScore+this.minScore > bummerlState.maxScore+bummerlState.minScore) return 2;
        if (this.maxScore+this.minScore < bummerlState.maxScore+bummerlState.minScore) return -2;
        if (this.maxScore > bummerlState.maxScore) return 1;
        if (this.maxScore < bummerlState.maxScore) return -1;
        return 0;
    }
}
