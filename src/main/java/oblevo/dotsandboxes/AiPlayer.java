/*
 * Chooses a move for a computer player. When few enough moves remain, each free move goes to its
 * own Rater, all run concurrently, and the highest rated one wins. Earlier in the game a cheap
 * rule picks a scoring move if there is one, otherwise one with low neighbour counts. chooseMove
 * may rewrite the given game's turn and scores before either path runs.
 */
package oblevo.dotsandboxes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class AiPlayer implements Player {
    
    /**
     * Shared instance used by solitariestMove. It ranks neighbour-count pairs so that lower means
     * fewer occupied neighbours.
     */
    public static final NeighboursComparator NEIGHBOURS_COMPARATOR = new NeighboursComparator();

    private Rater.Style ratingStyle;
    /**
     * Threshold on remaining moves: with 10, a position with 8 moves left goes to the raters, and
     * one with 12 goes to randomNonClosingMove.
     */
    private int nrOfMovesToTreeRate;
    private boolean iAmRed;

    public AiPlayer(boolean iAmRed, Rater.Style ratingStyle, int nrOfMovesToTreeRate) {
        this.iAmRed = iAmRed;
        this.ratingStyle = ratingStyle;
        this.nrOfMovesToTreeRate = nrOfMovesToTreeRate;
    }

    @Override
    public Move chooseMove(DotsAndBoxes dotsAndBoxes) {
        // the raters always evaluate from red's point of view, so swap sides when playing blue
        if (!iAmRed) {
            // The swap is applied to the object passed in, so afterwards the caller sees red to
            // move and the two scores exchanged.
            dotsAndBoxes.setNextIsRed(true);
            int redScore = dotsAndBoxes.getRedScore();
            dotsAndBoxes.setRedScore(dotsAndBoxes.getBlueScore());
            dotsAndBoxes.setBlueScore(redScore);
        }
        if (dotsAndBoxes.nrOfMovesRemaining() <= nrOfMovesToTreeRate) {
            return bestRatedMultiCore(dotsAndBoxes);
        }
        else {
            return randomNonClosingMove(dotsAndBoxes);
        }
    }

    public Move bestRatedMultiCore(DotsAndBoxes dotsAndBoxes) {

        ArrayList<Rater> raters = new ArrayList<Rater>();

        for (Move move : dotsAndBoxes.freeMoves()) {
            Rater rater = new Rater(dotsAndBoxes, move);
            rater.setRatingStyle(ratingStyle);
            raters.add(rater);
            rater.start();
        }
        boolean done = false;
        // Polls every 10 ms until every rater reports done; an interrupt only cuts one sleep
        // short.
        while (!done) {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            }
            catch (InterruptedException e) {
                // no problem
            }
            done = true;
            for (Rater rater : raters) {
                if (!rater.isDone()) {
                    done = false;
                    break;
                }
            }

        }

        // Sorted descending purely for the printout. The result comes from Collections.max, which
        // throws if there were no free moves.
        Collections.sort(raters);
        Collections.reverse(raters);
        System.out.println(raters);
        return Collections.max(raters).getMove();
    }

    /**
     * Returns the free move ranked lowest by NEIGHBOURS_COMPARATOR. Only a strictly smaller value
     * replaces the current pick, so the earliest move wins ties; returns null when no moves are
     * free.
     */
    public Move solitariestMove(DotsAndBoxes dotsAndBoxes) {
        Move solitariestMove = null;
        int[] solitariestNeighbours = new int[2];
        for (Move move : dotsAndBoxes.freeMoves()) {
            if (solitariestMove == null) {
                solitariestMove = move;
                solitariestNeighbours = dotsAndBoxes.occupiedNeighbours(move);
            }
            else {
                int[] moveNeighbours = dotsAndBoxes.occupiedNeighbours(move);
                if (NEIGHBOURS_COMPARATOR.compare(moveNeighbours, solitariestNeighbours) < 0) {
                    solitariestMove = move;
                    solitariestNeighbours = moveNeighbours;
                }
            }

        }
        return solitariestMove;
    }

    public Move randomNonClosingMove(DotsAndBoxes dotsAndBoxes) {
        Move randomNonClosingMove = null;
        // check for a scoring move
        Move scoringMove = null;
        for (Move move : dotsAndBoxes.freeMoves()) {
            int[] moveNeighbours = dotsAndBoxes.occupiedNeighbours(move);
            // Only the first move in freeMoves order with both counts below 2 is kept.
            if ((randomNonClosingMove == null) && (moveNeighbours[0] < 2) && (moveNeighbours[1] < 2)) {
                randomNonClosingMove = move;
            }
            // A count of 3 on either side marks a scoring move, which takes precedence over
            // everything else.
            if ((scoringMove == null) && ((moveNeighbours[0] == 3) || (moveNeighbours[1] == 3))) {
                scoringMove = move;
            }
        }
        if (scoringMove != null) {
            return scoringMove;
        }
        else {
            // Falls back to the first free move, so null is returned only when none are free.
            if (randomNonClosingMove == null && !dotsAndBoxes.freeMoves().isEmpty()) {
                randomNonClosingMove = dotsAndBoxes.freeMoves().getFirst();
            }
            return randomNonClosingMove;
        }
    }
    
    /**
     * Orders pairs by their larger count, then by their sum. For example, {0,3} vs {2,2} gives 1
     * because 3 > 2, while {1,2} vs {2,0} ties at a max of 2 and returns 3 - 2 = 1.
     */
    public static class NeighboursComparator implements Comparator<int[]> {
        @Override
        public int compare(int[] move1Neighbours, int[] move2Neighbours) {
            int max1 = move1Neighbours[0];
            if (move1Neighbours[1] > max1) {
                max1 = move1Neighbours[1];
            }
            int max2 = move2Neighbours[0];
            if (move2Neighbours[1] > max2) {
                max2 = move2Neighbours[1];
            }
            if (max1 < max2) {
                return -1;
            }
            else if (max1 == max2) {
                return (move1Neighbours[0] + move1Neighbours[1]) - (move2Neighbours[0] + move2Neighbours[1]);
            }
            else {
                return 1;
            }
        }
    }
}
