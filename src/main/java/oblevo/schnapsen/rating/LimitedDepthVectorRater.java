/*
 * Rates candidate moves with a multithreaded producer–consumer search over a shared depth-limited
 * tree. A producer thread expands the tree for sampled worlds and puts leaf work items into a
 * bounded queue. Consumer threads take those items and write results into a concurrent map, and
 * the extractor moves the results back into the tree. runWeighting then aggregates each root child
 * with the selected rating style and stores the resulting average as the weight of the matching
 * action. The consumers start in the constructor and live across searches, while init builds a
 * fresh producer before every runWeighting.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.util.MyFormatter;
import oblevo.schnapsen.util.MyLogger;

public class LimitedDepthVectorRater {

	private final static int DEBUG = 0;
	private final static boolean WRITE_TEX_TREE = false;

	/**
	 * Rating styles choose which aggregation runWeighting calls on each root child;
	 * RATING_MINMAXCHANCE also selects the chance-node producer.
	 */
	public static final int RATING_MINMAXCHANCE = 0;
	public static final int RATING_MINMAX = 1;
	public static final int RATING_INCREMENTAL_MINMAX = 2;
	public static final int RATING_INCREMENTAL_HANDKNOWING = 3;
	public static final int RATING_PAYOFFREDUCTION = 4;
	public static final int RATING_CLASSICMINMAX = 5;
	public static final int RATING_AVGAVG = 6;
	public static final int RATING_AVGMAX = 7;
	public static final int RATING_AVGMAX_PARTIALAVERAGE = 8;



	/**
	 * Bounded work queue: the producer's put blocks while it is full.
	 */
	private final ArrayBlockingQueue<LimitedDepthProduct> inq;
	private LimitedDepthProducer prod;
	private ArrayList<Consumer<LimitedDepthProduct>> cons;
	/**
	 * Shared by the producer (pl), the consumers (outm) and the extractor (both).
	 */
	private final LinkedList<ArrayList<Long>> pl;
	private final ConcurrentHashMap<Long, LimitedDepthProduct> outm;
	private LimitedDepthExtractor<LimitedDepthProduct> ex;
	/**
	 * Time budget in milliseconds for one runWeighting call.
	 */
	private int ttth;
	private int cycstyle;
	private int ratingstyle;
	private MyLogger ml;

	private final LimitedDepthTree<LimitedDepthNodeDatum> tree;

	/**
	 * Consumers start at once and idle on the queue; the default rating style is classic minimax.
	 */
	public LimitedDepthVectorRater(MyLogger ml, int nrCons, int ttth, int depth) {
		tree = new LimitedDepthTree<LimitedDepthNodeDatum>(depth);
		LimitedDepthNode<LimitedDepthNodeDatum> root = new LimitedDepthNode<LimitedDepthNodeDatum>(
				new LimitedDepthNodeDatum(null, 0, LimitedDepthNodeDatum.EVAL_NODE));
		tree.setRootNode(root);
		pl = new LinkedList<ArrayList<Long>>();
		outm = new ConcurrentHashMap<Long, LimitedDepthProduct>();
		ex = new LimitedDepthExtractor<LimitedDepthProduct>(outm, pl, tree);
		inq = new ArrayBlockingQueue<LimitedDepthProduct>(Conf.INQVR_SIZE);
		cons = new ArrayList<Consumer<LimitedDepthProduct>>();
		for (int i = 0; i < nrCons; i++) {
			Consumer<LimitedDepthProduct> c = new Consumer<LimitedDepthProduct>(inq, outm);
			c.setName("Consumer-" + c.getId());
			c.start();
			cons.add(c);
		}
		this.ttth = ttth;
		cycstyle = 100001;
		ratingstyle = RATING_CLASSICMINMAX;
		this.ml = ml;
	}

	public void setRatingstyle(int ratingstyle) {
		this.ratingstyle = ratingstyle;
	}

	public void setCycstyle(int cycstyle) {
		this.cycstyle = cycstyle;
	}

	/**
	 * Must precede each runWeighting: a Java thread can be started only once, so every search
	 * needs the new producer built here. Extractor state and all tree nodes below the root are
	 * cleared first.
	 */
	public void init(Situation sit, byte iNeed, byte opNeed) {
		for (Consumer<LimitedDepthProduct> c : cons)
			c.setNeed(iNeed, opNeed);
		ex.reset();
		tree.removeAllButRoot();

		// All styles except RATING_MINMAXCHANCE share MinMaxProducer.
		if (ratingstyle == RATING_MINMAXCHANCE) {
			prod = new MinMaxChanceProducer(inq, pl, tree, sit, cycstyle);
			prod.setName("MinMaxChanceProd-" + prod.getId());
		} else {
			prod = new MinMaxProducer(inq, pl, tree, sit, cycstyle);
			prod.setName("MinMaxProd-" + prod.getId());
		}
	}

	public void runWeighting(ArrayList<SimplePlayersAction> pas) {
		long start = System.currentTimeMillis();
		prod.start();
		int n = 0;
		// The loop runs while time remains and either the producer is alive or results are still
		// outstanding. It sleeps one second per round, so it can overrun ttth by up to a second;
		// e.g. ttth 5000 allows about five extraction rounds.
		while (System.currentTimeMillis() - start < ttth && (prod != null && prod.isAlive() || !ex.allCollected())) {
			try {
				Thread.sleep(1000);
				n++;
				// Any int modulo 1 is 0, so extraction runs after every sleep.
				if ((n %= 1) == 0) {
					ex.extract();
				}
			} catch (InterruptedException e) {
			}
		}
		// On timeout the producer is flagged to end and interrupted, which also wakes it from a
		// blocking put. Items still queued are discarded.
		if (prod != null && prod.isAlive()) {
			prod.end();
			prod.interrupt();
			inq.clear();
		}
		// preventInsert is called on every consumer before the final extraction below.
		for (Consumer<LimitedDepthProduct> c : cons)
			c.preventInsert();

		ex.extract();
		ml.println(29, MyFormatter.calculatedLine(ex.nrEval(), prod.nrof()));

		// Locks the root so that rating does not run alongside other code synchronizing on the
		// same node.
		synchronized (tree.getRootNode()) {
			// Each root child is one candidate move whose payoff map is filled by the chosen
			// aggregation.
			for (LimitedDepthNode<LimitedDepthNodeDatum> w : tree.getRootNode().getChildren()) {
				if (ratingstyle == RATING_MINMAXCHANCE) {
					w.saveVectorMinimax(ex.nrEval());
				} else if (ratingstyle == RATING_MINMAX) {
					w.newVectorMinimax(ex.nrEval());
				} else if (ratingstyle == RATING_INCREMENTAL_MINMAX) {
					w.incrementalVectorMinimax(ex.nrEval());
				} else if (ratingstyle == RATING_INCREMENTAL_HANDKNOWING) {
					w.vectorProbminAvgmax(ex.nrEval());
				} else if (ratingstyle == RATING_PAYOFFREDUCTION) {
					w.prm(ex.nrEval());
				} else if (ratingstyle == RATING_CLASSICMINMAX) {
					w.minimax(ex.nrEval());
				} else if (ratingstyle == RATING_AVGAVG) {
					w.avgavg(ex.nrEval());
				} else if (ratingstyle == RATING_AVGMAX || ratingstyle == RATING_AVGMAX_PARTIALAVERAGE) {
					w.avgmax(ex.nrEval());
				}
				PlayersAction p = (PlayersAction) w.getData().getAction();
				PayoffDoubleMap pdm = w.getData().getPayoffDoubleMap();
				// Maps the tree's action onto the caller's list; if there is no match, the error
				// is logged and that action's weight is left as it was.
				SimplePlayersAction spa = ActionFactory.getSimplePlayersAction(p, pas);
				if (spa == null) {
					ml.printlnErr("LimitedDepthVectorRater: Did not find action " + p + " in action list");
					ml.printlnErr("Action List: " + pas);
					ml.printlnErr("Children of root: " + tree.getRootNode().getChildren());
					continue;
				}
				// These two styles weight by the map's plain average; all other styles use
				// overallAverage over the evaluation count.
				if (ratingstyle == RATING_MINMAXCHANCE || ratingstyle == RATING_AVGMAX_PARTIALAVERAGE)
					spa.setWeight(pdm.getAverage());
				else
					spa.setWeight(pdm.overallAverage(ex.nrEval()));
			}
		}

	}

	/**
	 * Stops the producer if it is running and then every consumer.
	 */
	public void end() {
		if (prod != null && prod.isAlive()) {
			prod.end();
			prod.interrupt();
		}
		stopConsumers();
	}

	public void stopConsumers() {
		for (Consumer<LimitedDepthProduct> c : cons) {
			c.end();
			c.interrupt();
		}
	}

}
