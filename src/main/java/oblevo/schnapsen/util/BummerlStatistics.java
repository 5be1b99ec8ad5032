/*
 * Records schnapsen bummerl as sequences of per-game score lines that count down from a starting
 * value to zero, and turns the logged bummerl into match results and statistics. The outer class
 * holds one current Bummerl, created by addBummerl, which alternates the bummerl dealer;
 * writeScore appends one line per game, and logBummerl adds the current object to the list.
 * Counts, match end, match winner and the reports read only the logged list, while the dealer,
 * score and winBy methods read only the current bummerl, so addBummerl must be called before them.
 */
package oblevo.schnapsen.util;

import java.util.ArrayList;
import java.util.List;

import oblevo.math.misc.Stat;
import oblevo.schnapsen.Conf;

/**
 * This is a statistics tool which records the scores of the bummerl of a schnapsen match. Each bummerl starts with
 * both players at 7 (normal path) or at pointsToWin, and the scores count down; a bummerl is won by the player
 * whose score reaches 0. The match can be ended when predefined. Otherwise the user of this
 * class has to determine when to end the match. The match has a first-to-game flag, indicating whether the match will
 * be ended when the first player gets to have toPlayFor bummerl (true) or when the total count of logged bummerl
 * reaches toPlayFor (false). Attention: The bummerl can be only logged
 * by calling logBummerl() explicitly! The user has to trace the last bummerl. Based on the logged bummerl
 * the match winner is computed.
 *
 * matchEnded shows whether match was ended
 * matchWinner shows the winner, if match ended.
 *
 * The logged data can be traced with toTotalString().
 *
 */
public class BummerlStatistics {
    private static final long serialVersionUID = 1L;

    /**
     * NO_WINNER covers both an unfinished bummerl and an undecided match; DRAW comes only from
     * matchWinner when the total-count rule ends with equal wins.
     */
    public static enum Winner {
        NO_WINNER, WINNER_IS_0, WINNER_IS_1, DRAW
    };

    /**
     * One snapshot of both players' remaining points, with index 0 and 1 being the players; the
     * shown code never changes the array after construction.
     */
    public static class BummerlLine {
        final int[] score;
        BummerlLine(int score0, int score1) {
            score = new int[2];
            this.score[0] = score0;
            this.score[1] = score1;
        }

        @Override
        public String toString() {
            return score[0] + ":" + score[1];
        }
    }

    /**
     * One bummerl: scoreLines always starts with the starting line and gains one line per
     * writeScore, so its size minus one is the number of games written.
     */
    public static class Bummerl {
        final List<BummerlLine> scoreLines;
        final boolean bummerlDealerIs0;

        Bummerl(int dealer) {
            scoreLines = new ArrayList<BummerlLine>();
            scoreLines.add(new BummerlLine(7, 7));
            bummerlDealerIs0 = (dealer == 0) ? true : false;
        }

        Bummerl(int dealer, int pointsToWin) {
            scoreLines = new ArrayList<BummerlLine>();
            scoreLines.add(new BummerlLine(pointsToWin, pointsToWin));
            bummerlDealerIs0 = (dealer == 0) ? true : false;
        }

