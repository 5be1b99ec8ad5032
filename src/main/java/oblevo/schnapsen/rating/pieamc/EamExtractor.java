/*
 * Moves rated products out of the shared map into the vector list, one complete batch of ids at a
 * time. The producer appends id lists to pl. takeoverProductIds moves them into the private list
 * il. extract then harvests each list whose ids are all present in outm and drops it from il.
 * Because of this, a partly rated batch is never written. reset must run first, since it creates
 * the list that harvest writes to and synchronizes on.
 */
package oblevo.schnapsen.rating.pieamc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;

public class EamExtractor {
    //TODO write() in the other extractor again inside harvest() so that the lower
    //extractor gets it's own synchronizing lock

    //Logging
    private static Logger LOGGER;

    static {
        if (oblevo.schnapsen.rating.pieamc.Conf.LEVEL == java.util.logging.Level.OFF) {
            LOGGER = null;
        } else {
            LOGGER = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");
        }
    }

    /**
     * Set only by reset. Synchronizing on it while it is still null throws a NullPointerException.
     */
    private EamVectorPlayersActionList eamVectorList;

    private final ConcurrentHashMap<Long, EamProduct> outm;
    /**
     * Shared with the producer and guarded by synchronizing on pl itself. il holds the batches
     * this extractor still waits for.
     */
    private final LinkedList<ArrayList<Long>> pl;
    private LinkedList<ArrayList<Long>> il;

    //methods
    public EamExtractor(ConcurrentHashMap<Long, EamProduct> outm, LinkedList<ArrayList<Long>> pl) {
        this.outm = outm;
        this.pl = pl;
        this.il = new LinkedList<ArrayList<Long>>();
    }

    /**
     * Clearing outm and both id lists keeps products from an earlier situation out of the new
     * vector list.
     */
    public void reset(ArrayList<SimplePlayersAction> pas) {
        eamVectorList = new EamVectorPlayersActionList(pas);
        outm.clear();
        pl.clear();
        synchronized (il) {
            il.clear();
        }
    }

    public EamVectorPlayersActionList getEamVectorPlayersActionList() {
        synchronized (eamVectorList) {
            return eamVectorList;
        }
    }


    /**
     * Removing each product keeps outm from growing. A missing id throws, so callers check allin
     * first. A PlayersActionNotFoundException only prints its trace and skips that product.
     */
    public void harvest(ArrayList<Long> pids) {
        EamProduct p;
        synchronized (eamVectorList) {
            for (Long i : pids) {
                p = outm.remove(i);

                if (LOGGER != null) {
                    LOGGER.log(Level.FINE, "RatedSituation:"+p);
                }
                if (p==null) {
                    throw new NullPointerException("Product not found!");
                }
                try {
                    if (LOGGER != null) {
                        LOGGER.log(Level.FINE, "EamRater, Collected: " + i);
                    }
                    eamVectorList.write(p);
                } catch (PlayersActionNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (LOGGER != null) {
            LOGGER.log(Level.FINER, "EamRater, payoffs: " + eamVectorList);
        }
    }

    /**
     * Products still sitting in outm without a listed id do not count as pending.
     */
    public boolean allCollected() {
        //everything is collected when no product id lists are pending
        if ((il.size() <= 0) && (pl.size() <= 0)) {
            return true;
        }
        return false;
    }


    public void takeoverProductIds() {
        ArrayList<Long> pids;
        //Get the productIds the producer just calculated
        synchronized (pl) {
            // Draining with poll keeps the producer's batch order in il.
            while ((pids = pl.poll()) != null) {
                synchronized (il) {
                    il.add(pids);
                }
            }
        }

        if ((LOGGER != null) && (il.size() > 0)) {
            LOGGER.log(Level.FINE, "Rater, Searching for: " + il);
        }
    }

    /**
     * Returns at the first missing id. An empty list counts as complete.
     */
    public boolean allin(ArrayList<Long> pids) {
        for (Long i : pids) {
            if (!outm.containsKey(i)) {
                if (LOGGER != null) {
                    LOGGER.log(Level.FINE, "Extractor, Missing: " + i);
                }
                return false;
            }
        }
        return true;
    }

    public void extract() {
        takeoverProductIds();

        if (LOGGER != null) {
            synchronized (pl) {
                LOGGER.log(Level.FINER, "il: " + il + " ,pl: " + pl);
            }
        }

        // The iterator lets harvested batches be removed during the walk. For example, with il
        // [[1,2],[3,4]] and outm holding 1, 2 and 3, the first batch is harvested and removed, and
        // [3,4] waits for a later call.
        ListIterator<ArrayList<Long>> ilit = il.listIterator();
        while (ilit.hasNext()) {
            ArrayList<Long> pids = ilit.next();
            if (allin(pids)) {
                //ok we found everything, collect!
                harvest(pids);
                ilit.remove();
            }
        }

    }

}
