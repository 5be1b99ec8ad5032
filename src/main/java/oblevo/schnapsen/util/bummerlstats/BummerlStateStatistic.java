/*
 * Counts, for one BummerlState, how often it was visited and how many of those visits were won.
 * Equality, hashing and ordering look only at the wrapped state, so a list can find an entry by
 * state with equals/indexOf and then add counts into it with merge. invertPlayers swaps the two
 * scores and turns every lost visit into a won one. toFileString and fromFileString round-trip the
 * text form "state|won|visited".
 */
package oblevo.schnapsen.util.bummerlstats;

import java.io.Serializable;

import oblevo.schnapsen.Conf;

public class BummerlStateStatistic  implements Comparable<BummerlStateStatistic>, Serializable {
    public static final long serialVersionUID = 1L;

    final BummerlState bummerlState;
    int visited;
    int won;

    public BummerlStateStatistic(BummerlState bummerlState) {
        this.bummerlState = bummerlState;
        this.visited = 0;
        this.won = 0;
    }

    private BummerlStateStatistic(BummerlState bummerlState, int visited, int won) {
        this.bummerlState = bummerlState;
        this.visited = visited;
        this.won = won;
    }
    
    /**
     * With the players swapped, every visit the original side did not win is a win: state [3, 5]
     * with 3 won of 10 becomes [5, 3] with 7 won of 10.
     */
    public static BummerlStateStatistic invertPlayers(BummerlStateStatistic bss) {
        return new BummerlStateStatistic(
                BummerlState.swappedState(bss.bummerlState),
                bss.visited,
                bss.visited - bss.won
                );
    }

    public void addVisit() {
        this.visited ++;
    }


    public void addWon() {
        this.won ++;
    }


    /**
     * Adds the other entry's counts without checking its state, so the caller must pass an entry
     * for the same state, as BummerlStateStatisticList.add does after its indexOf lookup.
     */
    public void merge(BummerlStateStatistic bummerlStateStatistic) {
        this.visited += bummerlStateStatistic.visited;
        this.won += bummerlStateStatistic.won;
    }
    
    
    public String toFileString() {
        return bummerlState.toFileString()+"|"+won+"|"+visited;
    }

    
    /**
     * The text puts won before visited, while the private constructor takes visited before won, so
     * the arguments are reordered on return: "[3, 5]|7|10" gives won 7 and visited 10.
     */
    public static BummerlStateStatistic fromFileString(String s) {
        String[] parts = s.split("\\|");
        if (parts.length != 3) {
            throw new IllegalArgumentException("BummerlStateStatistic has to be of the form BummerlState|won|visited!");
        }
        
        int won;
        int visited;
        try {
             won = Integer.parseInt( parts[1] );
             visited = Integer.parseInt( parts[2] );
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("BummerlStateStatistic has to be of the form BummerlState|won|visited! NumberFormatException trying to read won and visited.");
        }
            
        // The state part is parsed by BummerlState.fromFileString, which uses the constructor
        // directly and so keeps negative scores instead of clamping them to 0.
        return new BummerlStateStatistic(BummerlState.fromFileString(parts[0]), visited, won);
    }
    
    
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + bummerlState.hashCode();
        return result;
    }

    /**
     * Counts are ignored here, matching hashCode, so two entries for one state are equal whatever
     * their numbers.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BummerlStateStatistic)) return false;
        return this.bummerlState.equals(((BummerlStateStatistic) o).bummerlState);
    }

    /**
     * Columns are the state, won, visited, then won/visited and (visited-won)/visited as
     * percentages.
     */
    @Override
    public String toString() {
        return bummerlState.toString() + "|" +
            String.format("%5s",won) + "|" + String.format("%5s",visited) + "|" +
            String.format("%6s",Conf.threedigitpercent.format((double)won/visited)) + "|" +
            String.format("%6s",Conf.threedigitpercent.format((double)(visited-won)/visited));
    }

    @Override
    public int compareTo(BummerlStateStatistic bummerlStateStatistic) {
        return this.bummerlState.compareTo(bummerlStateStatistic.bummerlState);
    }
}
