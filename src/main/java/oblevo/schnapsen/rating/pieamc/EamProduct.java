/*
 * Carries one produced game state from a producer to a consumer and then into the result map. It
 * holds the applied action, the state wrapped as an EamNodeFiSchnapsen, the id and the search
 * depth, and later the rating and timing that a consumer sets. Equality and hashing depend on the
 * id alone.
 */
package oblevo.schnapsen.rating.pieamc;

import at.softwisdom.eam.EamValue;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;

public class EamProduct {

    protected final PlayersAction  playersAction;
    protected final EamNodeFiSchnapsen eamNodeFiSchnapsen;
    protected final long id;
    protected long timing;
    protected final int eamDepth;
    /**
     * Null until setRating is called, which String.valueOf renders as "null" in toString.
     */
    protected EamValue rating;

    public EamProduct(FiSchnapsen fiSchnapsen, PlayersAction  playersAction, long id, int eamDepth) {
        super();
        // A null state yields a product whose isNull() returns true.
        if (fiSchnapsen == null) {
            eamNodeFiSchnapsen = null;
        } else {
            this.eamNodeFiSchnapsen = new EamNodeFiSchnapsen(fiSchnapsen);
        }
        this.playersAction = playersAction;
        this.id = id;
        this.eamDepth = eamDepth;
    }

    public PlayersAction  getPlayersAction() {
        return playersAction;
    }

    public boolean isNull() {
        return null == eamNodeFiSchnapsen;
    }

    public EamNodeFiSchnapsen getEamNodeFiSchnapsen() {
        return eamNodeFiSchnapsen;
    }

    public long getID() {
        return id;
    }

    public void setRating(EamValue rating) {
        this.rating = rating;
    }

    public EamValue getRating() {
        return this.rating;
    }

    public int getEamDepth() {
        return eamDepth;
    }

    public void setTiming(long timing) {
        this.timing = timing;
    }

    public long getTiming() {
        return timing;
    }


    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, matching equals, so two products with the same id are
        // equal whatever their state or rating.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EamProduct)) return false;
        if (this.id == ((EamProduct)o).id) return true;
        return false;
    }

    @Override
    public String toString() {
        return "" + playersAction + ";" + eamNodeFiSchnapsen.getStatus() + ";" + id + ";" + eamDepth + ";" + String.valueOf(rating) + ";" + String.valueOf(timing);
    }
}
