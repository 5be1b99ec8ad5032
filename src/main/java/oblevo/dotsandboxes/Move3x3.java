package oblevo.dotsandboxes;

/**
 * The possible moves in a 3x3 board of "Dots and Boxes".
 */
public enum Move3x3 {
    /**
     * Names read orientation, row, column: H21 is horizontal, row 2, column 1. These are the 12
     * horizontal and 12 vertical lines of a 3x3 box grid, not in row-major order. values() and
     * ordinal() follow this listing, so reordering changes any iteration over it.
     */
    H11(true,  1, 1),
    V12(false, 1, 2),
    H21(true,  2, 1),
    V11(false, 1, 1),
    
    V01(false, 0, 1),
    V02(false, 0, 2),
    H12(true, 1, 2),
    H22(true, 2, 2),

    V22(false, 2, 2),
    V21(false, 2, 1),
    H20(true, 2, 0),
    H10(true, 1, 0),

    H00(true, 0, 0),
    H01(true, 0, 1),
    H02(true, 0, 2),
    
    V03(false, 0, 3),
    V13(false, 1, 3),
    V23(false, 2, 3),
    H32(true, 3, 2),
    H31(true, 3, 1),
    H30(true, 3, 0),
    
    V20(false, 2, 0),
    V10(false, 1, 0),
    V00(false, 0, 0);
    
    /** True if this is a horizontal move. Otherwise it is vertical. */
    public final boolean horizontal;
    
    /** Row of this line. */
    public final int row;
    
    /** Column of this line. */
    public final int column;
    
    /**
     * Creates a new Move3x3 object.
     * 
     * @param horizontal
     * @param row
     * @param column
     */
    Move3x3(boolean horizontal, int row, int column) {
        this.horizontal = horizontal;
        this.row = row;
        this.column = column;
    }
}
