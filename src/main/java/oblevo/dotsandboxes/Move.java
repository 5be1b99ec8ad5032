package oblevo.dotsandboxes;

//TODO: Nachziehen von verwendeten Werten in DotsAndBoxes kA ob nötig, bei 3x3 schon.

/**
 * A move in "Dots and Boxes". Either a horizontal or a vertical placing of a line.
 */
public class Move {
    /** True if this is a horizontal move. Otherwise it is vertical. */
    public final boolean horizontal; // could use bit mask
    
    /** Row of this line. */
    public final int row;
    
    /** Column of this line. */
    public final int column;

    /**
     * No range check; any row and column are accepted, so keeping moves inside the grid is up to
     * the board.
     */
    public Move(boolean horizontal, int row, int column) {
        this.horizontal = horizontal;
        this.row = row;
        this.column = column;
    }
    
    /**
     * @param move
     * @return true if this and the given move are part of the same square, below of this move.
     */
    public boolean inSquareBelow(Move move) {
        // Only a horizontal line can match. The other must be horizontal at row + 1 in the same
        // column, or vertical in the same row at column or column + 1; e.g. H21 matches H31, V21
        // and V22.
        return horizontal && (     (move.horizontal && row + 1 ==  move.row && column == move.column) ||
                                (!move.horizontal && row ==  move.row && (column == move.column || column + 1 == move.column)));
    }
    
    /**
     * @param move
     * @return true if this and the given move are part of the same square, above of this move.
     */
    public boolean inSquareAbove(Move move) {
        // Only a horizontal line can match: horizontal at row - 1 in the same column, or vertical
        // at row - 1 in column or column + 1.
        return horizontal && (     (move.horizontal && row - 1 ==  move.row && column == move.column) ||
                                (!move.horizontal && row - 1 ==  move.row && (column == move.column || column + 1 == move.column)));
    }
    
    /**
     * @param move
     * @return true if this and the given move are part of the same square, right of this move.
     */
    public boolean inSquareRight(Move move) {
        // Only a vertical line can match: vertical in the same row at column + 1, or horizontal in
        // the same column at row or row + 1; e.g. V11 matches V12, H11 and H21.
        return !horizontal && ((!move.horizontal && row == move.row && column + 1 == move.column) ||
                                ( move.horizontal && column == move.column && (row == move.row || row + 1 == move.row)));
    }
    
    /**
     * @param move
     * @return true if this and the given move are part of the same square, left of this move.
     */
    public boolean inSquareLeft(Move move) {
        // Mirrors inSquareRight: vertical at column - 1, or horizontal at column - 1 in row or row
        // + 1.
        return !horizontal && ((!move.horizontal && row == move.row && column - 1 == move.column) ||
                                ( move.horizontal && column - 1  == move.column && (row == move.row || row + 1 == move.row)));
    }
    
    /**
     * Hashes exactly the fields equals compares, so equal moves get equal hashes in hash-based
     * collections.
     */
    public int hashCode() {
        int result = 17;
        
        result = 31 * result + (horizontal?1:0);
        result = 31 * result + row;
        result = 31 * result + column;
        return result;
    }
    
    public boolean equals(Object o) {
        // instanceof also rejects null.
        if(!(o instanceof Move)) {
            return false;
        }
        Move move = (Move) o;
        return horizontal == move.horizontal && row == move.row && column == move.column;
    }
    
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        
        if (horizontal) {
            stringBuilder.append('H');
        } else {
            stringBuilder.append('V');
        }
        // No separator between row and column, so H, 1, 2 prints as "H12". This reads
        // unambiguously only while both are single digits.
        stringBuilder.append(row);
        stringBuilder.append(column);
        
        return stringBuilder.toString();
    }
}
