package oblevo.dotsandboxes;

/**
 * Runs rating-algorithm for given Move. When run as a thread this class allows
 * rating of several moves in parallel.
 */
public class Rater extends Thread implements Comparable<Rater> {
    /**
     * A private copy with the move already applied, so raters on different threads never share
     * state.
     */
    private DotsAndBoxes dotsAndBoxes;
    
    /** The move that will be done to perform the corresponding rating. */
    private Move move;
    /**
     * Null until run completes; its concrete type depends on the chosen style.
     */
    private Comparable rating;
    
    private Style ratingStyle;
    
    /** True iff ratingAlgorithm is done. */
    private volatile boolean done;

    /**
     * Different rating styles available. 
     */
    public enum Style {
        RATING_ALPHABETA_WIN_OR_LOOSE,
        RATING_MINIMAX_WIN_OR_LOOSE,
        RATING_ERRORALLOWING_MINIMAX_WIN_OR_LOOSE,
        RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE,
        RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING,
        RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING_LIMITED_DEPTH,
        RATING_ALPHABETA_MAX_POINTS
        // TODO: More such styles.
    }

    /**
     * Creates a new rater for the given move and state for a "Dots and Boxes"
     * game.
     * 
     * @param dotsAndBoxes
     * @param move
     */
    public Rater(DotsAndBoxes dotsAndBoxes, Move move) {
        // Do a copy of the current DotsAndBoxes object as we can't run this eam-stuff in parallel on the same object.
        this.dotsAndBoxes = dotsAndBoxes.derivedByMove(move);
        
        // The unapplied move is kept for getMove and toString; the stored state already includes
        // it.
        this.move = move;
        
        rating = null;
        done = false;
        
        // Choose standard rating style.
        ratingStyle = Style.RATING_ALPHABETA_WIN_OR_LOOSE;
    }

    /**
     * Sets the algorithm being used for rating.
     * 
     * @param style
     */
    public void setRatingStyle(Style style) {
        // run reads the style once, so set it before start().
        ratingStyle = style;
    }
    
    /**
     * @return the move being rated by this object
     */
    public Move getMove() {
        return move;
    }
    
    /**
     * @return true if rating is already done.
     */
    public boolean isDone() {
        return done;
    }
    
    /**
     * Runs rating-algorithm and stores whether win or loose is certain.
     */
    public void run() {
        switch(ratingStyle) {
        case RATING_ALPHABETA_WIN_OR_LOOSE:
            rating = dotsAndBoxes.alphabetaWinOrLoose(-1, 1);
            break;
        case RATING_MINIMAX_WIN_OR_LOOSE:
            rating = dotsAndBoxes.minimaxWinOrLose();
            break;
        case RATING_ERRORALLOWING_MINIMAX_WIN_OR_LOOSE:
            rating = dotsAndBoxes.errorAllowingMinimaxWinOrLoose();
            break;
        case RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE:
            // The window spans the full payoff range. The side to move comes from the state after
            // the move.
            rating = dotsAndBoxes.errorAllowingAlphaBetaWinOrLoose(SingleEamValue.MIN_VALUE, SingleEamValue.MAX_VALUE, dotsAndBoxes.nextIsRed());
            break;
        case RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING:
            rating = dotsAndBoxes.errorAllowingAlphaBetaWinOrLooseNoFreqPruning(SingleEamValue.MINUS_ONE, SingleEamValue.ONE);
            break;
        case RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING_LIMITED_DEPTH:
            // The search is cut off at depth 6.
            rating = dotsAndBoxes.errorAllowingAlphaBetaWinOrLooseNoFreqPruningLimitedDepth(SingleEamValue.MINUS_ONE, SingleEamValue.ONE, 6);
            break;
        case RATING_ALPHABETA_MAX_POINTS:
            rating = dotsAndBoxes.alphabetaMaxPoints(-1000, 1000);
            break;
        }
        
        // Written last. Since done is volatile, a thread that reads true also sees the rating.
        done = true;
    }
    
    /**
     * @return a string representation
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(move);
        sb.append(':');
        sb.append(rating);
        
        return sb.toString();
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof Rater)) {
            return false;
        }
        
        Rater rater = (Rater) o;
        
        // Moves and ratings are compared by reference, not with equals.
        return (move == rater.move && ratingStyle == rater.ratingStyle && rating == rater.rating);
    }

    @Override
    public int compareTo(Rater rater) {
        // Throws NullPointerException while this rating is still null, so compare only finished
        // raters.
        return rating.compareTo(rater.rating);
    }
}
