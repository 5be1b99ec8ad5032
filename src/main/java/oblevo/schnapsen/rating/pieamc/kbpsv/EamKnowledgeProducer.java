/*
 * Producer thread that enumerates worlds, each a choice of the opponent's cards, and for every
 * world creates one product per players action of the current situation, feeding them into the
 * bounded queue for the consumers. Each product carries a fresh game with that action already
 * played, an id from the current id block, a search depth from the depth regime and a knowledge
 * value. When all of a world's actions are produced, its id range is appended to pl so the
 * extractor knows which ids form one world. The thread ends when no further opponent cards can be
 * made or end() is called.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Logger;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.rating.ProductId;

public class EamKnowledgeProducer extends Thread {
	private static final int DEBUG=0;
	
    public static final long ID_START=0;
    public static final long ID_END=9000000000000000000L;
	
    private final ArrayBlockingQueue<EamKnowledgeProduct> inq;
    private final LinkedList<ArrayList<Long>> pl;
	
    private SituationExtended situationExtended;
    private ProductId pid;
    private ArrayList<PlayersAction> playersActions;
    private ListIterator<PlayersAction> playersActionsIterator;
	
    private final Logger logger;
	
    private volatile boolean eop=false;
    
    private final EamKnowledgeRater.EamDepthRegime eamDepthRegime;
    
    /**
     * 1.0 corresponds to max knowledge assumption about the future played trick, which is when both opponents had played the best card at each trick
     */
    private double informationLeakedEachTrickPlayedOpen;
    /**
     * 1.0 sets the gamestate to play so that at that oponenets cards are fully visible. 0.0 lets as much as possible random in the game
     */
    private double fixedFractionOfInformationKnown;
    
    public EamKnowledgeProducer(
            ArrayBlockingQueue<EamKnowledgeProduct> inq, 
            LinkedList<ArrayList<Long>> pl, 
            SituationExtended sit,
            int cycstyle,
            EamKnowledgeRater.EamDepthRegime eamDepthRegime,
            double informationLeakedEachTrickPlayedOpen,
            double fixedFractionOfInformationKnown
    ) {
        super();
        this.inq = inq;
        this.pl = pl;
		
        logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv");
        
        // Works on a clone, so cycling opponent cards does not change the caller's situation; the
        // first world is made here so produce() can start at once.
        situationExtended=SituationExtended.cloneFromSituationExtended(sit);
        situationExtended.initOpponentsCardsCycle(cycstyle);
        situationExtended.makeNextOpponentsCards();
        
        playersActions=situationExtended.playersActions();
        pid=new ProductId(ID_END, ID_START);
        playersActionsIterator=playersActions.listIterator();
		
        this.eamDepthRegime=eamDepthRegime;
        
        setDaemon(true);
        
        // Clamped to 0..1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0; the leak value is stored as
        // given.
        this.fixedFractionOfInformationKnown=Math.max(Math.min(fixedFractionOfInformationKnown, 1.0), 0.0);
        this.informationLeakedEachTrickPlayedOpen=informationLeakedEachTrickPlayedOpen;
    }

    public void end() {
        eop=true;
    }

    public long nrof () {
        return situationExtended.nrOfWorlds();
    }
	
    public void run()
    {
            try {
                    inq.clear();
                    while (!eop)
                            {
                              EamKnowledgeProduct p;
                              if ((p=produce())!=null) {
                                // put() blocks while the queue is full, which keeps production at
                                // the pace of the consumers.
                                inq.put(p);
                              }
                            }
            } catch (InterruptedException ex) {
                    if (eop) {
                            return;
                    }
            }
    }
	
    private EamKnowledgeProduct produce () {
            if (!playersActionsIterator.hasNext()) {
                    // All players actions of this world are produced:
                    //  hand over the id range and move on to the next opponents cards
                    playersActionsIterator=playersActions.listIterator();
                    synchronized (pl) {
                            pl.add(pid.range());
                    }

                    // When no further opponent cards exist, the last range has already been handed
                    // over; eop stops the run loop and null tells it not to enqueue anything.
                    if (!situationExtended.makeNextOpponentsCards()) {
                            eop=true;
                            return null;
                    }
                    pid.nextBlock();
            }
            FiSchnapsen fis=situationExtended.makeFiSchnapsen();
			
            PlayersAction pa=playersActionsIterator.next();
		
            // When lcSet() holds, the action is played as the reply and the trick is finished;
            // otherwise it is played as the lead.
            if (fis.lcSet()) {
                    fis.getReplyer().setPlayersAction(pa);
                    fis.reply();
                    fis.finishTrick();
            } else {
                    fis.getLeader().setPlayersAction(pa);
                    fis.lead();
            }
            long nid=pid.nextId();
            // One ply has just been played, so the depth is looked up for maxPlyLeft()-1; e.g. 14
            // plies left gives index 13, which is 5 under EAMHYBRID_LOWEST.
            EamKnowledgeProduct product=new EamKnowledgeProduct(fis, pa, nid, eamDepthRegime.getEamDepth(situationExtended.maxPlyLeft()-1));
            product.setKnowledge(situationExtended.knowledge(fis, informationLeakedEachTrickPlayedOpen, fixedFractionOfInformationKnown));

            return product;
    }
	
}
