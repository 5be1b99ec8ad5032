package oblevo.dotsandboxes;

import java.util.LinkedList;
import java.util.Random;

/**
 * Player who chooses his moves randomly.
 */
public class RandPlayer implements Player {
	private final Random rnd;
	
	public RandPlayer() {
		rnd = new Random();
	}
	
	/**
	 * Chooses a random move from those available.
	 * 
	 * @return a move
	 */
	@Override
	public Move chooseMove(DotsAndBoxes dotsAndBoxes) {
		LinkedList<Move> freeMoves = dotsAndBoxes.freeMoves();
		
		// nextInt throws IllegalArgumentException when no move is free, so call this only on an
		// unfinished game.
		int moveNr = rnd.nextInt(freeMoves.size());
		
		// LinkedList.get walks the list, linear in its size.
		return freeMoves.get(moveNr);
	}
}
