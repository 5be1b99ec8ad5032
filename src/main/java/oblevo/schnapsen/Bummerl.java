package oblevo.schnapsen;

import java.io.Serializable;

/**
 * Stores the bummerlstand as 7 - points the player has.
 */
public class Bummerl implements Serializable {
	 private static final long serialVersionUID = 1L;
		 public static int NO_WINNER = -1;
		 public static int WINNER_IS_0 = 0;		
		 public static int WINNER_IS_1 = 1;		
	/**
	 * Remember how many more points we need to win.
	 */
	private int score[] = new int[2];
	/**
	 * who is dealer, hence who is disadvantaged
	 */
	private int dealer;
	
	/**
	 * Constructor, player zero is dealer.
	 */
	public Bummerl() {
		this.score[0] = 7;
		this.score[1] = 7;
		this.dealer = 0;
	}

	/**
	 * Constructor with the dealer number.
	 */
	public Bummerl(int dealer) {
		this.score[0] = 7;
		this.score[1] = 7;
		this.dealer = dealer;
	}
	
	public int getDealer() {
		return dealer;
	}

	public void setDealer(int dealer) {
		this.dealer = dealer;
	}

	public int getLeader() {
		// The leader is always the non-dealer, e.g. dealer 0 gives leader 1.
		return (dealer+1)%2;
	}

	public int getScore(int player) {
		return score[player];
	}


	/**
	 * Toggles the dealer index.
	 */
	public void toggleDealer() {
		this.dealer = (dealer + 1) % 2;
	}
	
	/**
	 * Re-Initializes the bummerl. Both players need 7 points again.
	 */
	public void reset() {
		// The dealer is kept.
		this.score[0] = 7;
		this.score[1] = 7;
	}

	/**
	 * A positive value is points won by player 0. A negative value is points won by player 1.
	 * Scores count down and are clamped at 0, e.g. score[1] = 2 with -3 gives 0. A value of 0
	 * changes nothing.
	 */
	public void writeScore(int pointsWonBy0) {
		if (pointsWonBy0 < 0) {
			score[1] += pointsWonBy0;
			score[1] = Math.max(score[1], 0);
		} else {
			score[0] -= pointsWonBy0;
			score[0] = Math.max(score[0], 0);
		}
	}

	/**
	 * Returns the player-no who has won. In case of no winner -1.
	 */
	public int winner() {
		// Player 0 is checked first if both reach 0.
		if (score[0] == 0)
			return WINNER_IS_0;
		else if (score[1] == 0)
				return WINNER_IS_1;
		else
			return NO_WINNER;
	}

	/**
	 * Returns the number of points the winning player has won by, i.e. the points the other player still needs.
	 */
	public int winBy(int winner) {
		// This is the loser's remaining need, e.g. 7 means the loser has won no points.
		return score[(winner + 1) % 2];
	}	
	
	public String toString() {
		return "[" + score[0] + "|" + score[1] + "]";
	}
}
