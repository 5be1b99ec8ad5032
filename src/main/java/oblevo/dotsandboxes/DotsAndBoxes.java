package oblevo.dotsandboxes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// An instance of this class represents a game of DotsAndBoxes (and the associated min-max-like tree of possible continuations).
public class DotsAndBoxes {

    // Dimensions of the grid of boxes used; more dots are actually used, though
    // o o o o

    // o o o o

    // o o o o

    // o o o o (in that case, the dimensions are 3, 3)
    private static int ROWS = 3;
    /**
     * ROWS and COLUMNS are static and read on every call by copy, occupiedNeighbours,
     * createMovesList and toString, so they must match the array sizes of every game still in use.
     */
    private static int COLUMNS = 3;

    // The number of points you need to win
    private static int POINTS_TO_WIN = pointsToWin(ROWS * COLUMNS);

    // stores values set by setValue(Move). true if line is occupied.
    private final boolean[][] horizontal;
    private final boolean[][] vertical;

    // The score of each player.
    private int redScore;
    private int blueScore;

    // true if red makes the next move, false if blue does.
    private boolean nextIsRed;

    // Used for performance improvement.
    // Initially, contains all legal moves in a certain order, them being removed one by one and reinserted as appropriate when move is called.
    private LinkedList<Move> presortedMoves;

    // Create a new (empty) DotsAndBoxes game;
    public DotsAndBoxes(boolean firstIsRed) {
        horizontal = new boolean[ROWS + 1][COLUMNS];
        vertical = new boolean[ROWS][COLUMNS + 1];
        redScore = 0;
        blueScore = 0;
        nextIsRed = firstIsRed;
        createMovesList();
    }

    // Creates a game from the given state, used by copy().
    private DotsAndBoxes(boolean[][] h, boolean[][] v, int redScore, int blueScore, boolean nextIsRed, LinkedList<Move> presortedMoves) {
        this.horizontal = h;
        this.vertical = v;
        this.redScore = redScore;
        this.blueScore = blueScore;
        this.nextIsRed = nextIsRed;
        this.presortedMoves = presortedMoves;
    }

    // returns a copy of this (used in the recursive minimax algorithms)
    public DotsAndBoxes copy() {
        boolean[][] h = new boolean[ROWS + 1][COLUMNS];
        for (int i = 0; i < ROWS + 1; i++) for (int j = 0; j < COLUMNS; j++)
            h[i][j] = horizontal[i][j];
        boolean[][] v = new boolean[ROWS][COLUMNS + 1];
        for (int i = 0; i < ROWS; i++) for (int j = 0; j < COLUMNS + 1; j++)
            v[i][j] = vertical[i][j];
        @SuppressWarnings("unchecked")
        LinkedList<Move> p = (LinkedList<Move>) presortedMoves.clone(); // we suppress this warning because we expect clone to return the correct type here
        return new DotsAndBoxes(h, v, redScore, blueScore, nextIsRed, p);
    }

