package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class Extractor which harvests the completed Products and
 * hands them over.
 *
 * @param <T> the generic type
 */
public abstract class Extractor<T extends Product> {

    protected static final int DEBUG = 0;

    protected final ConcurrentHashMap<Long, T> outm;
    protected final LinkedList<ArrayList<Long>> pl;
    /**
     * Blocks taken over from pl that are not yet harvested.
     */
    protected LinkedList<ArrayList<Long>> il;

    /**
     * Instantiates a new extractor.
     *
     * @param outm the output map
     * @param pl the product id list
     */
    public Extractor(ConcurrentHashMap<Long, T> outm, LinkedList<ArrayList<Long>> pl) {
        this.outm = outm;
        this.pl = pl;
        il = new LinkedList<ArrayList<Long>>();
    }

    /**
     * Reset.
     */
    public void reset() {
        outm.clear();
        pl.clear();
        // il is cleared under its monitor, as in takeoverProductIds().
        synchronized(il) {
            il.clear();
        }
    }

    /**
     * Checks if all simulation results were collected.
     *
     * @return true, if successful
     */
    public boolean allCollected() {
        // True only when no block is pending in either list. Products whose deal has not yet been
        // published are not counted.
        if (il.size() > 0 || pl.size() > 0) return false;
        return true;
    }

    /**
     * Take over product ids from the producer to the internal list.
     */
    public void takeoverProductIds() {
        ArrayList<Long> pids;
        synchronized (pl) {
            // Moves every published block under the pl lock, keeping producer order.
            while ((pids = pl.poll()) != null) {
                synchronized (il) {
                    il.add(pids);
                }
            }
        }
    }

    /**
     * Allin.
     *
     * @param pids the product ids of a simulated situation
     * @return true, if all products are found (and finished)
     */
    public boolean allin(ArrayList<Long> pids) {
        for(Long i: pids) {
            // An empty block counts as complete.
            if (! outm.containsKey(i)) return false;
        }
        return true;
    }

    /**
     * Extract: harvests every block of product ids whose Products
     * are all finished.
     */
    public void extract() {
        takeoverProductIds();
        // Blocks may finish in any order. Incomplete ones stay for a later call.
        ListIterator<ArrayList<Long>> ilit = il.listIterator();
        while(ilit.hasNext()) {
            ArrayList<Long> pids = ilit.next();
            if (allin(pids)) {
                harvest(pids);
                ilit.remove();
            }
        }
    }

    /**
     * Called only when every id of pids is present in outm.
     */
    public abstract void harvest(ArrayList<Long> pids);
}
