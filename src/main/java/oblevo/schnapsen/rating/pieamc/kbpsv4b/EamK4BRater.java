/*
 * Rates a game situation with threads: one producer fills a bounded queue with work items, and a
 * pool of consumer threads processes them into a shared map, from which an extractor gathers
 * results using lists it shares with the producer. The constructor starts the consumers once.
 * Before each rating, init resets the extractor and builds a new producer.
 * makeEamVectorPlayersActionList then starts that producer and polls the extractor until its time
 * and count conditions end. It then stops the producer, blocks consumer inserts, extracts the rest
 * and turns the results into probabilities using the current bummerl state.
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

public class EamK4BRater implements SimsTableUser {

	private static final int DEBUG = 0;

	/**
	 * Hard cap of two minutes on the rating loop; it ends the loop even when millisecondsToThink
	 * or minVal would keep it going.
	 */
	private static final int abortAfterMillis = 120000;

	private final ArrayBlockingQueue<EamK4BProduct> inq;

	private EamK4BProducer prod;

	private ArrayList<EamK4BConsumer> cons;

	private final LinkedList<ArrayList<Long>> pl;

	private final ConcurrentHashMap<Long, EamK4BProduct> outm;

	private EamK4BExtractor ex;

	private int millisecondsToThink;

	private int cycstyle;

	private EamDecisionsRegime eamDecisionsRegime;

	private final Logger logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");

	private double fixedFractionOfInformationKnown;
	
	private final BummerlStateStatisticList bummerlStateStatisticList;
	
	private boolean isMax;
	
	private BummerlState bummerlState;
	
	public enum EamDecisionsRegime {
		EAMHYBRID_TWO(2, 2, 2, 2, 2, 2, 2, 2, 2),
		EAMHYBRID_TWO_FIVE(5, 2, 2, 2, 2, 2, 2, 2, 2),
		EAMHYBRID_LOWEST(11, 3, 3, 2, 2, 1, 1, 1, 1),
		EAMHYBRID_LOWER(11, 7, 6, 5, 4, 4, 3, 3, 3),
		EAMHYBRID_LOW(11, 9, 8, 6, 6, 5, 5, 4, 4),
		EAMHYBRID(11, 12, 13, 14, 12, 9, 7, 5, 4);
		
		
		/**
		 * Indexed by plies left: indices 0 to 11 all take the first constructor argument and 12 to
		 * 19 take the rest, so EAMHYBRID_LOWER.getEamDecisions(14) returns 5, and any plyLeft
		 * outside 0 to 19 throws ArrayIndexOutOfBoundsException.
		 */
		private final int[] eamDecisions = new int[20];

		private EamDecisionsRegime(final int eamDecisions11Ply, final int eamDecisions12Ply, final int eamDecisions13Ply, final int eamDecisions14Ply, final int eamDecisions15Ply, final int eamDecisions16Ply, final int eamDecisions17Ply, final int eamDecisions18Ply, final int eamDecisions19Ply) {
			for (int i = 0; i < 12; i++) {
				this.eamDecisions[i] = eamDecisions11Ply; 
			}
			this.eamDecisions[12] = eamDecisions12Ply;
			this.eamDecisions[13] = eamDecisions13Ply;
			this.eamDecisions[14] = eamDecisions14Ply;
			this.eamDecisions[15] = eamDecisions15Ply;
			this.eamDecisions[16] = eamDecisions16Ply;
			this.eamDecisions[17] = eamDecisions17Ply;
			this.eamDecisions[18] = eamDecisions18Ply;
			this.eamDecisions[19] = eamDecisions19Ply;
		}

		public int getEamDecisions(final int plyLeft) {
			return this.eamDecisions[plyLeft];
		}
	}
	
	// constructor
	public EamK4BRater(final int nrConsQ1, final int millisecondsToThink, final BummerlStateStatisticList bummerlStateStatisticList) {
		this.logger.setLevel(Level.FINE);
		this.pl = new LinkedList<ArrayList<Long>>();
		this.outm = new ConcurrentHashMap<Long, EamK4BProduct>();
		// The extractor shares pl with each producer and outm with the consumers, so both
		// structures live as long as the rater.
		this.ex = new EamK4BExtractor(this.outm, this.pl);
		this.inq = new ArrayBlockingQueue<EamK4BProduct>(Conf.INQ1_SIZE);
		this.cons = new ArrayList<EamK4BConsumer>();
		// Consumers start here and keep running across ratings until end or stopConsumers is
		// called.
		for (int i = 0; i < nrConsQ1; i++) {
			final EamK4BConsumer c = new EamK4BConsumer(this.inq, this.outm);
			c.setName("ConsumerQ1-" + c.getId());
			c.start();
			this.cons.add(c);
		}
		this.millisecondsToThink = millisecondsToThink;
		this.cycstyle = 2;
		this.eamDecisionsRegime = EamDecisionsRegime.EAMHYBRID_LOWEST;
		this.fixedFractionOfInformationKnown = 1.0d;
		this.bummerlStateStatisticList = bummerlStateStatisticList;
		this.isMax = true;
		// Default state used for probabilities until setNeed supplies real values.
		this.bummerlState = BummerlState.fromValues((byte) 7, (byte) 7);
	}

	public void setEamDecisionsRegime(final EamDecisionsRegime eamDecisionsRegime) {
		this.eamDecisionsRegime = eamDecisionsRegime;
	}

	public void setIsMax(boolean isMax) {
		this.isMax = isMax;
	}
	
	public double getFixedFractionOfInformationKnown() {
		return fixedFractionOfInformationKnown;
	}
	
	public void setFixedFractionOfInformationKnown(double fixedFractionOfInformationKnown) {
		this.fixedFractionOfInformationKnown = fixedFractionOfInformationKnown;
	}
	
	public String descriptionString() {
		return "cons: " + this.cons.size() + ", cycstyle: " + this.cycstyle + ", eamDepthRegime: " + this.eamDecisionsRegime + ", millisecondsToThink: " + this.millisecondsToThink;
	}

	@Override
	public void setCycstyle(final int cycstyle) {
		this.cycstyle = cycstyle;
	}

	public void setMillisecondsToThink(final int millisecondsToThink) {
		this.millisecondsToThink = millisecondsToThink;
	}

	public void setNeed(final byte iNeed, final byte opNeed) {
		// Every consumer gets the same need values, and the state is also kept for
		// calculateProbabilities.
		for (EamK4BConsumer eamK4BConsumer : cons) {
			eamK4BConsumer.setNeed(iNeed, opNeed);
		}
		this.bummerlState = BummerlState.fromValues(iNeed, opNeed);
	}

	public void init(SituationExtended situationExtended) {
		this.ex.reset(situationExtended.playersActions());
		// A new producer is needed for each rating because a Java Thread can be started only once;
		// calling makeEamVectorPlayersActionList twice without init throws
		// IllegalThreadStateException.
		this.prod = new EamK4BProducer(this.inq, this.pl, situationExtended, this.cycstyle, this.eamDecisionsRegime, this.fixedFractionOfInformationKnown);
		this.prod.setName("FairProducerQ1-" + this.prod.getId());
	}

	public EamK4BVectorList makeEamVectorPlayersActionList(final int minVal) {
		final long start = System.currentTimeMillis();
		this.prod.start();
		int n = 0;
		long ratedOpen = 0;
		// Keeps polling while the think time has not elapsed or fewer than minVal results exist,
		// but only under the abort cap and while the producer runs or results remain uncollected.
		// With minVal 0, ratedOpen stays 0, so only time and completion matter.
		while ((System.currentTimeMillis() - start < this.millisecondsToThink || ratedOpen < minVal) && System.currentTimeMillis() - start < abortAfterMillis
				&& ((this.prod != null && this.prod.isAlive()) || !this.ex.allCollected())) {
			try {
				Thread.sleep(10);
				n++;
				// n cycles 0 to 9, so extract runs on every tenth 10 ms sleep, roughly every 100
				// ms.
				n %= 10;
				if (n == 0) {
					this.ex.extract();
					if (minVal > 0) {
						ratedOpen = this.ex.getEamK4BVectorList().getLength();
					}
				}
			} catch (final InterruptedException e) {
				;
			}
		}
		// A producer still running at the deadline is stopped and the queue is emptied, so
		// consumers receive no further pending work.
		if (this.prod != null && this.prod.isAlive()) {
			this.prod.end();
			this.prod.interrupt();
			this.inq.clear();
		}
		// Consumers stop inserting into outm before the last extract reads it.
		for (final EamK4BConsumer c : this.cons) {
			c.preventInsert();
		}
		this.logger.log(Level.FINEST, "EamFairRater: About to call last extract");
		this.ex.extract();
		final EamK4BVectorList ret = this.ex.getEamK4BVectorList();
		ret.calculateProbabilities(bummerlState, bummerlStateStatisticList, isMax);
		// Reports how many produced items ended up rated, as a percentage of the producer's count.
		this.logger.log(Level.FINE, "Calculated: (" + ret.getLength() + "/" + this.prod.nrof() + "=" + Conf.lpercf.format(ret.getLength() * 100d / this.prod.nrof()) + "%)");
		return ret;
	}

	public void end() {
		if (this.prod != null && this.prod.isAlive()) {
			this.prod.end();
			this.prod.interrupt();
		}
		stopConsumers();
	}

	public void stopConsumers() {
		for (final EamK4BConsumer c : this.cons) {
			c.end();
			c.interrupt();
		}
	}

}
