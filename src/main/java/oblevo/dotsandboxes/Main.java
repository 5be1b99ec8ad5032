/*
 * Builds fixed Dots and Boxes positions and prints a rating for every legal next move, so that
 * search styles can be compared by output and running time. Each position is made by replaying
 * lines onto a new board, either through getMove and move on the general board or through Move3x3
 * constants on DotsAndBoxes3x3; some scenarios then overwrite the scores and whose turn it is. The
 * 3x3 scenarios first set the class-wide board size with the static setDimensions and only then
 * construct the board. The evaluateAllMoves overloads start one rater thread per free move, poll
 * every 10 ms until each reports done, then print the elapsed seconds and the ratings. Two helpers
 * build matches for a Referee instead.
 */
package oblevo.dotsandboxes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * This is the main application.
 * 
 * 
 */
public class Main {

	/**
	 * For now it is just a place used for developement and debugging.
	 * @param args
	 */
	public static void main(String[] args) {
		// Only this scenario runs; the other static methods run only if this call is changed to
		// name them.
		interesting3x3_thesis();
	}
	
	public static void playRefereeGame() {
		// There is no setDimensions call here, so the board takes whatever size the class
		// currently holds.
		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		// Six lines are drawn before the match so the referee starts from a position that is
		// already under way.
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 3));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 0));
		
		Referee referee = new Referee();
		// The referee receives a copy of the board rather than this instance.
		referee.setDotsAndBoxes(dotsAndBoxes.copy());
		referee.play();
	}
	
	/**
	 * Connects two players for a match
	 */
	public static void playRefereeGame2() {
		// Red is computer-controlled with a fixed search style, and blue is a command-line player.
		Player playerRed = new AiPlayer(true, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING, 12);
		Player playerBlue = new ClPlayer();

		Referee referee = new Referee(playerRed, playerBlue);
		referee.play();
	}
	
	/**
	 * Draws every line listed below on a 3x3 board, overwrites the score and turn, prints one
	 * alphabeta value for the whole position, and then rates each remaining free move on its own
	 * thread.
	 */
	public static void test2() {
		DotsAndBoxes3x3 dotsAndBoxes = new DotsAndBoxes3x3(true);
		System.out.println(dotsAndBoxes);
		
		dotsAndBoxes.move(Move3x3.H00);
		dotsAndBoxes.move(Move3x3.H01);
		dotsAndBoxes.move(Move3x3.H02);
		dotsAndBoxes.move(Move3x3.H10);
		dotsAndBoxes.move(Move3x3.H11);
		dotsAndBoxes.move(Move3x3.H20);
		dotsAndBoxes.move(Move3x3.H21);
		dotsAndBoxes.move(Move3x3.H22);
		dotsAndBoxes.move(Move3x3.H30);
		dotsAndBoxes.move(Move3x3.H31);
		dotsAndBoxes.move(Move3x3.H32);
		dotsAndBoxes.move(Move3x3.V00);
		dotsAndBoxes.move(Move3x3.V01);
		dotsAndBoxes.move(Move3x3.V02);
		dotsAndBoxes.move(Move3x3.V10);
		dotsAndBoxes.move(Move3x3.V11);
		dotsAndBoxes.move(Move3x3.V12);
		dotsAndBoxes.move(Move3x3.V13);
		dotsAndBoxes.move(Move3x3.V20);
		dotsAndBoxes.move(Move3x3.V21);
		dotsAndBoxes.move(Move3x3.V22);
		dotsAndBoxes.move(Move3x3.V23);
		// These setters run after all the moves, so they replace any score that move() built up
		// while the lines were drawn.
		dotsAndBoxes.setRedScore(7);
		dotsAndBoxes.setBlueScore(0);
		dotsAndBoxes.setNextIsRed(true);

		System.out.println(dotsAndBoxes + "," + dotsAndBoxes.alphabeta(-9, 9));
		
		long start = System.nanoTime();
		ArrayList<Rater3x3> raters = new ArrayList<Rater3x3>();
		// Each Rater3x3 is given the same board and one candidate move, and starts at once, so all
		// the free moves are rated in parallel.
		for (Move3x3 move : dotsAndBoxes.freeMoves()) {
			Rater3x3 rater = new Rater3x3(dotsAndBoxes, move);
			raters.add(rater);
			rater.start();
		}
		
		// The loop polls rather than joining the threads: it sleeps 10 ms and then checks isDone
		// on every rater, and it stops only once all of them report done.
		boolean finished = false;
		while (!finished) {
			try {
				// An interrupt only ends the sleep early, and the next pass of the loop checks the
				// raters again.
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				
			}
			
			finished = true;
			for (Rater3x3 rater : raters) {
				if (!rater.isDone()) {
					finished = false;
					break;
				}
			}
		}

		// The nanosecond difference is divided by 1e9 to give seconds, so 2,500,000,000 ns prints
		// as 2.5.
		double time = ((double)(System.nanoTime() - start))/1000000000;
		System.out.println("Time: " + time);

		for (Rater3x3 rater : raters) {
			System.out.println(rater);
		}
	}
	
	/**
	 * Follows the same flow as test2 from a different partial board, with the score and turn left
	 * as move() set them.
	 */
	public static void test1() {
		DotsAndBoxes3x3 dotsAndBoxes = new DotsAndBoxes3x3(true);
		System.out.println(dotsAndBoxes);
		dotsAndBoxes.move(Move3x3.H00);
		dotsAndBoxes.move(Move3x3.H12);
		dotsAndBoxes.move(Move3x3.H20);
		dotsAndBoxes.move(Move3x3.H21);
		dotsAndBoxes.move(Move3x3.H30);
		dotsAndBoxes.move(Move3x3.H32);
		dotsAndBoxes.move(Move3x3.V01);
		dotsAndBoxes.move(Move3x3.V02);
		dotsAndBoxes.move(Move3x3.V12);
		dotsAndBoxes.move(Move3x3.V22);
		System.out.println(dotsAndBoxes);

		long start = System.nanoTime();
		ArrayList<Rater3x3> raters = new ArrayList<Rater3x3>();
		for (Move3x3 move : dotsAndBoxes.freeMoves()) {
			Rater3x3 rater = new Rater3x3(dotsAndBoxes, move);
			raters.add(rater);
			rater.start();
		}
		
		boolean finished = false;
		while (!finished) {
			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				
			}
			
			finished = true;
			for (Rater3x3 rater : raters) {
				if (!rater.isDone()) {
					finished = false;
					break;
				}
			}
		}

		double time = ((double)(System.nanoTime() - start))/1000000000;
		System.out.println("Time: " + time);

		for (Rater3x3 rater : raters) {
			System.out.println(rater);
		}
	}
	
	/**
	 * Hands a six-line position to the Move3x3 overload of evaluateAllMoves, which prints its
	 * raters unsorted.
	 */
	public static void test3() {
		DotsAndBoxes3x3 dotsAndBoxes = new DotsAndBoxes3x3(true);
		dotsAndBoxes.move(Move3x3.H00);
		dotsAndBoxes.move(Move3x3.H12);
		dotsAndBoxes.move(Move3x3.H20);
		dotsAndBoxes.move(Move3x3.H32);
		dotsAndBoxes.move(Move3x3.V01);
		dotsAndBoxes.move(Move3x3.V02);
		evaluateAllMoves(dotsAndBoxes);
	}
	
	/**
	 * Rates the same position under the default style and then under four more styles, printing
	 * board, time and ratings each time so the results can be set side by side.
	 */
	public static void interesting3x3() {
		DotsAndBoxes.setDimensions(3, 3);

		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 3));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 0));
		evaluateAllMoves(dotsAndBoxes);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING_LIMITED_DEPTH);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ALPHABETA_MAX_POINTS);
	}
	
	public static void interesting3x3_thesis() {
		DotsAndBoxes.setDimensions(3, 3);

		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 3, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 3));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 3));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 3));
		evaluateAllMoves(dotsAndBoxes);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE_NO_FREQUENCY_PRUNING_LIMITED_DEPTH);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ALPHABETA_MAX_POINTS);
	}
	
	
	
	/**
	 * Rating every first move on an empty board means searching all remaining lines, so this is
	 * the heaviest scenario here.
	 */
	public static void empty3x3() {
		DotsAndBoxes.setDimensions(3, 3);
		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		evaluateAllMoves(dotsAndBoxes);
	}
	
	/**
	 * Rates positions after two opening moves, grouped by whether the first move leaves the board
	 * symmetric, instead of searching from the empty board.
	 */
	public static void smart_empty3x3() {
		DotsAndBoxes.setDimensions(3, 3);

		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);

		/* the first move*/
		ArrayList<Move> firstSymmetric = new ArrayList<Move>();
		firstSymmetric.add(dotsAndBoxes.getMove(true, 0, 1));
		firstSymmetric.add(dotsAndBoxes.getMove(true, 0, 2));

		ArrayList<Move> secondSymmetric = new ArrayList<Move>();
		secondSymmetric.add(dotsAndBoxes.getMove(true, 0, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 1, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 2, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 3, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 0, 1));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 1, 1));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 2, 1));
		secondSymmetric.add(dotsAndBoxes.getMove(true, 3, 1));
		secondSymmetric.add(dotsAndBoxes.getMove(false, 0, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(false, 1, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(false, 2, 0));
		secondSymmetric.add(dotsAndBoxes.getMove(false, 0, 1));
		secondSymmetric.add(dotsAndBoxes.getMove(false, 1, 1));
		secondSymmetric.add(dotsAndBoxes.getMove(false, 2, 1));

		ArrayList<Move> firstAsymmetric = new ArrayList<Move>();
		firstAsymmetric.add(dotsAndBoxes.getMove(true, 0, 0));
		firstAsymmetric.add(dotsAndBoxes.getMove(false, 0, 1));
		
		System.out.println("All board positions after 2 moves with the first move leaving a symmetry");
		// With 2 first moves and 14 second moves there are 28 pairs, less any pair where equals
		// holds.
		for (Move move1 : firstSymmetric) {
			for (Move move2 : secondSymmetric) {
				// Drawing the same line twice is not a legal position, so pairs where both moves
				// are equal are skipped.
				if (!move1.equals(move2)) {
					// Each pair gets a fresh copy of the empty board, so moves from earlier pairs
					// do not carry over.
					DotsAndBoxes dab = dotsAndBoxes.copy();
					dab.move(move1);
					dab.move(move2);
					evaluateAllMoves(dab);
				}
			}
		}

		System.out.println("All board positions after 1 move leaving no symmetry");
		for (Move move1 : firstAsymmetric) {
			DotsAndBoxes dab = dotsAndBoxes.copy();
			dab.move(move1);
			// After a single move the turn is set back to red, so red is always the side being
			// rated.
			dab.setNextIsRed(true);
			evaluateAllMoves(dab);
		}
	}
	
	/**
	 * Rates every reply after a single opening line, with red set to move again.
	 */
	public static void secondMove3x3() {
		DotsAndBoxes.setDimensions(3, 3);
		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 1));
		dotsAndBoxes.setNextIsRed(true);
		evaluateAllMoves(dotsAndBoxes);
	}
	
	public static void some3x3() {
		DotsAndBoxes.setDimensions(3, 3);
		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 3));
		evaluateAllMoves(dotsAndBoxes);
	}
	
	public static void en_wikipedia3x3() {
		DotsAndBoxes.setDimensions(3, 3);

		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 3));
	
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 3));
	
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 1));
	
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 3, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 3, 2));
		evaluateAllMoves(dotsAndBoxes);
	}

	/**
	 * Uses the same position as en_wikipedia3x3 with two more horizontal lines drawn before
	 * rating.
	 */
	public static void en_wikipedia_later3x3() {
		DotsAndBoxes.setDimensions(3, 3);

		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 3));
	
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 3));
	
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 1));
	
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 3, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 3, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 0));
		evaluateAllMoves(dotsAndBoxes);
	}

	public static void testminimal3x3() {
		DotsAndBoxes.setDimensions(3, 3);

		DotsAndBoxes dotsAndBoxes = new DotsAndBoxes(true);
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 0, 2));

		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 0, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 1, 2));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 1, 3));

		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(true, 2, 1));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 0));
		dotsAndBoxes.move(dotsAndBoxes.getMove(false, 2, 2));

		// Turn and scores are set by hand, giving red to move at 3–3 no matter what the moves
		// above produced.
		dotsAndBoxes.setNextIsRed(true);
		dotsAndBoxes.setBlueScore(3);
		dotsAndBoxes.setRedScore(3);
		
		evaluateAllMoves(dotsAndBoxes);
		// The same position is rated by the minimax and alphabeta variants of the error-allowing
		// style so that their results and times can be compared.
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_MINIMAX_WIN_OR_LOOSE);
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE);
	}
	
	/**
	 * Evaluates all free moves of dotsAndBoxes and prints the results.<br>
	 * Creates one Thread for each move.
	 * 
	 * @param dotsAndBoxes DotsAndBoxes3x3 instance
	 */
	@SuppressWarnings("unused")
	public static void evaluateAllMoves(DotsAndBoxes3x3 dotsAndBoxes) {
		// The board is printed before any thread starts, so the output shows the position that is
		// being rated.
		System.out.println(dotsAndBoxes);
		long start = System.nanoTime();
		ArrayList<Rater3x3> raters = new ArrayList<Rater3x3>();
		// Each free move gets its own Rater3x3 thread, and all of them start immediately.
		for (Move3x3 move : dotsAndBoxes.freeMoves()) {
			Rater3x3 rater = new Rater3x3(dotsAndBoxes, move);
			raters.add(rater);
			rater.start();
		}
		boolean finished = false;
		while (!finished) {
			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				
			}
			
			finished = true;
			for (Rater3x3 rater : raters) {
				if (!rater.isDone()) {
					finished = false;
					break;
				}
			}
		}
		double time = ((double)(System.nanoTime() - start))/1000000000;
		System.out.println("Time: " + time);
		// Results print in free-move order, one line per rater, with no sorting.
		for (Rater3x3 rater : raters) {
			System.out.println(rater);
		}
	}
	
	public static void evaluateAllMoves(DotsAndBoxes dotsAndBoxes) {
		// A caller that gives no style gets RATING_ALPHABETA_WIN_OR_LOOSE.
		evaluateAllMoves(dotsAndBoxes, Rater.Style.RATING_ALPHABETA_WIN_OR_LOOSE);
	}
	
	/**
	 * Evaluates all free moves of dotsAndBoxes and prints the results.<br>
	 * Creates one Thread for each move.
	 * 
	 * @param dotsAndBoxes DotsAndBoxes instance
	 */
	public static void evaluateAllMoves(DotsAndBoxes dotsAndBoxes, Rater.Style ratingStyle) {
		System.out.println(dotsAndBoxes);
		long start = System.nanoTime();
		ArrayList<Rater> raters = new ArrayList<Rater>();
		for (Move move : dotsAndBoxes.freeMoves()) {
			// Every Rater shares the same board reference and differs only in the move it tries.
			Rater rater = new Rater(dotsAndBoxes, move);
			// The style is set before start(), so the thread already has it when it begins rating.
			rater.setRatingStyle(ratingStyle);
			raters.add(rater);
			rater.start();
		}
		boolean finished = false;
		while (!finished) {
			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				
			}
			
			finished = true;
			for (Rater rater : raters) {
				// One unfinished rater is enough to keep polling, so the loop lasts as long as the
				// slowest move takes.
				if (!rater.isDone()) {
					finished = false;
					break;
				}
			}
		}
		double time = ((double)(System.nanoTime() - start))/1000000000;
		System.out.println("Time: " + time);
		// Sorting ascending by Rater's compareTo and then reversing prints the raters that compare
		// highest first.
		Collections.sort(raters);
		Collections.reverse(raters);
		// The whole list prints on one line through its toString.
		System.out.println(raters);
	}
	
	/**
	 * Evaluates all free moves of dotsAndBoxes and prints the results.
	 * 
	 * @param dotsAndBoxes DotsAndBoxes instance
	 */
	@SuppressWarnings("unused")
	public static void evaluateAllMovesOnOneCore(DotsAndBoxes dotsAndBoxes, Rater.Style ratingStyle) {
		System.out.println(dotsAndBoxes);
		long start = System.nanoTime();
		ArrayList<Rater> raters = new ArrayList<Rater>();
		for (Move move : dotsAndBoxes.freeMoves()) {
			Rater rater = new Rater(dotsAndBoxes, move);
			rater.setRatingStyle(ratingStyle);
			raters.add(rater);
			// run() is called directly instead of start(), so each rating finishes before the next
			// begins and no polling loop is needed.
			rater.run();
		}
		// Because the ratings run one after another, this time is the total of all of them rather
		// than the time of the slowest.
		double time = ((double)(System.nanoTime() - start))/1000000000;
		System.out.println("Time: " + time);
		Collections.sort(raters);
		Collections.reverse(raters);
		System.out.println(raters);
	}
}
