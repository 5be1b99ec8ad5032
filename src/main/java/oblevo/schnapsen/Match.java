package oblevo.schnapsen;

public interface Match {

    /**
     * Set the dealer.
     */
    public void setDealer(int dealer);
    
    /**
     * Get the dealer.
     */
    public int dealer();

    /**
     * Return how many points player needs to win.
     */
    public byte playerNeeds(int player);

    /**
     * How many points was won in last game.
     */
    public void addPoints(byte pointsWonByP0);

    /**
     * True once the match is over.
     */
    public boolean finished();

    public String matchStatistics();

}
