/*
 * Runs as a daemon thread that turns one game situation into a stream of fully determined game
 * states and puts them into a bounded queue for the consumers. The constructor clones the
 * opponents-card cycle and moves it to its first combination. run() then calls produce()
 * repeatedly. Each call builds one state for the current opponent hand and deck, applies the next
 * selected players action, and tags the state with an id from the current ProductId block. After a
 * full pass over the actions, the id range of the finished block is appended to the shared list pl
 * under its lock, and the cycle advances. Production stops when the cycle is exhausted or end() is
 * called.
 */
package oblevo.schnapsen.rating.pieamc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.OpponentsCards;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Schnapsen;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.Trick;
import oblevo.schnapsen.rating.ProductId;

/**
 * Produces FiSchnapsen states for every opponent card combination and every selected
 * players action and puts them into the queue that is worked on by the consumers.
 */
public class EamProducer extends Thread {
    /**
     * Null when Conf switches logging off, so every log call checks for null first.
     */
    private static Logger LOGGER;
    static {
        if (Conf.LEVEL == Level.OFF) {
            LOGGER = null;
        } else {
            LOGGER = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");    	
        }
    }

    /**
     * Values for the constructor's closing argument, which choose the actions of the situation
     * that are turned into products.
     */
    public static final byte ALL_ACTIONS = 0; 
    public static final byte CLOSING_ACTIONS = 1;
    public static final byte NONCLOSING_ACTIONS = 2;

    /**
     * Products for closing actions get negative ids between CLOSED_ID_START and -1, and all others
     * get non-negative ids from 0, so the sign of an id tells which producer made it.
     */
    public static final long CLOSED_ID_START = -9000000000000000000L;
    public static final long CLOSED_ID_END = -1l;
    public static final long OTHER_ID_START = 0;
    public static final long OTHER_ID_END = 9000000000000000000L;

    /**
     * Bounded queue shared with the consumers; put blocks while it is full.
     */
    private final ArrayBlockingQueue<EamProduct> inq;
    /**
     * Shared with the rater and with the other producer, so every access is synchronized on the
     * list itself.
     */
    private final LinkedList<ArrayList<Long>> pl;
    private Schnapsen s;
    private OpponentsCards opp;
    private ProductId pid;

    /**
     * pas holds the filtered actions; itpas marks the next action to apply to the current opponent
     * combination.
     */
    private ArrayList<PlayersAction> pas;
    private ListIterator<PlayersAction> itpas; 

    /**
     * Volatile because end() is called from another thread while run() reads the flag in its loop.
     */
    private volatile boolean eop = false;
    private final EamRater.EamDepthRegime eamDepthRegime;

    /**
     * 
     * @param inq Queue with schnapsen to work
     * @param pl
     * @param sit The situation from a game in the middle of progress.
     * @param closing Which players actions to produce: ALL_ACTIONS, CLOSING_ACTIONS or NONCLOSING_ACTIONS.
     * @param cycstyle Determines the way to initialize the first opponent deck to work on.
     * @param eamDepthRegime
     */
    public EamProducer(ArrayBlockingQueue<EamProduct> inq, LinkedList<ArrayList<Long>> pl, Situation sit, byte closing, int cycstyle, EamRater.EamDepthRegime eamDepthRegime) {
        super();
        this.inq = inq;
        this.pl = pl;
        this.s = sit.getS().cloneSchnapsen();

        this.pas = new ArrayList<PlayersAction>();
        this.opp = sit.getOppCards().cloneOpponentsCards();
        // initCycle gets true when the deck is already closed or only closing actions are
        // produced. The first makeNext here positions the cycle, so produce() can use opp at once
        // and only advances it after a full pass over pas.
        this.opp.initCycle(s.getDeck().isClosed() || closing == CLOSING_ACTIONS, cycstyle);
        this.opp.makeNext();
        if (LOGGER != null && closing != CLOSING_ACTIONS && ! s.getDeck().isClosed())	LOGGER.log(Level.FINE, getName()+", Opp: "+opp.handAndDeck());
        // CLOSING_ACTIONS keeps actions whose close() is true, NONCLOSING_ACTIONS keeps the
        // others, and ALL_ACTIONS keeps every action.
        for (SimplePlayersAction pa : sit.getPas()) {
            if (closing == CLOSING_ACTIONS && pa.close()) this.pas.add(pa.cloneToPlayersAction());
            else if (closing == NONCLOSING_ACTIONS && ! pa.close())	 this.pas.add(pa.cloneToPlayersAction());
            else if (closing == ALL_ACTIONS) this.pas.add(pa.cloneToPlayersAction());
        }
        // ProductId gets the span and the start of the range; for closing actions the span is -1 -
        // (-9000000000000000000) = 8999999999999999999.
        if (closing == CLOSING_ACTIONS) this.pid = new ProductId(CLOSED_ID_END - CLOSED_ID_START, CLOSED_ID_START);
        else                            this.pid = new ProductId(OTHER_ID_END - OTHER_ID_START,  OTHER_ID_START); 
        this.itpas = pas.listIterator();
        this.eamDepthRegime = eamDepthRegime;
        // A daemon thread does not keep the JVM running.
        setDaemon(true);
    }