        public int getBummerlDealer() {
            if (bummerlDealerIs0) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * The game dealer alternates with each written game, starting with the bummerl dealer:
         * with dealer 0, one line (no game yet) gives 0, two lines give 1 and three give 0 again;
         * with dealer 1 the parity is reversed.
         */
        public int getGameDealer() {
            if (bummerlDealerIs0) {
                if (scoreLines.size() % 2 == 1) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (scoreLines.size() % 2 == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }

        public int getScore(int player) {
            return scoreLines.get(scoreLines.size()-1).score[player];
        }

        /**
         * Negative input means player 1 won -pointsWonBy0 points, positive means player 0 won
         * them; the winner's remaining score drops, clamped at 0, and the other score is copied.
         * Example from 7:7: writeScore(-3) adds 7:4, then writeScore(9) adds 0:4. Zero takes the
         * else branch and appends an unchanged line, which still advances the game dealer.
         */
        public void writeScore(int pointsWonBy0) {
            if (pointsWonBy0 < 0) {
                int updateScore = scoreLines.get(scoreLines.size()-1).score[1];
                updateScore += pointsWonBy0;
                updateScore = Math.max(updateScore, 0);
                scoreLines.add(new BummerlLine(scoreLines.get(scoreLines.size()-1).score[0], updateScore));
            } else {
                int updateScore = scoreLines.get(scoreLines.size()-1).score[0];
                updateScore -= pointsWonBy0;
                updateScore = Math.max(updateScore, 0);
                scoreLines.add(new BummerlLine(updateScore, scoreLines.get(scoreLines.size()-1).score[1]));
            }
        }

        /**
         * Reads only the last line, so a bummerl counts as won once the player's remaining points
         * reach 0.
         */
        public boolean wonBy(int player) {
            if (scoreLines.get(scoreLines.size()-1).score[player] == 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * True if any line, including the starting line, equals score0:score1 exactly; a 7-point
         * bummerl therefore always got to 7:7.
         */
        public boolean gotTo(int score0, int score1) {
            for (BummerlLine bummerlLine : scoreLines) {
                if (bummerlLine.score[0] == score0 && bummerlLine.score[1] == score1) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scans lines in order; once score0:score1 has been seen, a line at or after it where the
         * player has 0 returns true. Because scores never rise, this means the player won after
         * passing through that pair.
         */
        public boolean wonFrom(int player, int score0, int score1) {
            boolean gotTo = false;
            for (BummerlLine bummerlLine :scoreLines) {
                if (bummerlLine.score[0] == score0 && bummerlLine.score[1] == score1) {
                    gotTo = true;
                }
                if (gotTo && bummerlLine.score[player] == 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            // The asterisk after the dealer's starting score marks who dealt the bummerl, e.g.
            // 7*:7 for dealer 0 and 7:7* for dealer 1.
            if (bummerlDealerIs0) {
                stringBuilder.append(scoreLines.get(0).score[0] + "*:" +
                        scoreLines.get(0).score[1] + "\n");
            } else {
                stringBuilder.append(scoreLines.get(0).score[0] + ":" +
                        scoreLines.get(0).score[1] + "*\n");
            }
            for (int i = 1; i < scoreLines.size(); i++) {
                stringBuilder.append(scoreLines.get(i).score[0] + ":" +
                        scoreLines.get(i).score[1] + "\n");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Filled only by logBummerl, so the current bummerl is part of it only once it has been
     * logged.
     */
    private final List<Bummerl> bummerlList = new ArrayList<>();
    /**
     * Null until the first addBummerl; the delegating getters, writeScore, bummerlEnded,
     * lastBummerlWinner and winBy dereference it without a check.
     */
    private Bummerl bummerl = null;
    private final boolean firstToGame;
    private final int toPlayFor;
    private final boolean predefinedMatchLength;


    /**
     * Constructor for the bummerl statistics.
     * @param firstToGame defines the match ending rule, if first to game or first to total bummerl count limit is reached
     * @param toPlayFor the length of the match limit
     * @param predefinedMatchLength defines an indicator to end the match according to the above rule
     */
    public BummerlStatistics(boolean firstToGame, int toPlayFor, boolean predefinedMatchLength) {
        this.firstToGame = firstToGame;
        this.toPlayFor = toPlayFor;
        this.predefinedMatchLength = predefinedMatchLength;
    }

    /**
     * Adds a bummerl with the normal length of 7 points
     */
    public void addBummerl() {
        // The first bummerl is dealt by player 0, and each later one by the other player than the
        // current bummerl's dealer, whether or not that bummerl was logged.
        if (bummerl == null) {
            bummerl = new Bummerl(0);
        } else {
            bummerl = new Bummerl((bummerl.getBummerlDealer() + 1) % 2);
        }
    }

    /**
     * Adds a bummerl with a predefined length of pointsToWin
     * @param pointsToWin is the starting score of both players
     */
    public void addBummerl(int pointsToWin) {
        if (bummerl == null) {
            bummerl = new Bummerl(0, pointsToWin);
        } else {
            bummerl = new Bummerl((bummerl.getBummerlDealer() + 1) % 2, pointsToWin);
        }
    }

    public int getToPlayFor() {
        return toPlayFor;
    }

    public boolean isPredefinedMatchLength() {
        return predefinedMatchLength;
    }

    public int getBummerlDealer() {
        return bummerl.getBummerlDealer();
    }

    public int getGameDealer() {
        return bummerl.getGameDealer();
    }

    /**
     * The leader is the player who does not deal the current game.
     */
    public int getGameLeader() {
        return (bummerl.getGameDealer() + 1) % 2;
    }

    public int getScore(int player) {
        return bummerl.getScore(player);
    }

    public void writeScore(int pointsWonBy0) {
        bummerl.writeScore(pointsWonBy0);
    }

    public boolean bummerlEnded() {
        return bummerl.getScore(0) == 0 || bummerl.getScore(1) == 0;
    }

    /**
     * Adds the same object that later writeScore calls keep changing until addBummerl replaces it;
     * calling this twice adds it twice and counts it twice.
     */
    public void logBummerl() {
        bummerlList.add(bummerl);
    }

    public Winner lastBummerlWinner() {
        if (bummerl.getScore(0) == 0) {
            return Winner.WINNER_IS_0;
        } else if (bummerl.getScore(1) == 0) {
            return Winner.WINNER_IS_1;
        } else {
            return Winner.NO_WINNER;
        }
    }

    public boolean matchEnded() {

        // Without a predefined length this always returns false, leaving it to the caller to stop
        // the match.
        if (!predefinedMatchLength) {
            return false;
        } else {
            // With toPlayFor 3, first-to mode ends at 3 wins by either player, the other mode
            // after 3 logged bummerl whatever the split.
            if (firstToGame) {
                if (bummerlWon(0) >= toPlayFor || bummerlWon(1) >= toPlayFor) {
                    return true;
                }
            } else {
                if (totalBummerl() >= toPlayFor) {
                    return true;
                }
            }
        }
        return false;

    }

    public Winner matchWinner() {

        // Does not check predefinedMatchLength. In first-to mode player 0 is tested first, so if
        // both players reached toPlayFor, player 0 is returned.
        if (firstToGame) {
            if (bummerlWon(0) >= toPlayFor) {
                return Winner.WINNER_IS_0;
            } else if (bummerlWon(1) >= toPlayFor) {
                return Winner.WINNER_IS_1;
            }
        } else {
            // With toPlayFor 4 and wins 2:2 this yields DRAW; below the limit it falls through to
            // NO_WINNER.
            if (totalBummerl() >= toPlayFor) {
                if (bummerlWon(0) > bummerlWon(1)) {
                    return Winner.WINNER_IS_0;
                } else if (bummerlWon(0) < bummerlWon(1)) {
                    return Winner.WINNER_IS_1;
                } else {
                    return Winner.DRAW;
                }
            }
        }
        return Winner.NO_WINNER;

    }

    /**
     * Returns the loser's remaining points in the current bummerl, e.g. 0:3 gives 3, or 0 while
     * neither score has reached 0.
     */
    public int winBy() {
        if (bummerl.getScore(0) == 0) {
            return bummerl.getScore(1);
        } else if (bummerl.getScore(1) == 0) {
            return bummerl.getScore(0);
        } else {
            return 0;
        }
    }

    public int totalBummerl() {
        return bummerlList.size();
    }

    /**
     * Counts only logged bummerl whose last line shows 0 for the player.
     */
    public int bummerlWon(int player) {
        int bummerlWon = 0;
        for (Bummerl b : bummerlList) {
            if (b.wonBy(player)) {
                bummerlWon++;
            }
        }
        return bummerlWon;
    }

    public int bummerlGotTo(int score0, int score1) {
        int bummerlGotTo = 0;
        for (Bummerl b : bummerlList) {
            if (b.gotTo(score0, score1)) {
                bummerlGotTo++;
            }
        }
        return bummerlGotTo;
    }

    public int bummerlWonFrom(int player, int score0, int score1) {
        int bummerlWonFrom = 0;
        for (Bummerl b : bummerlList) {
            if (b.wonFrom(player, score0, score1)) {
                bummerlWonFrom++;
            }
        }
        return bummerlWonFrom;
    }

    public String toTotalString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Bummerl b : bummerlList) {
            stringBuilder.append(b.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a table over every score pair from 1 to 7, in the order 1:1, 1:2, 2:1, 1:3, 3:1 up to
     * 1:7, 7:1, then 2:2, 2:3, 3:2 and so on. Each row gives the wins from that pair by each
     * player, how many logged bummerl passed through it, and both shares in percent.
     */
    public String wonFromString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Score|won P0|won P1|total|perc P0|perc P1\n");
        for (int i = 1; i <= 7; i++) {
            // When no logged bummerl reached a pair, the percentages divide 0.0 by 0 in double
            // arithmetic, which yields NaN rather than throwing.
            stringBuilder.append(i + ":" + i + "|"
                    + bummerlWonFrom(0, i, i) + "|"
                    + bummerlWonFrom(1, i, i) + "|"
                    + bummerlGotTo(i, i) + "|"
                    + Conf.percf.format(((double) bummerlWonFrom(0, i, i)) / bummerlGotTo(i, i) * 100.0) + "|"
                    + Conf.percf.format(((double) bummerlWonFrom(1, i, i)) / bummerlGotTo(i, i) * 100.0) + "\n");
            for (int j = i + 1; j <= 7; j++) {
                stringBuilder.append(i + ":" + j + "|"
                        + bummerlWonFrom(0, i, j) + "|"
                        + bummerlWonFrom(1, i, j) + "|"
                        + bummerlGotTo(i, j) + "|"
                        + Conf.percf.format(((double) bummerlWonFrom(0, i, j)) / bummerlGotTo(i, j) * 100.0) + "|"
                        + Conf.percf.format(((double) bummerlWonFrom(1, i, j)) / bummerlGotTo(i, j) * 100.0) + "\n");
                stringBuilder.append(j + ":" + i + "|"
                        + bummerlWonFrom(0, j, i) + "|"
                        + bummerlWonFrom(1, j, i) + "|"
                        + bummerlGotTo(j, i) + "|"
                        + Conf.percf.format(((double) bummerlWonFrom(0, j, i)) / bummerlGotTo(j, i) * 100.0) + "|"
                        + Conf.percf.format(((double) bummerlWonFrom(1, j, i)) / bummerlGotTo(j, i) * 100.0) + "\n");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        // Passes player 0's logged wins and the number of logged bummerl to Stat.agrestiCoullCI,
        // once at 95% and once at 98% two-sided; element 0 is printed as the lower bound and
        // element 1 as the upper bound.
        double[] interval = Stat.agrestiCoullCI(bummerlWon(0), totalBummerl(), Stat.Type.TWO_SIDED_0_95);
        stringBuilder.append("95% Interval (SD approx): [" + Conf.lpercf.format(interval[0]) + ", " + Conf.lpercf.format(interval[1]) + "]\n");
        interval = Stat.agrestiCoullCI(bummerlWon(0), totalBummerl(), Stat.Type.TWO_SIDED_0_98);
        stringBuilder.append("98% Interval (SD approx): [" + Conf.lpercf.format(interval[0]) + ", " + Conf.lpercf.format(interval[1]) + "]");

        return stringBuilder.toString();

    }

    /**
     * Unlike the other accessors, this handles a missing current bummerl by returning a
     * placeholder.
     */
    public String currentBummerlString() {
        if (bummerl == null) {
            return "[-|-]";
        } else {
            return "[" + bummerl.getScore(0) + "|" + bummerl.getScore(1) + "]";
        }
    }
}
