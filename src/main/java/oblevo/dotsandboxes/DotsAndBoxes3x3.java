/*
 * Models a dots-and-boxes game on a 3x3 grid of boxes and searches its game tree. The board is two
 * boolean edge arrays plus both scores and whose turn it is. move sets an edge, credits any boxes
 * it closes, and passes the turn only when it closed none. The search methods never change the
 * board they run on: derivedByMove plays each move on a copy, and they recurse until every edge is
 * set. alphabetaWinOrLoose tries moves in the fixed order of MOVE_3_X_3_ARRAY, through a
 * per-instance iterator that initIterator resets and nextMove advances.
 */
package oblevo.dotsandboxes;

import static oblevo.dotsandboxes.Move3x3.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DotsAndBoxes3x3 {

    /**
     * Fixed order of the 24 edges (12 horizontal, 12 vertical) in which alphabetaWinOrLoose tries
     * moves.
     */
    public static final Move3x3[] MOVE_3_X_3_ARRAY = {
    	H11, 
    	V12, H21, V11, V01, V02, H12, H22, V22, V21, H20, 
    	H10, H00, H01, H02, V03, V13, V23, H32, H31, H30,
    	V20, V10, V00
    };
    
    /**
     * Arrays.asList gives a fixed-size view backed by the array, so iterating it follows the array
     * order.
     */
    public static final List<Move3x3> MOVE_3_X_3_LIST = Arrays.asList(MOVE_3_X_3_ARRAY);
    
    /**
     * Indexed [row][column], with 4 rows of 3 edges; row r lies above box row r, and row 3 is the
     * bottom border.
     */
    private final boolean[][] horizontal;
    /**
     * Indexed [row][column], with 3 rows of 4 edges; column c lies left of box column c, and
     * column 3 is the right border.
     */
    private final boolean[][] vertical;
    private int redScore;
    private int blueScore;
    private boolean nextIsRed;

    /**
     * Null until initMovesList runs; the constructors and copy reset it.
     */
    private ArrayList<Move3x3> presortedMove3x3s;
    /**
     * Null until initMovesList or initIterator sets it, so nextMove needs one of them to be called
     * first.
     */
    private Iterator<Move3x3> presortedMovesIterator;

    public DotsAndBoxes3x3(boolean firstIsRed) {
        this.horizontal = new boolean[4][3];
        this.vertical = new boolean[3][4];
        this.redScore = 0;
        this.blueScore = 0;
        this.nextIsRed = firstIsRed;

        this.presortedMove3x3s = null;
        this.presortedMovesIterator = null;
    }

    /**
     * Uses the given arrays as they are; copy passes freshly filled ones.
     */
    private DotsAndBoxes3x3(boolean[][] horizontal, boolean[][] vertical, int redScore, int blueScore,
            boolean nextIsRed) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.redScore = redScore;
        this.blueScore = blueScore;
        this.nextIsRed = nextIsRed;
        this.presortedMove3x3s = null;
        this.presortedMovesIterator = null;
    }

    /**
     * The edge arrays are copied element by element, so moves on the copy leave this board
     * unchanged; iterator state is not carried over.
     */
    public DotsAndBoxes3x3 copy() {
        final boolean horizontalCopy[][] = new boolean[4][3];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 3; j++)
                horizontalCopy[i][j] = this.horizontal[i][j];

        final boolean verticalCopy[][] = new boolean[3][4];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                verticalCopy[i][j] = this.vertical[i][j];

        return new DotsAndBoxes3x3(horizontalCopy, verticalCopy, redScore, blueScore, nextIsRed);
    }

    public int getRedScore() {
        return redScore;
    }

    public int getBlueScore() {
        return blueScore;
    }

    public void setRedScore(int redScore) {
        this.redScore = redScore;
    }

    public void setBlueScore(int blueScore) {
        this.blueScore = blueScore;
    }

    public void setNextIsRed(boolean nextIsRed) {
        this.nextIsRed = nextIsRed;
    }

    /**
     * 
     * @param move3x3
     * @return true, wenn Zug ok war, false, wenn Kante schon belegt
     */
    public boolean move(Move3x3 move3x3) {
        int cs;
        if (nextIsRed) {
            // setValue returns false for an edge already set, and then scores and turn stay
            // unchanged.
            if (setValue(move3x3)) {
				// Closing a box keeps the turn with the same player; one edge can close two boxes
				// at once, adding 2.
				if ((cs = closedSquares(move3x3)) > 0)
				    redScore += cs;
				else
				    nextIsRed = !nextIsRed;
                return true;
            }
        } else {
            if (setValue(move3x3)) {
                if ((cs = closedSquares(move3x3)) > 0)
                    blueScore += cs;
                else
                    nextIsRed = !nextIsRed;
                return true;
			}
        }
        return false;
    }

    /**
     * Only marks the edge; it neither scores nor changes the turn.
     */
    public boolean setValue(Move3x3 move3x3) {
        if (move3x3.horizontal) {
            if (!horizontal[move3x3.row][move3x3.column]) {
                horizontal[move3x3.row][move3x3.column] = true;
                return true;
            } else
                return false; // move not allowed, was set already
        } else {
            if (!vertical[move3x3.row][move3x3.column]) {
                vertical[move3x3.row][move3x3.column] = true;
                return true;
            } else
                return false;
        }
    }

    public boolean isSet(Move3x3 move3x3) {
        if (move3x3.horizontal)
            return horizontal[move3x3.row][move3x3.column];
        else
            return vertical[move3x3.row][move3x3.column];
    }

    public boolean horizontalIsSet(int row, int column) {
        return horizontal[row][column];
    }

    public boolean verticalIsSet(int row, int column) {
        return vertical[row][column];
    }

    /**
     * Counts the boxes on either side of the edge whose other three sides are set; the edge itself
     * is not tested, so move calls this after setValue. For a horizontal edge at row 1, column 0,
     * the box above needs horizontal[0][0], vertical[0][0] and vertical[0][1]. The box below needs
     * horizontal[2][0], vertical[1][0] and vertical[1][1]. The row and column bounds keep border
     * edges from looking off the board. The result is 0, 1 or 2.
     */
    public int closedSquares(Move3x3 move3x3) {
        int ret = 0;

        if (move3x3.horizontal && (move3x3.row > 0) && horizontalIsSet(move3x3.row - 1, move3x3.column)
                && verticalIsSet(move3x3.row - 1, move3x3.column)
                && verticalIsSet(move3x3.row - 1, move3x3.column + 1))
            ret++;
        if (move3x3.horizontal && (move3x3.row < 3) && horizontalIsSet(move3x3.row + 1, move3x3.column)
                && verticalIsSet(move3x3.row, move3x3.column) && verticalIsSet(move3x3.row, move3x3.column + 1))
            ret++;
        if (!move3x3.horizontal && (move3x3.column > 0) && verticalIsSet(move3x3.row, move3x3.column - 1)
                && horizontalIsSet(move3x3.row, move3x3.column - 1)
                && horizontalIsSet(move3x3.row + 1, move3x3.column - 1))
            ret++;
        if (!move3x3.horizontal && (move3x3.column < 3) && verticalIsSet(move3x3.row, move3x3.column + 1)
                && horizontalIsSet(move3x3.row, move3x3.column) && horizontalIsSet(move3x3.row + 1, move3x3.column))
            ret++;

        return ret;
    }

    /**
     * The game ends only when every one of the 24 edges is set.
     */
    public boolean terminated() {
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 3; j++)
                if (horizontal[i][j] == false)
                    return false;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                if (vertical[i][j] == false)
                    return false;
        return true;
    }

    /**
     * Order follows Move3x3.values(), not MOVE_3_X_3_ARRAY.
     */
    public ArrayList<Move3x3> freeMoves() {
        ArrayList<Move3x3> freeMove3x3s = new ArrayList<Move3x3>();
        for (Move3x3 m : Move3x3.values())
            if (!isSet(m))
                freeMove3x3s.add(m);
        return freeMove3x3s;
    }
    
    /**
     * Snapshot of the edges free right now; later moves do not update the list, but nextMove still
     * skips edges set since.
     */
    public void initMovesList() {
    	presortedMove3x3s = new ArrayList<Move3x3>();
    	for (Move3x3 m : Move3x3.values()) {
			if (!isSet(m)) {
				presortedMove3x3s.add(m);
			}
		}
    	presortedMovesIterator = presortedMove3x3s.iterator();
    }

    public void initIterator() {
    	presortedMovesIterator = MOVE_3_X_3_LIST.iterator();
    }

    /**
     * Consumes the shared iterator, skipping set edges, and returns null once it is exhausted;
     * later calls carry on from where the last one stopped.
     */
    public Move3x3 nextMove() {
    	while (presortedMovesIterator.hasNext()) {
    		final Move3x3 move3x3 = presortedMovesIterator.next();
    		if(!isSet(move3x3)) {
    			return move3x3;
    		}
    	}
    	return null;
    }

    /**
     * Callers pass free edges; the copy gets the move's scoring and turn change.
     */
    public DotsAndBoxes3x3 derivedByMove(Move3x3 move3x3) {
        DotsAndBoxes3x3 derived = this.copy();
        derived.move(move3x3);
        return derived;
    }

    /**
     * Exhaustive search giving red minus blue under best play. Red takes the maximum and blue the
     * minimum. A board that is not terminated has a free edge, so values is never empty.
     */
    public int minimax() {
        if (terminated())
            return redScore - blueScore;

        List<Integer> values = new ArrayList<Integer>();
        for (Move3x3 m : freeMoves()) {
            values.add(derivedByMove(m).minimax());
        }

        if (nextIsRed)
            return Collections.max(values);
        else
            return Collections.min(values);
    }

    /**
     * The value is red minus blue, clamped to the window. A box-closing move leaves nextIsRed
     * unchanged in the child, so the same player keeps maximizing or minimizing there.
     */
    public int alphabeta(int alpha, int beta) {
        if (terminated()) {
            return redScore - blueScore;
        }
        if (nextIsRed) {
            for (Move3x3 move3x3: freeMoves()) {
                alpha = Math.max(alpha, derivedByMove(move3x3).alphabeta(alpha, beta));
                if (beta <= alpha)
                    break; // (* β cut-off *)
            }
            return alpha;
        } else {
            for (Move3x3 move3x3: freeMoves()) {
                beta = Math.min(beta, derivedByMove(move3x3).alphabeta(alpha, beta));
                if (beta <= alpha)
                    break; // (* α cut-off *)
            }
            return beta;
        }
    }

    /**
     * Like alphabeta, but a finished game scores +1 when red leads and -1 otherwise, a tie
     * included.
     */
    public int alphabetaWinOrLoose(int alpha, int beta) {
        if (terminated()) {
		    return redScore - blueScore > 0 ? +1 : -1;
        }
        if (nextIsRed) {
        	Move3x3 move3x3;
        	// Resets only this instance's iterator; each derived board has its own, so the
        	// recursion below does not disturb this loop.
        	initIterator();
			while ((move3x3 = nextMove()) != null) {
                alpha = Math.max(alpha, derivedByMove(move3x3).alphabetaWinOrLoose(alpha, beta));
                if (beta <= alpha)
                    break; // (* β cut-off *)
            }
            return alpha;
        } else {
        	Move3x3 move3x3;
        	initIterator();
            while ((move3x3 = nextMove()) != null) {
                beta = Math.min(beta, derivedByMove(move3x3).alphabetaWinOrLoose(alpha, beta));
                if (beta <= alpha)
                    break; // (* α cut-off *)
            }
            return beta;
        }
    }
    
    /**
     * gamma gives the mover's sign for the score. With red moving and gamma 1, an end of red 5 and
     * blue 4 returns 1. When the child keeps the same mover, it is searched with the same window
     * and sign. Otherwise it gets the negated, swapped window and negated gamma, and its result is
     * negated.
     */
    public int negamax(int alpha, int beta, int gamma) {
    	if (terminated())
    		return gamma * (redScore - blueScore); // (* Ertrag, der aktuellen Situation aus Sicht des Spielers *)
    	for (Move3x3 m : freeMoves()) {
    		DotsAndBoxes3x3 d = derivedByMove(m);
    		int val = d.nextIsRed == nextIsRed ? d.negamax(alpha, beta, gamma) : -d.negamax(-beta, -alpha, -gamma);
    		if (val >= beta)
    			return val; // (* Beta cut-off *)
    		if (val >= alpha)
    			alpha = val; // {Neues Alpha}
    	}
    	return alpha;
    }

    @Override
    public String toString() {
        // Each of the three box rows prints an edge line of '+' and '-' and then a line of '|'
        // marks. The bottom border and a score line follow.
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < 3; j++) {
            sb.append('+');
            for (int i = 0; i < 3; i++) {
                if (horizontal[j][i])
                    sb.append('-');
                else
                    sb.append(' ');
                sb.append('+');
            }
            sb.append('\n');
            for (int i = 0; i < 4; i++) {
                if (vertical[j][i])
                    sb.append('|');
                else
                    sb.append(' ');
                sb.append(' ');
            }
            sb.append('\n');
        }
        sb.append('+');
        for (int i = 0; i < 3; i++) {
            if (horizontal[3][i])
                sb.append('-');
            else
                sb.append(' ');
            sb.append('+');
        }
        sb.append('\n');
        sb.append("redScore: " + redScore + ", blueScore: " + blueScore + ", nextIsRed: " + nextIsRed);
        return sb.toString();
    }
}
