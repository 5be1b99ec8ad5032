package oblevo.dotsandboxes;

/**
 * Referee controlling a "Dots and Boxes" game.
 */
public class Referee {
    private Player playerRed;
    private Player playerBlue;
    private DotsAndBoxes dotsAndBoxes;
    
    /**
     * Creates a new referee. 
     */
    public Referee() {
        // Leaves the DotsAndBoxes dimensions as they currently are. Red searches with
        // MinimaxPlayer(8); blue plays at random.
        playerRed   = new MinimaxPlayer(8);
        playerBlue  = new RandPlayer();
        dotsAndBoxes = new DotsAndBoxes(true);
    }
    
    /**
     * Creates a new referee for a "Dots and Boxes" game for the given players.   
     * FIXME: Currently we stick to NxN, typically 3x3 boards.
     * @param playerRed
     * @param playerBlue
     */
    public Referee(Player playerRed, Player playerBlue) {
        this.playerRed  = playerRed;
        this.playerBlue = playerBlue;
        // setDimensions is called on the class, so it affects every later board and must precede
        // the constructor call.
        DotsAndBoxes.setDimensions(3, 3);
        this.dotsAndBoxes = new DotsAndBoxes(true);
    }

    /**
     * Sets the playing state.
     * @param dotsAndBoxes
     */
    public void setDotsAndBoxes(DotsAndBoxes dotsAndBoxes) {
        // play continues from this state, including whose turn it is.
        this.dotsAndBoxes = dotsAndBoxes;
    }
    
    /**
     * Plays a full game between the two players of this referee and prints every state.
     */
    public void play() {
        while(!dotsAndBoxes.terminated()) {
            System.out.println(dotsAndBoxes);
            // Turn order comes from nextIsRed, not strict alternation, so repeated turns are
            // decided by DotsAndBoxes.
            if(dotsAndBoxes.nextIsRed()) {
                Move move = playerRed.chooseMove(dotsAndBoxes);
                dotsAndBoxes.move(move);
            } else {
                Move move = playerBlue.chooseMove(dotsAndBoxes);
                dotsAndBoxes.move(move);
            }
        }

        // Printed once more so the final state appears too.
        System.out.println(dotsAndBoxes);
    }
}
