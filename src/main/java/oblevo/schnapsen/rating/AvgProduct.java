package oblevo.schnapsen.rating;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;

/**
 * The Class AvgProduct which stores the player's action and its needed
 * properties to compute an average value.
 */
public class AvgProduct extends Product {
    /**
     * Holds the action the consumer's rating belongs to.
     */
    private PlayersAction pa;

    /**
     * Instantiates a new avg product.
     *
     * @param s the current situation
     * @param pa the player's action
     * @param id the id
     */
    public AvgProduct(FiSchnapsen s, PlayersAction pa, long id) {
        // s and id are fields of Product. Consumers rate s and store the rating on this object.
        this.s = s;
        this.pa = pa;
        this.id = id;
    }

    /**
     * Gets the players action.
     *
     * @return the players action
     */
    public PlayersAction getPlayersAction() {
        return pa;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return pa.toString();
    }
}
