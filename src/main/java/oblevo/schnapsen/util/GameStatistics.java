/*
 * Records one entry per finished game and derives per-player counts and sums from them for a text
 * report. Callers feed results through add, which wraps them in Game records held in a private
 * list; every query method rescans that list, so results reflect all games added so far and
 * nothing is cached. Player index 0 or 1 selects a side, and any other index makes the per-player
 * queries return 0. sideToSide and tompaQuestionString call those queries and lay the results out
 * as text.
 */
package oblevo.schnapsen.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to track the statistics over all games played.
 */
public class GameStatistics {

	public static final long serialVersionUID = 1L;

	public static final DecimalFormat fraction4Digit = new DecimalFormat("0.00");
	public static final DecimalFormat percent4Digit = new DecimalFormat("00.0");

	/**
	 * One game's outcome. At most one of pointsP0Won and pointsP1Won is positive, because the
	 * constructor sets only one of them and the other keeps the int default of 0.
	 */
	public class Game {
		int pointsP0Won;
		int pointsP1Won;
		int pointsP0Needed;
		int pointsP1Needed;
		boolean p0Closed;
		boolean p1Closed;
		/**
		 * Stored as given. nrClosedFor2 and nrClosedFor1 filter on it.
		 */
		int pointsClosedFor;
		/**
		 * Counted by lastTrickDecided().
		 */
		boolean lastTrickDecided;

		/**
		 * pointsP0Won is signed. A positive value credits player 0, and otherwise its negation
		 * goes to player 1; for example 2 gives pointsP0Won 2, and -3 gives pointsP1Won 3. A value
		 * of 0 credits neither side. whoClosed is -1 for no one, or 0 or 1 for the closing player;
		 * any other value leaves both closed flags false.
		 */
		public Game(int pointsP0Won, int pointsP0Needed, int pointsP1Needed,
				int whoClosed, int pointsClosedFor, boolean lastTrickDecided) {
			if (pointsP0Won > 0) { 
				this.pointsP0Won = pointsP0Won; 
			} else {
				this.pointsP1Won = -pointsP0Won;
			}
			this.pointsP0Needed = pointsP0Needed;
			this.pointsP1Needed = pointsP1Needed;
			if (whoClosed == -1) {
				p0Closed = false;
				p1Closed = false;
			} else if (whoClosed == 0) {
				p0Closed = true;
				p1Closed = false;
			} else if (whoClosed == 1) {
				p0Closed = false;
				p1Closed = true;
			}
			this.pointsClosedFor = pointsClosedFor;
			this.lastTrickDecided = lastTrickDecided;
		}
	}

	private final List<Game> games = new ArrayList<Game>();

	/**
	 * Appends one game. The arguments pass unchanged to the Game constructor, so pointsP0Won keeps
	 * its signed meaning here.
	 */
	public void add(int pointsP0Won, int pointsP0Needed, int pointsP1Needed, int whoClosed, int pointsClosedFor, boolean lastTrickDecided) {
		games.add(new Game(pointsP0Won, pointsP0Needed, pointsP1Needed, whoClosed, pointsClosedFor, lastTrickDecided));
	}

	/**
	 * Sums one side's points. A player gains only from games it won, because in a lost game its
	 * field stays 0.
	 */
	public int pointsTotal(int player) {
		int total = 0;
		if (0 == player) {
			for (Game game : games) { total += game.pointsP0Won; }
		} else if (1 == player) {
			for (Game game : games) { total += game.pointsP1Won; }
		}
		return total;
	}

	/**
	 * Sum of points awarded over all games, equal to pointsTotal(0) + pointsTotal(1). sideToSide
	 * uses it as the denominator for each player's share of points.
	 */
	public int pointsTotal() {
		int total = 0;
		for (Game game : games) { 
			total += game.pointsP0Won; 
			total += game.pointsP1Won; 
		}
		return total;
	}

