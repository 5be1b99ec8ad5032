/*
 * Collects finished ratings from the shared result map and writes them into the vector list, one
 * world at a time. The producer appends each world's id range to pl. takeoverProductIds moves
 * those ranges into the private list il, and extract harvests a range only once every id in it is
 * present in the map, so a world's actions are always written together. reset must run before a
 * new rating round because it replaces the vector list and empties all three collections.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;

public class EamKnowledgeExtractor {
    public static final int DEBUG=0;
    
    private EamKnowledgeVectorList eamKnowledgeVectorList;
    private final ConcurrentHashMap<Long, EamKnowledgeProduct> outm;
    private final LinkedList<ArrayList<Long>> pl;
    private LinkedList<ArrayList<Long>> il;
    private final Logger logger;
	
    public EamKnowledgeExtractor(ConcurrentHashMap<Long, EamKnowledgeProduct> outm, LinkedList<ArrayList<Long>> pl) {
        this.outm = outm;
        this.pl = pl;
        il=new LinkedList<>();
        logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv");
    }

    public void reset (ArrayList<PlayersAction> playersActions) {
        this.eamKnowledgeVectorList=new EamKnowledgeVectorList(playersActions);
        outm.clear();
        pl.clear();
        synchronized (il) {
            il.clear();
        }
    }

    public EamKnowledgeVectorList getEamKnowledgeVectorList() {
        synchronized (eamKnowledgeVectorList) {
            return eamKnowledgeVectorList;
        }
    }

    /**
     * Precondition: every id is in the map, as allin checks in extract; a missing id throws. Each
     * product is removed as it is written, and an action without a matching vector is logged and
     * skipped.
     */
    public void harvest(ArrayList<Long> pids) {
        synchronized (eamKnowledgeVectorList) {
            for (Long i : pids) {
                EamKnowledgeProduct p=outm.remove(i);
                if (p==null) {
                    throw new NullPointerException("Product not found!");
                }
                try {
                    eamKnowledgeVectorList.write(p);
                } catch (PlayersActionNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when no range is waiting in either list, meaning every handed-over world has been
     * harvested.
     */
    public boolean allCollected() {
        if (il.size()<=0 && pl.size()<=0) {
            return true;
        }
        return false;
    }

    public void takeoverProductIds() {
        synchronized (pl) {
            ArrayList<Long> pids;
            while ((pids=pl.poll())!=null) {
                synchronized (il) {
                    il.add(pids);
                }
            }
        }		
    }
	
    public boolean allin(ArrayList<Long> pids) {
        for (Long i : pids) {
            if (!outm.containsKey(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by the controlling Thread.
     */
    public void extract() {
        takeoverProductIds();

        // Harvested ranges are removed through the iterator; incomplete ones stay in il for the
        // next call.
        ListIterator<ArrayList<Long>> ilit = il.listIterator();
        ArrayList<Long> pids;
        while (ilit.hasNext()) {
            pids=ilit.next();
            if (allin(pids)) {
                harvest(pids);
                ilit.remove();
            }
        }
    }
	
}