    /**
     * Tells the producer that no more schnapsen need to be delivered.
     */
    public void end() {
        // Only sets the flag; a producer blocked in inq.put also needs an interrupt to notice it.
        this.eop = true;
    }

    /**
     * Number of opponent combinations reported by the cycle; the rater uses it as the denominator
     * in its progress percentages.
     */
    public long nrof() {
        return opp.getNrof();
    }

    @Override
    public void run() {
        try {
            // Drops products left in the shared queue from an earlier situation.
            inq.clear();
            while (!eop) {
                if(LOGGER != null) LOGGER.log(Level.FINEST, getName()+" about to enter produce()");
                EamProduct p = produce();
                if(LOGGER != null) LOGGER.log(Level.FINE, getName()+" produced: "+p);
                if(LOGGER != null) LOGGER.log(Level.FINEST, getName()+" left produce()");
                // produce() returns null once the cycle is exhausted, after it has set eop itself.
                if (p != null) {
                    inq.put(p);
                    if(LOGGER != null && p.getID() > -1l) LOGGER.log(Level.FINE, getName()+", put: "+p.getID());
                }
            }
        } catch (InterruptedException ex) {
            // The catch lies outside the loop, so an interrupt ends the thread whether or not
            // end() was called.
            if (eop) return;
        }
    }

    /**
     * Builds the next product; the block bookkeeping runs first, so each block range is recorded
     * only after all actions of its combination were emitted.
     */
    private EamProduct produce() {
        // One pass over the actions is done: record the block, rewind the actions, then advance to
        // the next opponent combination.
        if (!itpas.hasNext())	{
            itpas = pas.listIterator();
            synchronized (pl) {
                pl.add(pid.range());
            }
            if (!opp.makeNext())	{
                eop = true;
                return null;
            }
            if (LOGGER != null)	{
                if (getName().substring(0,10).equals("ProducerQ1") && ! s.getDeck().isClosed())	LOGGER.log(Level.FINE, getName()+", Opp: "+opp.handAndDeck());
            }
            pid.nextBlock();
        }
        // The new state combines the opponent's hand and deck from the cycle with the closing and
        // turnup information of s.
        FiDeck deck = new FiDeck(opp.getDeck(), s.getDeck().whoClosed(), s.getDeck().turnup());
        PlayerWithHand[] player = new PlayerWithHand[2];
        player[0] = ((PlayerWithHand)s.getPlayer(0)).clonePlayer();
        player[1] = s.getPlayer(1).cloneToPlayerWithHand();
        ((PlayerWithHand)player[1]).setHand(opp.getHand());
        Trick trick = s.getTrick().cloneTrick();
        FiSchnapsen fis = new FiSchnapsen(deck, player, trick, s.getLeaderVal(), s.getPrevLeaderVal());

        PlayersAction pa = itpas.next();
        // When fis.lcSet() holds, the action is played by the replyer and the trick is finished.
        // Otherwise the leader plays it.
        if (fis.lcSet())	{
            fis.getReplyer().setPlayersAction(pa);
            fis.reply();
            fis.finishTrick();
        } else {
            fis.getLeader().setPlayersAction(pa);
            fis.lead();
        }
        long nid = pid.nextId();
        if (LOGGER != null)	LOGGER.log(Level.FINE, getName()+", Opp: "+opp.handAndDeck()+", Id: "+nid);
        // Depth is looked up for one ply fewer because the action has already been applied; the
        // index must lie in 0..19 for the regime's table.
        return new EamProduct(fis, pa, nid, eamDepthRegime.getEamDepth(s.maxPlyLeft()-1));
    }
}
