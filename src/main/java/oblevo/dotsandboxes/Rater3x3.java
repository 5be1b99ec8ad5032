package oblevo.dotsandboxes;

/**
 * Runs rating-algorithm for given Move. When run as a thread this class allows
 * rating of several moves in parallel.
 */
public class Rater3x3 extends Thread {
    private DotsAndBoxes3x3 dotsAndBoxes3x3;
    
    /** The move that will be done to perform the corresponding rating. */
    private Move3x3 move3x3;
    private int rating;
    
    private Style ratingStyle;
    
    /** True iff ratingAlgorithm is done. */
    private volatile boolean done; // TODO: this should die!

    /**
     * Different rating styles available. 
     */
    public enum Style {
        RATING_WIN_OR_LOOSE,
        RATING_FOR_SCORE,
        RATING_UNPRUNED_MINIMAX
        // TODO: More such styles.
    }

    /**
     * Creates a new rater for the given move and state for a "Dots and Boxes"
     * game.
     * 
     * @param dotsAndBoxes3x3
     * @param move3x3
     */
    public Rater3x3(DotsAndBoxes3x3 dotsAndBoxes3x3, Move3x3 move3x3) {
        // Do a copy of the current DotsAndBoxes object as we can't run this eam-stuff in parallel on the same object.
        this.dotsAndBoxes3x3 = dotsAndBoxes3x3.derivedByMove(move3x3);
        
        this.move3x3 = move3x3;
        // -100 marks "not yet rated"; it lies outside every window passed to the searches below.
        this.rating  = -100;
        this.done = false;
        
        // Choose standard rating style.
        ratingStyle = Style.RATING_WIN_OR_LOOSE;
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
    public Move3x3 getMove3x3() {
        return move3x3;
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
        case RATING_FOR_SCORE:
            // The window is the current red-minus-blue score shifted by ±9, the box count of a 3x3
            // board. For example, red 2 and blue 1 give [-8, 10].
            rating = dotsAndBoxes3x3.alphabeta(-9 + dotsAndBoxes3x3.getRedScore() - dotsAndBoxes3x3.getBlueScore()
                                              , 9 - dotsAndBoxes3x3.getBlueScore() + dotsAndBoxes3x3.getRedScore()
                                              );
            break;
        case RATING_WIN_OR_LOOSE:
            // A -1..1 window only separates win, draw and loss.
            rating = dotsAndBoxes3x3.alphabetaWinOrLoose(-1, 1);
            break;
        case RATING_UNPRUNED_MINIMAX:
            rating = dotsAndBoxes3x3.minimax();
            break;
        }
        
        // Written last. Since done is volatile, reading true also makes rating visible.
        done = true;
    }
    
    /**
     * @return a string representation
     */
    public String toString() {
        return move3x3 + ": " + rating;
    }
}