	/**
	 * A game counts as won by a player when that player's points field is positive. A game stored
	 * with 0 points counts for neither side.
	 */
	public int nrGamesWon(int player) {
		int nrGamesWon = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won > 0) { nrGamesWon++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won > 0) { nrGamesWon++; } }
		}
		return nrGamesWon;
	}

	/**
	 * Counts games closed by this player that ended with 3 points for either side, whoever won. It
	 * checks the points awarded rather than pointsClosedFor.
	 */
	public int nrClosedFor3(int player) {
		int nrClosedFor3 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && (game.pointsP0Won == 3 || game.pointsP1Won == 3)) { nrClosedFor3++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && (game.pointsP0Won == 3 || game.pointsP1Won == 3)) { nrClosedFor3++; } }
		}
		return nrClosedFor3;
	}

	/**
	 * The subset of nrClosedFor3 in which the closing player itself took the 3 points.
	 */
	public int nrClosedFor3AndWon(int player) {
		int nrClosedFor3AndWon = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsP0Won == 3) { nrClosedFor3AndWon++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsP1Won == 3) { nrClosedFor3AndWon++; } }
		}
		return nrClosedFor3AndWon;
	}

	/**
	 * Counts games this player closed whose pointsClosedFor is 2, whatever the result.
	 */
	public int nrClosedFor2(int player) {
		int nrClosedFor2 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsClosedFor == 2) { nrClosedFor2++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsClosedFor == 2) { nrClosedFor2++; } }
		}
		return nrClosedFor2;
	}

	/**
	 * Counts games this player closed and won with exactly 2 points awarded. pointsClosedFor is
	 * not consulted here.
	 */
	public int nrClosedFor2AndWon(int player) {
		int nrClosedFor2AndWon = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsP0Won == 2) { nrClosedFor2AndWon++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsP1Won == 2) { nrClosedFor2AndWon++; } }
		}
		return nrClosedFor2AndWon;
	}

	/**
	 * Counts games this player closed whose pointsClosedFor is 1, whatever the result.
	 */
	public int nrClosedFor1(int player) {
		int nrClosedFor1 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsClosedFor == 1) { nrClosedFor1++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsClosedFor == 1) { nrClosedFor1++; } }
		}
		return nrClosedFor1;
	}

	public int nrClosedFor1AndWon(int player) {
		int nrClosedFor1AndWon = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsP0Won == 1) { nrClosedFor1AndWon++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsP1Won == 1) { nrClosedFor1AndWon++; } }
		}
		return nrClosedFor1AndWon;
	}

	/**
	 * Sum of points the player earned in games it closed. The > 0 test skips lost games, which
	 * would add 0 anyway.
	 */
	public int pointsWonClosing(int player) {
		int pointsWonClosing = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsP0Won > 0) { pointsWonClosing += game.pointsP0Won; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsP1Won > 0) { pointsWonClosing += game.pointsP1Won; } }
		}
		return pointsWonClosing;
	}

	/**
	 * Sum of points the opponent earned in games this player closed. For example, if player 0
	 * closes twice, wins once and loses once by 2, the result is 2.
	 */
	public int pointsLostClosing(int player) {
		int pointsLostClosing = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed && game.pointsP1Won > 0) { pointsLostClosing += game.pointsP1Won; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed && game.pointsP0Won > 0) { pointsLostClosing += game.pointsP0Won; } }
		}
		return pointsLostClosing;
	}

	/**
	 * Counts games in which this player's closed flag is set.
	 */
	public int nrClosed(int player) {
		int closed = 0;
		if (0 == player) {
			for (Game game : games) { if (game.p0Closed) { closed++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.p1Closed) { closed++; } }
		}
		return closed;
	}

	/**
	 * Counts closings this player also won. It is the numerator of the closing win rate in
	 * sideToSide.
	 */
	public int nrClosedAndWon(int player) {
		int closedAndWon = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won > 0  && game.p0Closed) { closedAndWon++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won > 0 && game.p1Closed) { closedAndWon++; } }
		}
		return closedAndWon;
	}

	/**
	 * Counts games the player won with exactly 3 points, whether or not anyone closed.
	 */
	public int nrScored3(int player) {
		int scored3 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won == 3) { scored3++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won == 3) { scored3++; } }
		}
		return scored3;
	}

	/**
	 * Counts the 3-point wins where the player's needed value was 2. nrScored3Needed1 and
	 * nrScored2Needed1 follow the same pattern with other values.
	 */
	public int nrScored3Needed2(int player) {
		int scored3Needed2 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won == 3 && game.pointsP0Needed == 2) { scored3Needed2++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won == 3 && game.pointsP1Needed == 2) { scored3Needed2++; } }
		}
		return scored3Needed2;
	}

	public int nrScored3Needed1(int player) {
		int scored3Needed1 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won == 3 && game.pointsP0Needed == 1) { scored3Needed1++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won == 3 && game.pointsP1Needed == 1) { scored3Needed1++; } }
		}
		return scored3Needed1;
	}

	public int nrScored2Needed1(int player) {
		int scored2Needed1 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won == 2 && game.pointsP0Needed == 1) { scored2Needed1++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won == 2 && game.pointsP1Needed == 1) { scored2Needed1++; } }
		}
		return scored2Needed1;
	}

	public int nrScored2(int player) {
		int scored2 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won == 2) { scored2++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won == 2) { scored2++; } }
		}
		return scored2;
	}

	public int nrScored1(int player) {
		int scored1 = 0;
		if (0 == player) {
			for (Game game : games) { if (game.pointsP0Won == 1) { scored1++; } }
		} else if (1 == player) {
			for (Game game : games) { if (game.pointsP1Won == 1) { scored1++; } }
		}
		return scored1;
	}

	/**
	 * Counts games flagged as decided by the last trick, across both players.
	 */
	public int lastTrickDecided(){
		int lastTrickDecided = 0;
		for (Game game : games) { if (game.lastTrickDecided) { lastTrickDecided++; } }
		return lastTrickDecided;
	}

	/**
	 * Same text as sideToSide.
	 */
	@Override
	public String toString() {
		return sideToSide();
	}

	/**
	 * Builds a table with one column per player, followed by overall game totals. Each cell is
	 * right-aligned with padTo inside a 16-character column, and that width is split between the
	 * number and a percentage in parentheses.
	 */
	public String sideToSide() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Player/Value    |P0              |P1              |\n");
		stringBuilder.append("----------------+----------------+----------------|\n");
		// Each percentage is the share times 100, formatted with percent4Digit; for example 3 wins
		// in 8 games gives 37.5. Every query is called again each time it is used, so the list is
		// scanned several times for each row.
		stringBuilder.append("games won (%)   |" + padTo(nrGamesWon(0), 9) + " (" + percent4Digit.format(((double)nrGamesWon(0)/(double)games.size())*100) + ")|" + padTo(nrGamesWon(1), 9) + " (" + percent4Digit.format(((double)nrGamesWon(1)/(double)games.size())*100) + ")|\n");
		// Each player's share of all points awarded. The denominator is pointsTotal() over both
		// players.
		stringBuilder.append("points total (%)|" + padTo(pointsTotal(0), 9) + " (" + percent4Digit.format(((double)pointsTotal(0)/(double)pointsTotal())*100) + ")|" + padTo(pointsTotal(1), 9) + " (" + percent4Digit.format(((double)pointsTotal(1)/(double)pointsTotal())*100) + ")|\n");
		// Shows the player's closings, then the closings it won, then the win rate among its own
		// closings.
		stringBuilder.append("closed/won (%)  |" + padTo(nrClosed(0), 4) + "/" + padTo(nrClosedAndWon(0), 4) + " (" + percent4Digit.format(((double)nrClosedAndWon(0)/(double)nrClosed(0))*100) + ")|" + padTo(nrClosed(1), 4) + "/" + padTo(nrClosedAndWon(1), 4) + " (" + percent4Digit.format(((double)nrClosedAndWon(1)/(double)nrClosed(1))*100) + ")|\n");
		// Points won and points lost in games this player closed, taken from pointsWonClosing and
		// pointsLostClosing.
		stringBuilder.append("pointsX won/lost|" + padTo(pointsWonClosing(0), 8) + "/" + padTo(pointsLostClosing(0), 7) + "|" + padTo(pointsWonClosing(1), 8) + "/" + padTo(pointsLostClosing(1), 7) + "|\n");
		stringBuilder.append("X for 3  tot/won|" + padTo(nrClosedFor3(0), 8) + "/" + padTo(nrClosedFor3AndWon(0), 7) + "|" + padTo(nrClosedFor3(1), 8) + "/" + padTo(nrClosedFor3AndWon(1), 7) + "|\n");
		stringBuilder.append("X for 2  tot/won|" + padTo(nrClosedFor2(0), 8) + "/" + padTo(nrClosedFor2AndWon(0), 7) + "|" + padTo(nrClosedFor2(1), 8) + "/" + padTo(nrClosedFor2AndWon(1), 7) + "|\n");
		stringBuilder.append("X for 1  tot/won|" + padTo(nrClosedFor1(0), 8) + "/" + padTo(nrClosedFor1AndWon(0), 7) + "|" + padTo(nrClosedFor1(1), 8) + "/" + padTo(nrClosedFor1AndWon(1), 7) + "|\n");
		// Three-point wins in total, then those with needed value 2, then those with needed value
		// 1.
		stringBuilder.append("scored 3 /2/1   |" + padTo(nrScored3(0), 5) + " /" + padTo(nrScored3Needed2(0), 4) + "/" + padTo(nrScored3Needed1(0), 4) + "|" + padTo(nrScored3(1), 5) + " /" + padTo(nrScored3Needed2(1), 4) + "/" + padTo(nrScored3Needed1(1), 4) + "|\n");
		stringBuilder.append("scored 2 /1     |" + padTo(nrScored2(0), 5) + " /" + padTo(nrScored2Needed1(0), 4) + "     |" + padTo(nrScored2(1), 5) + " /" + padTo(nrScored2Needed1(1), 4) + "     |\n");
		stringBuilder.append("scored 1        |" + padTo(nrScored1(0), 5) + "           |" + padTo(nrScored1(1), 5) + "           |\n");
		stringBuilder.append("----------------+----------------|\n");
		stringBuilder.append("Game Totals                      |\n");
		stringBuilder.append("----------------+----------------|\n");
		stringBuilder.append("games played    |" + padTo(games.size(), 16) + "|\n");
		stringBuilder.append("points total    |" + padTo(pointsTotal(), 16) + "|\n");
		// Share of games decided by the last trick, out of all games played.
		stringBuilder.append("last trick (%)  |" + padTo(lastTrickDecided(), 9) + " (" + percent4Digit.format(((double)lastTrickDecided()/(double)games.size())*100) + ")|\n");
		return stringBuilder.toString();
	}

	/**
	 * A shorter plain summary: closings won over closings for each player, the last-trick count
	 * and the number of games, with no padding or percentages.
	 */
	public String tompaQuestionString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("P0 closed: " + nrClosedAndWon(0) + "/" + nrClosed(0) + "\n");
		stringBuilder.append("P1 closed: " + nrClosedAndWon(1) + "/" + nrClosed(1) + "\n");
		stringBuilder.append("last trick decides: " + lastTrickDecided() + "\n");
		stringBuilder.append("total games: " + games.size());
		return stringBuilder.toString();
	}

	/**
	 * Left-pads the decimal form of value with spaces to at least length characters; a longer
	 * number is returned as is. For example padTo(42, 5) gives "   42" and padTo(123456, 4) gives
	 * "123456".
	 */
	public static String padTo(int value, int length) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(value);
		while (stringBuilder.length() < length) {
			stringBuilder.insert(0, " ");
		}
		return stringBuilder.toString();
	}

}
