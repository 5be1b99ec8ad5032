package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import oblevo.schnapsen.SimplePlayersAction;

/**
 * @param <T> the generic type
 */
public class AvgExtractor<T extends AvgProduct> extends Extractor<T> {

    /**
     * Holds the per-action results. It is replaced on every reset(ArrayList), and harvest() writes
     * into it under its monitor.
     */
    private PayoffActionList al;

    /**
     * Instantiates a new avg extractor.
     *
     * @param outm the output map
     * @param pl the product id list
     */
    public AvgExtractor(ConcurrentHashMap<Long, T> outm, LinkedList<ArrayList<Long>> pl) {
        super(outm, pl);
        il = new LinkedList<ArrayList<Long>>();
    }

    /**
     * Reset.
     *
     * @param pas the actions to be payed off
     */
    public void reset(ArrayList<oblevo.schnapsen.SimplePlayersAction> pas) {
        // The new list is created before reset() clears the output map and the id lists, so old
        // products and ids never reach it.
        al = new PayoffActionList(pas);
        reset();
    }

    /**
     * Gets the payoff action list.
     * May return an incomplete list if calculations are not finished.
     * Use allCollected() to find out about it.
     *
     * @return the payoff action list
     */
    public PayoffActionList getPayoffActionList() {
        synchronized (al) {
            return al;
        }
    }

    @Override
    public void harvest(ArrayList<Long> pids) {
        synchronized (al) {
            for(Long i: pids) {
                // Removing each product writes it at most once. extract() calls this only after
                // allin() found every id, so a missing id throws.
                T p = outm.remove(i);
                if (p == null) throw new NullPointerException("Product not found!");
                try {
                    al.write(p);
                } catch (PlayersActionNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Avg rms string.
     *
     * @return a String of the form
     * { (action0, avg0, rms0), (action1, avg1, rms1), ... }
     */
    public String avgRmsString() {
        StringBuilder ret = new StringBuilder();
        ret.append("{");
        // An empty list yields "{}".
        for (int i = 0; i < al.getLength(); i++) {
            ret.append("(");
            ret.append(al.getPA(i));
            ret.append(", ");
            ret.append(al.getPV(i).average());
            ret.append(", ");
            ret.append(al.getPV(i).rootMeanSquare());
            ret.append("), ");
        }
        // strip the trailing ", " of the last element
        if (al.getLength() > 0) ret.delete(ret.length() - 2, ret.length());
        ret.append("}");
        return ret.toString();
    }
}
