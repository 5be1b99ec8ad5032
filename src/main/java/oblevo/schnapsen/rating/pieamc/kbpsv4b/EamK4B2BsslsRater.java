/*
 * Rates every candidate action of one game situation in parallel, within a time budget. The
 * constructor starts the consumer threads at once, and they wait on the shared bounded queue. Each
 * init call resets the extractor and builds a new producer for the situation, so init must come
 * before makeEamVectorPlayersActionList or nrOfWorldsOfCurrentSituation. The list method starts
 * that producer and polls the extractor while rated products gather in the shared map and id-block
 * list. It then stops production, takes a last harvest and weights the result with the lead or
 * reply statistics. end() stops all threads.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.SimsTableUser;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.util.bummerlstats.BummerlState;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

public class EamK4B2BsslsRater implements SimsTableUser {

	private static final int DEBUG = 0;

	/**
	 * Hard cap of 15 minutes (900000 ms). It ends the polling loop even when minVal has not been
	 * reached.
	 */
	private static final int abortAfterMillis = 15*60*1000;
	
	/**
	 * Bounded to Conf.INQ1_SIZE, so the producer's put blocks while consumers lag behind.
	 */
	private final ArrayBlockingQueue<EamK4BProduct> inq;
	private EamK4BProducer prod;
	private ArrayList<EamK4BConsumer> cons;

	/**
	 * Id blocks, one per finished world, that the producer appends and the extractor drains.
	 */
	private final LinkedList<ArrayList<Long>> pl;
	/**
	 * Rated products keyed by id. Consumers put into it and the extractor removes from it.
	 */
	private final ConcurrentHashMap<Long, EamK4BProduct> outm;
	private EamK4BExtractor ex;
	
	private int millisecondsToThink;
	
	private int cycstyle;
	
	private EamK4BRater.EamDecisionsRegime eamDecisionsRegime;
	
	private EamK4BProducer.KnowledgeCalculation knowledgeCalculation;

	private final Logger logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");

	private double fixedFractionOfInformationKnown;

	private final BummerlStateStatisticList bsslLead;

	private final BummerlStateStatisticList bsslReply;

	private BummerlState bummerlState;

	private boolean nextLeaderIsMe;

	/**
	 * Consumers are started here, before any producer exists, and block on take until init and the
	 * list method feed the queue.
	 */
	public EamK4B2BsslsRater(int nrConsQ1, int millisecondsToThink, BummerlStateStatisticList bsslLead, BummerlStateStatisticList bsslReply) {
		
		logger.setLevel(Level.FINE);
		
		pl = new LinkedList<ArrayList<Long>>();
		outm = new ConcurrentHashMap<Long, EamK4BProduct>();
		ex = new EamK4BExtractor(outm, pl);
		
		inq = new ArrayBlockingQueue<EamK4BProduct>(Conf.INQ1_SIZE);
		cons = new ArrayList<EamK4BConsumer>();
		for (int i = 0; i<nrConsQ1; i++) {
			EamK4BConsumer c = new EamK4BConsumer(inq, outm);
			c.setName("ConsumerQ1-"+c.getId());
			c.start();
			cons.add(c);
		}
		
		this.millisecondsToThink = millisecondsToThink;
		
		cycstyle = 2;

		this.eamDecisionsRegime = EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST;
		
		this.knowledgeCalculation = EamK4BProducer.KnowledgeCalculation.STUPID_KNOWLEDGE_CALCULATION_E42A;
		
		this.fixedFractionOfInformationKnown = 1.0;
		
		this.bsslLead = bsslLead;
		this.bsslReply = bsslReply;
		// 7/7 matches the consumers' default needs until setNeed is called.
		this.bummerlState = BummerlState.fromValues(7, 7);
	}
	
	public EamK4B2BsslsRater setEamDecisionsRegime(EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		this.eamDecisionsRegime = eamDecisionsRegime;
		return this;
	}
	
	public EamK4B2BsslsRater setKnowledgeCalculation(EamK4BProducer.KnowledgeCalculation knowledgeCalculation) {
		this.knowledgeCalculation = knowledgeCalculation;
		return this;
	}

	public double getFixedFractionOfInformationKnown() {
		return fixedFractionOfInformationKnown;
	}

	public EamK4B2BsslsRater setFixedFractionOfInformationKnown(double fixedFractionOfInformationKnown) {
		this.fixedFractionOfInformationKnown = fixedFractionOfInformationKnown;
		return this;
	}
	
	public String descriptionString() {
		return "cons: "+cons.size()+", cycstyle: "+cycstyle+", eamDepthRegime: "+eamDecisionsRegime+", millisecondsToThink: "+millisecondsToThink;
	}

	@Override
	public void setCycstyle(int cycstyle) {
		this.cycstyle = cycstyle;
	}
	
	public EamK4B2BsslsRater setMillisecondsToThink(int millisecondsToThink) {
		this.millisecondsToThink = millisecondsToThink;
		return this;
	}
	
	/**
	 * Keeps the consumers' search bounds and the bummerl state used for probabilities in step.
	 */
	public void setNeed(byte iNeed, byte opNeed) {
		for (EamK4BConsumer eamK4BConsumer : cons) {
			eamK4BConsumer.setNeed(iNeed, opNeed);
		}
		this.bummerlState = BummerlState.fromValues(iNeed, opNeed);
	}


	public void init(SituationExtended situationExtended) {
		// nextLeaderIsMe is only recomputed when nrOnDeck() is 9. At any other count the value
		// from an earlier init stands, and it picks bsslLead or bsslReply later.
		if (situationExtended.nrOnDeck()==9) {
			this.nextLeaderIsMe = !situationExtended.isLeading();
		}
	
		// Clears outm and pl before the new producer can add to them.
		ex.reset(situationExtended.playersActions());
		// A fresh producer per situation, because a Thread cannot be started twice. It is only
		// started in makeEamVectorPlayersActionList.
		prod = new EamK4BProducer(inq, pl, situationExtended, cycstyle, eamDecisionsRegime, fixedFractionOfInformationKnown).setKnowledgeCalculation(knowledgeCalculation);
		prod.setName("FairProducerQ1-"+prod.getId());
	}
	
	public EamK4BVectorList makeEamVectorPlayersActionList(int minVal) {
		long start = System.currentTimeMillis();
	
		prod.start();
		
		int n = 0;
		long ratedOpen = 0;

		// Continues while (think time not used up or fewer than minVal rated) and the abort cap is
		// not hit and work remains. For example, with 2000 ms and minVal 0 it leaves at 2 s or as
		// soon as the producer is dead and every block is harvested.
		while ( (System.currentTimeMillis()-start < millisecondsToThink || ratedOpen < minVal) &&
				System.currentTimeMillis()-start < abortAfterMillis &&
				( (prod!=null && prod.isAlive()) || !ex.allCollected()) ) {

			try {
				Thread.sleep(10);
			
				// n cycles 1..9,0, so extract runs on every tenth 10 ms sleep, about every 100 ms.
				n++;
				n%=10;
				
				if (n==0) {
					ex.extract();
					// With minVal 0, ratedOpen stays 0, so only the time limits and the work left
					// decide.
					if (minVal>0) {
						ratedOpen = ex.getEamK4BVectorList().getLength();
					}
				}
			} catch (InterruptedException e) {
			}
		}

		// Clearing the queue drops products nobody has started, so consumers don't rate an
		// abandoned situation.
		if (prod!=null && prod.isAlive()) {
			prod.end();
			prod.interrupt();
			inq.clear();
		}
		// A consumer still rating a product when this runs skips storing it.
		for (EamK4BConsumer c : cons) {
			c.preventInsert();
		}

		logger.log(Level.FINEST, "EamFairRater: About to call last extract");
		// Harvests only blocks whose products have all arrived. Incomplete worlds stay out of the
		// result.
		ex.extract();

		EamK4BVectorList ret = ex.getEamK4BVectorList();
		
		ret.calculateProbabilities(bummerlState, nextLeaderIsMe?bsslLead:bsslReply, true);
		
		// Share of worlds rated; for example, 450 of 900 logs 50%.
		logger.log(Level.FINE, "Calculated: (" + ret.getLength() + "/" + prod.nrof() + "=" + Conf.lpercf.format(ret.getLength() * 100.0 / prod.nrof()) + "%)");
		return ret;
	}

	
	public long nrOfWorldsOfCurrentSituation() {
		return prod.nrof();
	}

	
	public void end() {
		if (prod!=null && prod.isAlive()) {
			prod.end();
			prod.interrupt();
		}

		stopConsumers();
	}

	/**
	 * The interrupt wakes consumers blocked in take so they can see the end flag.
	 */
	public void stopConsumers() {
		for (EamK4BConsumer c : cons) {
			c.end();
			c.interrupt();
		}
	}


}
