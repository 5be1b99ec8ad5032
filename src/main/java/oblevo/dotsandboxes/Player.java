package oblevo.dotsandboxes;

/**
 * Interface for players of "Dots and Boxes".
 */
public interface Player {
	/**
	 * Chooses a move for the "Dots and Boxes" game in the given state.
	 * 
	 * @param dotsAndBoxes
	 * @return a move
	 */
	public Move chooseMove(DotsAndBoxes dotsAndBoxes);
}
