/*
 * Runs as a daemon producer thread that walks every world (possible opponent hand) and, within it,
 * every candidate action. It turns each pair into a product that holds the game with the action
 * applied, a fresh id, a search depth and a knowledge weight, and puts it on the shared queue.
 * After each world it publishes that world's id range to the block list, so the extractor can
 * harvest whole worlds. It stops when no next world exists or end() is called.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Logger;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.rating.ProductId;

public class EamK4BProducer extends Thread {

	private static final int DEBUG = 0;
	
	public static final long ID_START = 0L;
	public static final long ID_END = 9000000000000000000L;

	private final ArrayBlockingQueue<EamK4BProduct> inq;
	private final LinkedList<ArrayList<Long>> pl;
	private SituationExtended situationExtended;
	private ProductId pid;
	private ArrayList<PlayersAction> playersActions;
	private ListIterator<PlayersAction> playersActionsIterator;
	private final Logger logger;
	private volatile boolean eop = false; // end of production

	private final EamK4BRater.EamDecisionsRegime eamDecisionsRegime;
	
	public static enum KnowledgeCalculation {
		STUPID_KNOWLEDGE_CALCULATION_E42A,
		KNOWLEDGE_CALCULATION_E43A;
	}
	
	private KnowledgeCalculation knowledgeCalculation;

	private double fixedFractionOfInformationKnown;

	
	public EamK4BProducer(ArrayBlockingQueue<EamK4BProduct> inq, LinkedList<ArrayList<Long>> pl, SituationExtended sit, int cycstyle,
			EamK4BRater.EamDecisionsRegime eamDecisionsRegime, double fixedFractionOfInformationKnown) {
		this.inq = inq;
		this.pl = pl;
		this.logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
		// Works on the clone, so cycling opponent hands never alters the caller's situation.
		this.situationExtended = SituationExtended.cloneFromSituationExtended(sit);
		this.situationExtended.initOpponentsCardsCycle(cycstyle);
		// Sets up the first world before run. Later worlds come from produce.
		this.situationExtended.makeNextOpponentsCards();
		this.playersActions = situationExtended.playersActions();
		this.pid = new ProductId(ID_END, ID_START);
		this.playersActionsIterator = playersActions.listIterator();
		this.eamDecisionsRegime = eamDecisionsRegime;
		this.setDaemon(true);
		this.knowledgeCalculation = KnowledgeCalculation.STUPID_KNOWLEDGE_CALCULATION_E42A;
		// Clamped to 0..1; for example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
		this.fixedFractionOfInformationKnown = Math.max(Math.min(fixedFractionOfInformationKnown, 1.0), 0.0);
	}


	
	public EamK4BProducer setKnowledgeCalculation(KnowledgeCalculation knowledgeCalculation) {
		this.knowledgeCalculation = knowledgeCalculation;
		return this;
	}
	
	public void end() {
		eop = true;
	}

	public long nrof() {
		return situationExtended.nrOfWorlds();
	}

	@Override
	public void run() {

		try {
			inq.clear();
			while (!eop) {
				EamK4BProduct p = produce();
				// produce returns null only on the last call, after the worlds run out and eop is
				// set.
				if (p!=null) {
					inq.put(p);
				}
			}
		} catch (InterruptedException ex) {
			if (eop) {
				return;
			}
		}
	}

	private EamK4BProduct produce() {
		 
		/*
		 * 	If all actions of the current world have been walked,
		 * 	go the next world (opponent's hand) or else finish walking.
		 */
		if (!playersActionsIterator.hasNext()) {
			// The finished world's id range goes into pl before advancing, so each block covers
			// exactly one world's actions.
			playersActionsIterator = playersActions.listIterator();
			synchronized (pl) {
				pl.add(pid.range());
			}
			if (!situationExtended.makeNextOpponentsCards()) {
				eop = true;
				return null;
			}
			pid.nextBlock();
		}

		FiSchnapsen fis = situationExtended.makeFiSchnapsen();
		// set the action and move the world
		PlayersAction pa = playersActionsIterator.next();
		// lcSet() true means the action answers a lead, so it is played as a reply and the trick
		// is finished. Otherwise it is played as a lead.
		if (fis.lcSet()) {
			fis.getReplyer().setPlayersAction(pa);
			fis.reply();
						
			// finish trick
			fis.finishTrick();
			
		} else {
			fis.getLeader().setPlayersAction(pa);
			fis.lead();
		}
		long nid = pid.nextId();
		// One ply is used by the action just applied, so the depth comes from maxPlyLeft()-1.
		EamK4BProduct product = new EamK4BProduct(fis, pa, nid, eamDecisionsRegime.getEamDecisions(situationExtended.maxPlyLeft()-1));
		if (knowledgeCalculation == KnowledgeCalculation.STUPID_KNOWLEDGE_CALCULATION_E42A) {
			product.setKnowledge(situationExtended.knowledge(fis, fixedFractionOfInformationKnown));
		} else {
			product.setKnowledge(SituationExtended.knowledge20161204(situationExtended, pa, fixedFractionOfInformationKnown));
		}
		return product;
	}
}
