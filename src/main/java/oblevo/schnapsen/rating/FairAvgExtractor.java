package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import oblevo.schnapsen.SimplePlayersAction;

/**
 * @param <T> the generic type
 */
public class FairAvgExtractor<T extends AvgProduct> extends Extractor<T> {
    /**
     * all receives non-closed blocks, closing receives closed blocks.
     */
    private PayoffActionList all;
    private PayoffActionList closing;

    /**
     * Instantiates a new fair avg extractor.
     *
     * @param outm the output map
     * @param pl the product id list
     */
    public FairAvgExtractor(ConcurrentHashMap<Long, T> outm, LinkedList<ArrayList<Long>> pl) {
        super(outm, pl);
        il = new LinkedList<ArrayList<Long>>();
    }

    /**
     * Reset.
     *
     * @param pas the actions to be payed off
     */
    public void reset(ArrayList<SimplePlayersAction> pas) {
        all = new PayoffActionList(pas);
        // Both lists are built from the same actions.
        closing = new PayoffActionList(pas, true);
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
        synchronized (all) {
            return all;
        }
    }

    /**
     * Gets the payoff action list about closing actions.
     * May return an incomplete list if calculations are not finished.
     * Use allCollected() to find out about it.
     *
     * @return the payoff action list
     */
    public PayoffActionList getClosingPayoffActionList() {
        synchronized (closing) {
            return closing;
        }
    }

    @Override
    public void harvest(ArrayList<Long> pids) {
        // An empty block is ignored.
        if (pids.size() <= 0) {
        } else if (pids.get(0) >= 0 && pids.get(0) < AvgProducer.OTHER_ID_END) {
            synchronized (all) {
                for(Long i: pids) {
                    T p = outm.remove(i);
                    // Removing each product writes it at most once. A missing id throws.
                    if (p == null) throw new NullPointerException("Product not found!");
                    try {
                        all.write(p);
                    } catch (PlayersActionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (pids.get(0) >= AvgProducer.CLOSED_ID_START && pids.get(0) < AvgProducer.CLOSED_ID_END) {
            synchronized (closing) {
                for(Long i: pids) {
                    T p = outm.remove(i);
                    if (p == null) throw new NullPointerException("Product not found!");
                    try {
                        closing.write(p);
                    } catch (PlayersActionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
