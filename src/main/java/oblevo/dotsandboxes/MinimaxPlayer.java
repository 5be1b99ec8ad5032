package oblevo.dotsandboxes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * A Player that ranks the moves according to an alphabeta Minmax algorithm.
 * 
 * 
 */
public class MinimaxPlayer implements Player {
	
	/** how many threads shall be used? */
	private int threads;

	/**
	 * Create a computer player.
	 * 
	 * @param threads
	 *            number of threads
	 */
	public MinimaxPlayer(int threads) {
		this.threads = threads;
	}

	
	/**
	 * Chooses the move for the next turn.
	 */
	@Override
	public Move chooseMove(DotsAndBoxes dotsAndBoxes) {

		// Red and blue are swapped on the instance that was passed in, so the caller sees the
		// swapped turn and scores afterwards. This swap lets every Rater judge the position from
		// red's side.
		if (!dotsAndBoxes.nextIsRed()) {
			// swap the colours so that the computer is RED
			dotsAndBoxes.setNextIsRed(true);

			int temp = dotsAndBoxes.getRedScore();
			dotsAndBoxes.setRedScore(dotsAndBoxes.getBlueScore());
			dotsAndBoxes.setBlueScore(temp);
		}

		// rate all free moves until there is a definite winner or looser
		ArrayList<Rater> raters = new ArrayList<Rater>();
		for (Move move : dotsAndBoxes.freeMoves()) {
			Rater rater = new Rater(dotsAndBoxes, move);
			rater.setRatingStyle(Rater.Style.RATING_ALPHABETA_WIN_OR_LOOSE);

			raters.add(rater);
		}

		int started = 0;
		boolean finished = false;
		while (!finished) {
			int running = 0;
			for (int i = 0; i < started; i++) {
				if (!raters.get(i).isDone()) {
					running++;
				}
			}
			while (started < raters.size() && running < Math.max(threads, 1)) {
				raters.get(started++).start();
				running++;
			}

			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				// (do nothing)
			}

			finished = true;
			for (Rater rater : raters) {
				if (!rater.isDone()) {
					finished = false;
					break;
				}
			}
		}

		// sort the moves according to their rating.
		Collections.sort(raters);
		// Reversing only changes the order of the printout. The choice below does not depend on
		// the order.
		Collections.reverse(raters);

		// print the raters
		System.out.println(raters);

		// Choose one of the best moves...
		return Collections.max(raters).getMove();
	}

}