    // Builds the initial move order: all moves are shuffled, with the moves near the center of the board ("early moves") placed at the end.
    public void createMovesList() {
        presortedMoves = new LinkedList<>();

        // the "early moves"
        LinkedList<Move> earlyMoves = new LinkedList<>();
        for (int i = 0; i < ROWS + 1; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                // With 3 by 3 boxes this selects horizontal lines in rows 1 to 2 and columns 1 to
                // 2, and the vertical test selects rows 1 to 2 and columns 1 to 2. That makes 8 of
                // the 24 lines.
                if (i <= (ROWS + 2) / 2 && i >= ROWS / 2 && j <= (COLUMNS + 1) / 2 && j >= (COLUMNS - 1) / 2) earlyMoves.add(new Move(true, i, j));
                else presortedMoves.add(new Move(true, i, j));
            }
        }
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS + 1; j++) {
                if (i <= (ROWS + 1) / 2 && i >= (ROWS - 1) / 2 && j <= (COLUMNS + 2) / 2 && j >= COLUMNS / 2) earlyMoves.add(new Move(false, i, j));
                else presortedMoves.add(new Move(false, i, j));
            }
        }

        // Shuffling makes the search order, and so the search time, differ from game to game. The
        // order only affects which branches are cut, not the values of the plain searches.
        Collections.shuffle(presortedMoves);

        Collections.shuffle(earlyMoves);

        presortedMoves.addAll(earlyMoves);
    }

    // Sets the dimensions of the grid of boxes used by games created afterwards, and updates the points needed to win.
    public static void setDimensions(int rows, int columns) {
        ROWS = rows;
        COLUMNS = columns;
        POINTS_TO_WIN = pointsToWin(ROWS * COLUMNS);
    }

    // Returns the number of points needed to win with the given number of boxes, i.e. more than half of them.
    public static int pointsToWin(int nrOfBoxes) {
        // Yields nrOfBoxes / 2 + 1: 9 boxes need 5 and 4 boxes need 3, so a 2 to 2 tie reaches
        // neither. 0 boxes gives 1.
        int ptw = 1;
        while (ptw <= nrOfBoxes / 2) ptw++;
        return ptw;
    }

    // Returns a copy of the list of the moves that remain in this game.
    public LinkedList<Move> freeMoves() {
        @SuppressWarnings("unchecked")
        LinkedList<Move> copy = (LinkedList<Move>) presortedMoves.clone(); // we suppress this warning because we expect clone to return the correct type here
        return copy;
    }

    // Returns a move from the grid of moves with the given parameters. If it could be found, returns it. If it couldn't (that move has already been played or doesn't exist), returns null.
    public Move getMove(boolean horizontal, int row, int column) {
        // Returns the instance stored in the list rather than a new Move, so the result can be
        // passed to move(), which matches by identity.
        for (Move m : presortedMoves) {
            if (m.equals(new Move(horizontal, row, column))) return m;
        }
        return null;
    }

    // return the number of moves (if the game is over, this is equal to 0) that remain
    public int nrOfMovesRemaining() {
        return presortedMoves.size();
    }

    // return scores
    public int getRedScore() {
        return redScore;
    }

    public int getBlueScore() {
        return blueScore;
    }

    // set scores
    public void setRedScore(int redScore) {
        this.redScore = redScore;
    }

    public void setBlueScore(int blueScore) {
        this.blueScore = blueScore;
    }

    // Set whether red makes the next move.
    public void setNextIsRed(boolean nextIsRed) {
        this.nextIsRed = nextIsRed;
    }

    // True if the next turn is Red's turn.
    public boolean nextIsRed() {
        return nextIsRed;
    }

    // Plays the given move. The move is not checked for validity, so it needs to be one of the remaining moves.
    public void move(Move m) {

        //Swap turn after a move is made, use occupiedNeighbours to determine how many points made
        int[] occupiedNeighbours = occupiedNeighbours(m);
        setValue(m);
        if (occupiedNeighbours[0] == 3 || occupiedNeighbours[1] == 3) {
            if (nextIsRed) {
                if (occupiedNeighbours[0] == 3) redScore++;
                if (occupiedNeighbours[1] == 3) redScore++;
            } else {
                if (occupiedNeighbours[0] == 3) blueScore++;
                if (occupiedNeighbours[1] == 3) blueScore++;
            }
        } else {
            // The turn only passes when no box was closed; closing one or two boxes gives the same
            // player another move.
            nextIsRed = !nextIsRed;
        }

        // The code below moves the moves that close off squares to the beginning of the move order list, and those that leave a square with three lines to the end.
        Iterator<Move> it = presortedMoves.iterator();
        Move bestMove1 = null;
        Move bestMove2 = null;
        Move okMove1 = null;
        Move okMove2 = null;
        while (it.hasNext()) {
            Move move2 = it.next();
            // Identity, not equals, decides which entry is removed, so m must be the very Move
            // object held in this list. The clone in copy() is shallow and shares these objects,
            // so moves taken from a parent's list also work on its copies. Passing an equal but
            // separate Move removes nothing, and the game never reaches terminated().
            if (move2 == m) it.remove();
            else if (bestMove1 == null && occupiedNeighbours[0] == 2) {
                if (m.horizontal && m.inSquareAbove(move2)) {
                    it.remove();
                    bestMove1 = move2;
                } else if (!m.horizontal && m.inSquareLeft(move2)) {
                    it.remove();
                    bestMove1 = move2;
                }
            } else if (bestMove2 == null && occupiedNeighbours[1] == 2) {
                if (m.horizontal && m.inSquareBelow(move2)) {
                    it.remove();
                    bestMove2 = move2;
                } else if (!m.horizontal && m.inSquareRight(move2)) {
                    it.remove();
                    bestMove2 = move2;
                }
            } else if (okMove1 == null && occupiedNeighbours[0] == 1) {
                if (m.horizontal && m.inSquareAbove(move2)) {
                    it.remove();
                    okMove1 = move2;
                } else if (!m.horizontal && m.inSquareLeft(move2)) {
                    it.remove();
                    okMove1 = move2;
                }
            } else if (okMove2 == null && occupiedNeighbours[1] == 1) {
                if (m.horizontal && m.inSquareBelow(move2)) {
                    it.remove();
                    okMove2 = move2;
                } else if (!m.horizontal && m.inSquareRight(move2)) {
                    it.remove();
                    okMove2 = move2;
                }
            }
        }
        if (okMove1 != null) presortedMoves.add(okMove1);
        if (okMove2 != null) presortedMoves.add(okMove2);
        if (bestMove1 != null) presortedMoves.add(0, bestMove1);
        // Added after bestMove1, so bestMove2 ends up at index 0 and is tried first.
        if (bestMove2 != null) presortedMoves.add(0, bestMove2);

    }

    // Marks the line of the given move as occupied.
    public void setValue(Move m) {
        if (m.horizontal) horizontal[m.row][m.column] = true;
        else vertical[m.row][m.column] = true;
    }


    // method for checking board repeatedly - used in move
    // takes a move and returns how many lines are drawn around the boxes next to the line
    public int[] occupiedNeighbours(Move m) {
        /*
        This method acts on the current positioning of the lines, so it needs to be executed BEFORE the line you're adding is added to the array.
        Output: an int[] whose positions 0 and 1 contain the number of occupied neighbours of m, where 0 contains the number from the upper, left box, and 1 contains
        the number from the lower, right one.
         */
        int[] grarr = new int[2];
        grarr[0] = 0;
        grarr[1] = 0;
        if (m.horizontal) {
            //Verify the row is in the board - upper line
            if (m.row > 0) {
                if (horizontal[m.row - 1][m.column]) grarr[0]++;
                if (vertical[m.row - 1][m.column]) grarr[0]++;
                if (vertical[m.row - 1][m.column + 1]) grarr[0]++;
            }
            if (m.row < ROWS) {
                if (horizontal[m.row + 1][m.column]) grarr[1]++;
                if (vertical[m.row][m.column]) grarr[1]++;
                if (vertical[m.row][m.column + 1]) grarr[1]++;
            }
        } else {
            // Same for a vertical line: box (row, column - 1) on the left and box (row, column) on
            // the right, absent at column 0 and column COLUMNS.
            if (m.column > 0) {
                if (vertical[m.row][m.column - 1]) grarr[0]++;
                if (horizontal[m.row][m.column - 1]) grarr[0]++;
                if (horizontal[m.row + 1][m.column - 1]) grarr[0]++;
            }
            if (m.column < COLUMNS) {
                if (vertical[m.row][m.column + 1]) grarr[1]++;
                if (horizontal[m.row][m.column]) grarr[1]++;
                if (horizontal[m.row + 1][m.column]) grarr[1]++;
            }
        }

        return grarr;
    }


    // is the game over yet? (true if no moves remain)
    public boolean terminated() {
        return (presortedMoves.size() == 0);
    }

    // Get a "child" of this game board (a possible deeper state of the game resulting from moving the given Move).
    // Used in min-max algorithms.
    public DotsAndBoxes derivedByMove(Move m) {
        // The child is a copy, so the parent's presortedMoves, which the search loops are
        // iterating, is never modified during that iteration.
        DotsAndBoxes d = this.copy();
        d.move(m);
        return d;
    }

    /* The Min Max Algorithms: */

    // note that the below alpha and beta inputs are assumed to be -1 and 1 respectively when the method is first called

    // Returns 1 if red wins with best play from both sides, -1 otherwise.
    public int alphabetaWinOrLoose(int alpha, int beta) {
        // The search stops as soon as either side has a majority, since the result can no longer
        // change. A tie counts as -1, not a win for red.
        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return 1;
            else return -1;
        }
        if (nextIsRed) {
            for (Move m : presortedMoves) {
                alpha = Math.max(alpha, derivedByMove(m).alphabetaWinOrLoose(alpha, beta));
                // Because values are only -1 or 1, with the window -1 to 1 this cuts as soon as
                // red finds a 1 or blue finds a -1.
                if (beta <= alpha) break;
            }
            return alpha;
        } else {
            for (Move m : presortedMoves) {
                beta = Math.min(beta, derivedByMove(m).alphabetaWinOrLoose(alpha, beta));
                if (beta <= alpha) break;
            }
            return beta;
        }
    }

    // Returns the final score difference (red minus blue) with best play from both sides.
    public int alphabetaMaxPoints(int alpha, int beta) {
        // There is no early stop at POINTS_TO_WIN, because the final margin still matters. The
        // result is clamped to the alpha to beta window, so the exact difference is only returned
        // when the window covers -ROWS*COLUMNS to ROWS*COLUMNS.
        if (terminated()) return redScore - blueScore;
        if (nextIsRed) {
            for (Move m : presortedMoves) {
                alpha = Math.max(alpha, derivedByMove(m).alphabetaMaxPoints(alpha, beta));
                if (beta <= alpha) break;
            }
            return alpha;
        } else {
            for (Move m : presortedMoves) {
                beta = Math.min(beta, derivedByMove(m).alphabetaMaxPoints(alpha, beta));
                if (beta <= alpha) break;
            }
            return beta;
        }
    }

    // Win/lose evaluation where blue's moves are treated as possibly erroneous; blue's value includes the relative frequency of errors and the minimal gain on an error.
    public SingleEamValue errorAllowingAlphaBetaWinOrLoose2(SingleEamValue alpha, SingleEamValue beta) {

        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return SingleEamValue.ONE;
            else return SingleEamValue.MINUS_ONE;
        }
        if (nextIsRed) {
            for (Move m : presortedMoves) {
                alpha = SingleEamValue.max(alpha, derivedByMove(m).errorAllowingAlphaBetaWinOrLoose2(alpha, beta));
                if (beta.compareTo(alpha) <= 0) break;
            }
            return alpha;
        } else {
            // 2 is a start value above any payoff a child can return, so the first child always
            // replaces it.
            byte lowestPayoff = 2;
            List<Byte> aHat = new ArrayList<>();
            double fsum = 0;
            int nrOfChildren = presortedMoves.size();
            int unevaluatedChildren = nrOfChildren;
            SingleEamValue sval;
            for (Move m : presortedMoves) {
                sval = derivedByMove(m).errorAllowingAlphaBetaWinOrLoose2(alpha, beta);
                unevaluatedChildren--;
                beta = SingleEamValue.min(beta, sval);
                if (beta.getPayoff() < alpha.getPayoff()) return beta;
                if (sval.getPayoff() < lowestPayoff) {
                    byte lPOld = lowestPayoff;
                    lowestPayoff = sval.getPayoff();
                    fsum = 1 - sval.getRelFreqOfError();
                    aHat = new ArrayList<>();
                    // On the first child lPOld is 2, so the cap is 2 - payoff: 3 for a payoff of
                    // -1 and 1 for a payoff of 1.
                    if (sval.getMinGainOnError() > 0) aHat.add((byte) Math.min(sval.getMinGainOnError(), lPOld - lowestPayoff));
                    else if (lPOld != 2) aHat.add((byte) (lPOld - lowestPayoff));
                } else if (sval.getPayoff() == lowestPayoff) {
                    if (sval.getRelFreqOfError() > 1e-10) aHat.add(sval.getMinGainOnError());
                    fsum += 1 - sval.getRelFreqOfError();
                } else aHat.add((byte) (sval.getPayoff() - lowestPayoff));
            }
            byte mgoe = 0;
            if (!aHat.isEmpty()) mgoe = Collections.min(aHat);

            // Error frequency is the share of blue's moves that do not reach the lowest payoff.
            // Example: 4 children, two at -1 with no errors of their own and two at 1, give fsum 2
            // and frequency 1 - 2/4 = 0.5; the minimal gain is 1 - (-1) = 2.
            return SingleEamValue.fromValues(lowestPayoff, 1 - fsum / nrOfChildren, mgoe);
        }
    }

    public SingleEamValue errorAllowingAlphaBetaWinOrLooseNoFreqPruning(SingleEamValue alpha, SingleEamValue beta) {

        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return SingleEamValue.ONE;
            else return SingleEamValue.MINUS_ONE;
        }
        if (nextIsRed) {
            for (Move m : presortedMoves) {
                alpha = SingleEamValue.max(alpha, derivedByMove(m).errorAllowingAlphaBetaWinOrLooseNoFreqPruning(alpha, beta));
                if (beta.compareTo(alpha) <= 0) break;
            }
            return alpha;
        } else {
            byte lowestPayoff = 2;
            List<Byte> aHat = new ArrayList<>();
            double fsum = 0;
            int nrOfChildren = presortedMoves.size();
            int unevaluatedChildren = nrOfChildren;
            SingleEamValue sval;
            for (Move m : presortedMoves) {
                sval = derivedByMove(m).errorAllowingAlphaBetaWinOrLooseNoFreqPruning(alpha, beta);
                unevaluatedChildren--;
                byte val = sval.getPayoff();
                // A child below alpha's payoff means red already has a better option elsewhere, so
                // the remaining children are skipped.
                if (val < alpha.getPayoff()) return beta;
                if (val < lowestPayoff) {
                    // Children that held the previous lowest payoff now count entirely as errors,
                    // so their contributions to fsum are dropped. Their gain over the new lowest
                    // is recorded below, unless the previous value was the start value 2.
                    fsum = 1 - sval.getRelFreqOfError();
                    aHat = new ArrayList<>();
                    if (lowestPayoff != 2) aHat.add((byte) (lowestPayoff - val));
                    lowestPayoff = val;
                } else if (val == lowestPayoff) {
                    // A lowest-payoff child adds its own minimal gain only when it is positive,
                    // since 0 means it had no error branch.
                    if (sval.getMinGainOnError() > 0) aHat.add(sval.getMinGainOnError());
                    fsum += 1 - sval.getRelFreqOfError();
                } else aHat.add((byte) (val - lowestPayoff));
            }
            byte mgoe = 0;
            if (!aHat.isEmpty()) mgoe = Collections.min(aHat);

            return SingleEamValue.fromValues(lowestPayoff, 1 - fsum / nrOfChildren, mgoe);
        }
    }

    // Like errorAllowingAlphaBetaWinOrLooseNoFreqPruning, but at depth 0 it falls back to the errorless alphabetaWinOrLoose.
    public SingleEamValue errorAllowingAlphaBetaWinOrLooseNoFreqPruningLimitedDepth(SingleEamValue alpha, SingleEamValue beta, int depth) {
        // Depth counts plies of both players and drops by one per call. Only exactly 0 stops, so a
        // negative start depth searches to the end of the game.
        if (depth == 0) {
            return SingleEamValue.fromValues((byte) alphabetaWinOrLoose(-1, 1), 0, (byte) 0);
        }

        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return SingleEamValue.ONE;
            else return SingleEamValue.MINUS_ONE;
        }
        if (nextIsRed) {
            for (Move m : presortedMoves) {
                alpha = SingleEamValue.max(alpha, derivedByMove(m).errorAllowingAlphaBetaWinOrLooseNoFreqPruningLimitedDepth(alpha, beta, depth - 1));
                if (beta.compareTo(alpha) <= 0) break;
            }
            return alpha;
        } else {
            byte lowestPayoff = 2;
            List<Byte> aHat = new ArrayList<>();
            double fsum = 0;
            int nrOfChildren = presortedMoves.size();
            int unevaluatedChildren = nrOfChildren;
            SingleEamValue sval;
            for (Move m : presortedMoves) {
                sval = derivedByMove(m).errorAllowingAlphaBetaWinOrLooseNoFreqPruningLimitedDepth(alpha, beta, depth - 1);
                unevaluatedChildren--;
                byte val = sval.getPayoff();
                if (val < alpha.getPayoff()) return beta;
                if (val < lowestPayoff) {
                    fsum = 1 - sval.getRelFreqOfError();
                    aHat = new ArrayList<>();
                    if (lowestPayoff != 2) aHat.add((byte) (lowestPayoff - val));
                    lowestPayoff = val;
                } else if (val == lowestPayoff) {
                    if (sval.getMinGainOnError() > 0) aHat.add(sval.getMinGainOnError());
                    fsum += 1 - sval.getRelFreqOfError();
                } else aHat.add((byte) (val - lowestPayoff));
            }
            byte mgoe = 0;
            if (!aHat.isEmpty()) mgoe = Collections.min(aHat);

            return SingleEamValue.fromValues(lowestPayoff, 1 - fsum / nrOfChildren, mgoe);
        }
    }

    // Like errorAllowingAlphaBetaWinOrLooseNoFreqPruning, but also stops early once blue's error frequency can no longer beat alpha when red moved before.
    public SingleEamValue errorAllowingAlphaBetaWinOrLoose(SingleEamValue alpha, SingleEamValue beta, boolean prevWasRed) {

        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return SingleEamValue.ONE;
            else return SingleEamValue.MINUS_ONE;
        }
        if (nextIsRed) {
            for (Move m : presortedMoves) {
                // The child receives this node's nextIsRed as its prevWasRed.
                alpha = SingleEamValue.max(alpha, derivedByMove(m).errorAllowingAlphaBetaWinOrLoose(alpha, beta, nextIsRed));
                if (beta.compareTo(alpha) <= 0) break;
            }
            return alpha;
        } else {
            byte lowestPayoff = 2;
            List<Byte> aHat = new ArrayList<>();
            double fsum = 0;
            int nrOfChildren = presortedMoves.size();
            int unevaluatedChildren = nrOfChildren;
            for (Move m : presortedMoves) {
                SingleEamValue sval = derivedByMove(m).errorAllowingAlphaBetaWinOrLoose(alpha, beta, nextIsRed);
                unevaluatedChildren--;
                byte val = sval.getPayoff();
                if (val < alpha.getPayoff()) return beta;
                if (val < lowestPayoff) {
                    fsum = 1 - sval.getRelFreqOfError();
                    aHat = new ArrayList<>();
                    if (lowestPayoff != 2) aHat.add((byte) (lowestPayoff - val));
                    lowestPayoff = val;
                } else if (val == lowestPayoff) {
                    if (sval.getMinGainOnError() > 0) aHat.add(sval.getMinGainOnError());
                    fsum += 1 - sval.getRelFreqOfError();
                } else aHat.add((byte) (val - lowestPayoff));

                if (prevWasRed && lowestPayoff == alpha.getPayoff()) {
                    // This is the highest frequency the node could still report, reached if every
                    // child not yet evaluated were an error. Example: 4 children, after one at
                    // that payoff with frequency 0, fsum is 1, 3 remain, and the bound is 1 - 1/4
                    // = 0.75.
                    double probLeft = 1 - fsum / nrOfChildren;
                    if (probLeft <= alpha.getRelFreqOfError()) {
                        byte mgoe = 0;
                        if (!aHat.isEmpty()) mgoe = Collections.min(aHat);
                        return SingleEamValue.fromValues(lowestPayoff, probLeft, mgoe);
                    }
                }
            }
            byte mgoe = 0;
            if (!aHat.isEmpty()) mgoe = Collections.min(aHat);

            return SingleEamValue.fromValues(lowestPayoff, 1 - fsum / nrOfChildren, mgoe);
        }
    }

    // Plain minimax versions without pruning:

    public int minimaxWinOrLose() {
        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return 1;
            else return -1;
        }
        // The list is never empty here, because a game that is not terminated still has moves, so
        // Collections.max and Collections.min cannot fail.
        List<Integer> values = new ArrayList<>();
        for (Move m : presortedMoves) {
            values.add(derivedByMove(m).minimaxWinOrLose());
        }
        if (nextIsRed) return Collections.max(values);
        else return Collections.min(values);
    }

    public SingleEamValue errorAllowingMinimaxWinOrLoose() {
        if (redScore >= POINTS_TO_WIN || blueScore >= POINTS_TO_WIN || terminated()) {
            if (redScore - blueScore > 0) return SingleEamValue.ONE;
            else return SingleEamValue.MINUS_ONE;
        }
        List<SingleEamValue> values = new ArrayList<>();
        for (Move m : presortedMoves) {
            values.add(derivedByMove(m).errorAllowingMinimaxWinOrLoose());
        }
        if (!nextIsRed) {
            int k = values.size();
            byte lowestPayoff = Collections.min(values).getPayoff();
            List<Byte> aHat = new ArrayList<>();
            double fsum = 0;
            for (SingleEamValue sval : values) {
                byte val = sval.getPayoff();
                if (val == lowestPayoff) {
                    if (sval.getMinGainOnError() > 0) aHat.add(sval.getMinGainOnError());
                    fsum += 1 - sval.getRelFreqOfError();
                } else aHat.add((byte) (val - lowestPayoff));
            }
            byte mgoe = 0;
            if (!aHat.isEmpty()) mgoe = Collections.min(aHat);

            return SingleEamValue.fromValues(lowestPayoff, 1 - fsum / k, mgoe);
        } else return Collections.max(values);
    }

    // returns the game board in a graphical manner created by the board's vertical and horizontal arrays
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < ROWS; j++) {
            sb.append('+');
            for (int i = 0; i < COLUMNS; i++) {
                if (horizontal[j][i]) sb.append('-');
                else sb.append(' ');
                sb.append('+');
            }
            sb.append('\n');
            // Each vertical line or gap is followed by a space, so every row has the same width as
            // the dotted rows: 2 * COLUMNS + 1 characters plus a trailing space.
            for (int i = 0; i < COLUMNS + 1; i++) {
                if (vertical[j][i]) sb.append('|');
                else sb.append(' ');
                sb.append(' ');
            }
            sb.append('\n');
        }
        sb.append('+');
        for (int i = 0; i < COLUMNS; i++) {
            if (horizontal[ROWS][i]) sb.append('-');
            else sb.append(' ');
            sb.append('+');
        }
        sb.append('\n');
        sb.append("redScore: " + redScore + ", blueScore: " + blueScore + ", nextIsRed: " + nextIsRed);
        return sb.toString();
    }

}
