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
 * Producer thread that walks the opponent-hand cycle. For each hand it builds one product per
 * candidate action, applied to a cloned game, and puts it on the queue.
 */
public class EamFairProducer extends Thread {

    private static final int DEBUG = 0;

    //Logging
    private static Logger LOGGER;

    static {
        if (oblevo.schnapsen.rating.pieamc.Conf.LEVEL == java.util.logging.Level.OFF) {
            LOGGER = null;
        } else {
            LOGGER = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");
        }
    }

    public static final long ID_START = 0;
    //TODO what's a good value ?
    //TODO make trailing zeros visible during debugging
    public static final long ID_END = 9000000000000000000L;

    //TODO proper definition of trailing values and comparison against exec.SemaphoreTicket.MAXALLTICKET

    private final ArrayBlockingQueue<EamProduct> inq;
    private final LinkedList<ArrayList<Long>> pl;
    private Schnapsen s;
    private OpponentsCards opp;
    private ProductId pid;

    private ArrayList<PlayersAction> pas;
    private ListIterator<PlayersAction> itpas;

    private volatile boolean eop;
    private final EamFairRater.EamDepthRegime eamDepthRegime;


    //TODO 1. Dealer or not for sits
    //TODO 2. define depth function
    //TODO 3. include dealer or not into eamDepth

    public EamFairProducer(ArrayBlockingQueue<EamProduct> inq, LinkedList<ArrayList<Long>> pl,
                           Situation sit, int cycstyle, EamFairRater.EamDepthRegime eamDepthRegime) {
        this.inq = inq;
        this.pl = pl;
        // Works on clones so the caller's situation is never changed.
        this.s = sit.getS().cloneSchnapsen();
        pas = new ArrayList<PlayersAction>();
        this.opp = sit.getOppCards().cloneOpponentsCards();

        //The following line resets iteration to do everything again
        opp.initCycle(s.getDeck().isClosed(), cycstyle);

        for (SimplePlayersAction pa : sit.getPas()) {
            pas.add(pa.cloneToPlayersAction());
        }
        // Ids are handed out by a ProductId spanning ID_START..ID_END.
        pid = new ProductId(ID_END, ID_START);
        itpas = null;
        eop = false;
        this.eamDepthRegime = eamDepthRegime;
        this.setDaemon(true);
    }

    public void end() {
        //TODO has all the flag setting thereads
        //TODO semantics of wait(), notify() .. much the same
        eop = true;
    }

    public long nrof() {
        return opp.getNrof();
    }

    @Override
    public void run() {
        EamProduct p;
        try {
            inq.clear(); //Just make sure, not really necessary

            for (; !eop;)	{
                if (LOGGER != null) {
                    LOGGER.log(Level.FINEST, getName()+" about to enter produce()");
                }

                p = produce();

                if (LOGGER != null) {
                    LOGGER.log(Level.FINE, getName()+" produced: "+p);
                }

                if (LOGGER != null) {
                    LOGGER.log(Level.FINEST, getName()+" left produce()");
                }
				if (p != null) {
					// Blocks while the queue is full, which ties production to consumer speed. An
					// interrupt from end() breaks out here.
					inq.put(p); //wait here until empty space available
                    if ((LOGGER != null) && (p.getID() > -1)) {
                        LOGGER.log(Level.FINE, getName()+", put: "+p.getID());
                    }
				}
			}

		} catch (InterruptedException ex) {
			if (eop) {
				return;
			}
			//TODO else, must retry
			//... or better here something like notifying other componentes about this stopping
		}
	}

	private EamProduct produce() {
		// A new block starts after every action has been used for the current hand, including on
		// the first call.
		if ((itpas==null) || !itpas.hasNext()) {
			itpas = pas.listIterator();
            synchronized (pl) {
                // The list is registered before makeNext and nextBlock. The extractor waits until
                // every id of each registered list appears in outm, so this order decides which
                // products a list covers.
                pl.add(pid.range());
            }
			if (!opp.makeNext()) {
				// When the cycle is exhausted, production stops and the null result is never
				// queued.
				eop = true;
				return null;
			}
            //TODO choose trace level
            //TODO make it customizable which queue used during tracing
            if (LOGGER != null) {
                if (getName().startsWith("FairProducerQ1")) {
                    if (!s.getDeck().isClosed()) { //If closed no new facts revelead by opponent's hand and facts are boring
                        LOGGER.log(Level.FINE, getName()+", Opp: "+opp.handAndDeck());
                    }
                }
            }

            pid.nextBlock();
		}

		FiDeck deck = null;
        try {
            deck = new FiDeck(opp.getDeck(),
                    s.getDeck().whoClosed(), s.getDeck().turnup());
        } catch (NullPointerException npe) {
            System.out.println("opp.getDeck():" + opp.getDeck());
            System.out.println("s.getDeck():" + s.getDeck());
            npe.printStackTrace();
            // A NullPointerException here prints both decks and terminates the whole JVM.
            System.exit(1);
        }

        PlayerWithHand[] player = new PlayerWithHand[2];
		// Player 0 keeps the own hand, while player 1 gets the sampled opponent hand.
		player[0] = ((PlayerWithHand)s.getPlayer(0)).clonePlayer();
		player[1] = s.getPlayer(1).cloneToPlayerWithHand();
		player[1].setHand(opp.getHand());

		Trick trick = s.getTrick().cloneTrick();
		FiSchnapsen fis = new FiSchnapsen(deck, player, trick, s.getLeaderVal(), s.getPrevLeaderVal());

		PlayersAction pa = itpas.next();
		// If a lead is already set, pa is the reply and the trick is finished. Otherwise pa
		// becomes the lead.
		if (fis.lcSet()) {
			fis.getReplyer().setPlayersAction(pa);
			fis.reply();
			fis.finishTrick();
		}
		//TODO finish trick could be optimezed, apply only next lead
		else {
			fis.getLeader().setPlayersAction(pa);
			fis.lead();
		}

        long nid = pid.nextId();
        if (LOGGER != null) {
            LOGGER.log(Level.FINE, getName()+", Opp: "+opp.handAndDeck()+", Id: "+nid);
        }

		// One ply is already applied by pa, hence maxPlyLeft()-1. The result must lie in 0..19 for
		// the depth table.
		return new EamProduct(fis, pa, nid, eamDepthRegime.getEamDepth(s.maxPlyLeft()-1));
	}

}
