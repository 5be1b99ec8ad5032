package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;

import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.OpponentsCards;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Schnapsen;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.Trick;
import oblevo.schnapsen.util.Box;

/**
 * @param <T> the generic type
 */
public class AvgProducer<T extends AvgProduct> extends Thread {

    /**
     * Producer thread. It builds one FiSchnapsen per action and per opponent-card deal, and
     * publishes the ids of each finished deal as a block in pl.
     */
    @SuppressWarnings("unused")
    private static final int DEBUG = 0;

    /** Constant for producer style (closed and other). */
    public static final byte ALL_ACTIONS = 0;
    /** Constant for producer style (just closed). */
    public static final byte CLOSING_ACTIONS = 1;
    /** Constant for producer style (not closed). */
    public static final byte NONCLOSING_ACTIONS = 2;

    /** Minimal product id for closed deal products. */
    public static final long CLOSED_ID_START = -9000000000000000000L;
    /** Maximal product id for closed deal products. */
    public static final long CLOSED_ID_END = -1l;
    /** Minimal product id for non-closed deal products. */
    public static final long OTHER_ID_START = 0l;
    /** Maximal product id for non-closed deal products. */
    public static final long OTHER_ID_END = 9000000000000000000L;

    private final ArrayBlockingQueue<T> inq;
    private final LinkedList<ArrayList<Long>> pl;
    private Schnapsen s;
    private OpponentsCards opp;
    private ProductId pid;
    private ArrayList<PlayersAction> pas;
    private ListIterator<PlayersAction> itpas;

    /**
     * Volatile because end() is called from another thread.
     */
    private volatile boolean eop = false;

    /**
     * Instantiates a new producer.
     * @param inq The input queue for Product and FiSchnapsen instances
     * @param pl The product id list
     * @param sit The situation containing a SimplePlayersAction and game situation
     * @param closing There are 3 producer styles: ALL_ACTIONS (Both products with
     *   closed and non-closed opponent's cards), CLOSING_ACTIONS (just closed opponent's cards)
     *   and NONCLOSING_ACTIONS (just non-closed opponent's cards).
     * @param cycstyle determines in more detail which cycle will be used,
     * only available for NONCLOSING_ACTIONS, for CLOSING_ACTIONS only
     * the full cycle will be used.
     */
    public AvgProducer(ArrayBlockingQueue<T> inq, LinkedList<ArrayList<Long>> pl, Situation sit, byte closing, int cycstyle) {
        this.inq = inq;
        this.pl = pl;
        s = sit.getS().cloneSchnapsen();
        pas = new ArrayList<PlayersAction>(); 
        opp = sit.getOppCards().cloneOpponentsCards();
        // The closed cycle is used when the deck is already closed or only closing actions are
        // produced. makeNext() positions on the first deal.
        opp.initCycle((s.getDeck().isClosed() || closing == CLOSING_ACTIONS), cycstyle);
        opp.makeNext();
        // CLOSING_ACTIONS keeps closing actions only, NONCLOSING_ACTIONS keeps the others, and
        // ALL_ACTIONS keeps all.
        for (SimplePlayersAction pa: sit.getPas()) {
            if (closing == CLOSING_ACTIONS && pa.close()) {
                pas.add(pa.cloneToPlayersAction());
            } else if (closing == NONCLOSING_ACTIONS && ! pa.close()) {
                pas.add(pa.cloneToPlayersAction());
            } else if (closing == ALL_ACTIONS) {
                pas.add(pa.cloneToPlayersAction());
            }
        }
        if (closing == CLOSING_ACTIONS) {
            // The range size is CLOSED_ID_END - CLOSED_ID_START = 8999999999999999999, which still
            // fits in a long.
            pid = new ProductId(CLOSED_ID_END - CLOSED_ID_START, CLOSED_ID_START);
        } else {
            pid = new ProductId(OTHER_ID_END - OTHER_ID_START, OTHER_ID_START);
        }
        itpas = pas.listIterator();
        // Daemon, so a running producer does not keep the JVM alive.
        setDaemon(true);
    }

    /**
     * Ends the execution of this Thread.
     */
    public void end() {
        eop = true;
    }

    /**
     * Nrof.
     *
     * @return the number of deals which will be simulated by this producer
     */
    public long nrof() {
        return opp.getNrof();
    }

    @Override
    public void run() {
        try {
            // Drops products left in the shared queue by an earlier run.
            inq.clear();
            while (! eop) {
                // produce() returns an empty box once the deals are exhausted. By then eop is set,
                // and nothing is put.
                T p = produce().get();
                if (p != null) inq.put(p);
            }
        } catch (InterruptedException ex) {
            // The interrupt from end() returns quietly. Any other interrupt also ends the thread.
            if (eop) return;
        }
    }

    @SuppressWarnings("unchecked")
    private Box<T> produce() {
        Box<T> ret = new Box<T>();
        // Once every action of the current deal is produced, that deal's id block goes to pl
        // before the next deal starts. No ids are published after the last deal.
        if (! itpas.hasNext()) {
            itpas = pas.listIterator();
            synchronized (pl) {
                pl.add(pid.range());
            }
            if (! opp.makeNext()) {
                eop = true;
                return ret;
            }
            pid.nextBlock();
        }
        // Each product gets its own deck, players and trick, so consumers can rate in parallel.
        // Player 1 gets the hand of the current deal.
        FiDeck deck = new FiDeck(opp.getDeck(), s.getDeck().whoClosed(), s.getDeck().turnup());
        PlayerWithHand[] player = new PlayerWithHand[2];
        player[0] = ((PlayerWithHand) s.getPlayer(0)).clonePlayer();
        player[1] = s.getPlayer(1).cloneToPlayerWithHand();
        player[1].setHand(opp.getHand());
        Trick trick = s.getTrick().cloneTrick();
        FiSchnapsen fis = new FiSchnapsen(deck, player, trick, s.getLeaderVal(), s.getPrevLeaderVal());
        PlayersAction pa = itpas.next();
        // When lcSet() holds, the action is the reply and the trick is finished. Otherwise the
        // action is the lead.
        if (fis.lcSet()) {
            fis.getReplyer().setPlayersAction(pa);
            fis.reply();
            fis.finishTrick();
        } else {
            fis.getLeader().setPlayersAction(pa);
            fis.lead();
        }
        long nid = pid.nextId();
        AvgProduct data = new AvgProduct(fis, pa, nid);
        // Unchecked cast: the product is always an AvgProduct.
        ret.put((T) data);
        return ret;
    }
}
