package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.SimsTableUser;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.util.MyLogger;

/**
 * Enterprise to compute an average value for an instance of Situation
 * and its SimplePlayersActions with separate producer and consumer Threads.
 * You may do calculations for non-closed deals or also for closed deals.
 * Just if any PlayersAction inside the Situation is an action which can
 * also occur on closed cards, then the closed option is taken also into
 * account. Closed deals are calculated through a second queue of
 * limited size.
 */
public class AvgRater implements SimsTableUser {

    @SuppressWarnings("unused")
    private static final int DEBUG = 0;

    /**
     * Hard limit of 120000 ms (2 minutes), even when minVal is not yet reached.
     */
    private static final int abortAfterMillis = 120000;

    /**
     * inq1 feeds non-closed deals, inq2 closed deals.
     */
    private final ArrayBlockingQueue<AvgProduct> inq1;
    private final ArrayBlockingQueue<AvgProduct> inq2;
    
    private AvgProducer<AvgProduct> prod1;
    private AvgProducer<AvgProduct> prod2;
    private ArrayList<Consumer<AvgProduct>> cons1;
    private ArrayList<Consumer<AvgProduct>> cons2;
    /**
     * Shared by both producers and the extractor. Access is guarded by its monitor.
     */
    private final LinkedList<ArrayList<Long>> pl = new LinkedList<ArrayList<Long>>();
    private final ConcurrentHashMap<Long, AvgProduct> outm = new ConcurrentHashMap<Long, AvgProduct>();
    private AvgExtractor<AvgProduct> ex = new AvgExtractor<AvgProduct>(outm, pl);

    private int ttth;
    private int cycstyle;
    private MyLogger ml;

    /**
     * Instantiates a new rater.
     *
     * @param ml the MyLogger
     * @param nrConsQ1 the number of consumers in queue 1 for normal
     * simulations.
     * @param nrConsQ2 the number of consumers in queue 2 for
     * closed deal simulations.
     * @param ttth the time needed for all simulations (in millis)
     */
    public AvgRater(MyLogger ml, int nrConsQ1, int nrConsQ2, int ttth) {
        inq1 = new ArrayBlockingQueue<AvgProduct>(Conf.INQ1_SIZE);
        inq2 = new ArrayBlockingQueue<AvgProduct>(Conf.INQ2_SIZE);
        cons1 = new ArrayList<Consumer<AvgProduct>>();
        // Consumers start here and outlive every init/makePayoffActionList round. They wait on
        // their queue between rounds.
        for (int i = 0; i < nrConsQ1; i++) {
            Consumer<AvgProduct> c = new Consumer<AvgProduct>(inq1, outm);
            c.setName("ConsumerQ1-" + c.getId());
            c.start();
            cons1.add(c);
        }
        cons2 = new ArrayList<Consumer<AvgProduct>>();
        for (int i = 0; i < nrConsQ2; i++) {
            Consumer<AvgProduct> c = new Consumer<AvgProduct>(inq2, outm);
            c.setName("ConsumerQ2-" + c.getId());
            c.start();
            cons2.add(c);
        }
        this.ttth = ttth;
        // Default cycle style, replaceable by setCycstyle() before init().
        cycstyle = 100001;
        this.ml = ml;
    }

    /**
     * Gets the self description.
     *
     * @return the self description
     */
    public String getSelfDescription() {
        return "millisToThink: " + ttth + ", " +
                "cycleStyle: " + cycstyle + ", " +
                "cons1: " + cons1.size() + ", " +
                "cons2: " + cons2.size();
    }

    /**
     * Sets the rating version on all Consumers.
     *
     * @param ratingVersion the version:
     * 1 rates the situation by a final calculation,
     * 2 rates the situation by a partial calculation,
     * 3 rates the situation by a stated play calculation.
     * @return true if the version is set for valid values, otherwise false.
     */
    public boolean setRatingVersion(int ratingVersion) {
        boolean ret = true;
        for (Consumer<AvgProduct> c: cons1) {
            if (! c.setRatingVersion(ratingVersion)) ret = false;
        }
        for (Consumer<AvgProduct> c: cons2) {
            if (! c.setRatingVersion(ratingVersion)) ret = false;
        }
        return ret;
    }

    /**
     * Sets the cycle playstyle.
     * @param cycstyle The new cycle playstyle
     */
    @Override
    public void setCycstyle(int cycstyle) {
        this.cycstyle = cycstyle;
    }

    /**
     * Sets the time needed for all simulations.
     *
     * @param ttth the new time (in millis)
     */
    public void setTtth(int ttth) {
        this.ttth = ttth;
    }

    /**
     * Initialize before calculation.
     *
     * @param sit the current situation
     */
    public void init(Situation sit) {
        // The extractor is reset before new producers exist, so stale ids and products are gone
        // first.
        ex.reset(sit.getPas());
        // A second producer on inq2 runs only when the situation has closing actions.
        if (sit.closingActions()) {
            prod1 = new AvgProducer<AvgProduct>(inq1, pl, sit, AvgProducer.NONCLOSING_ACTIONS, cycstyle);
            prod1.setName("ProducerQ1-" + prod1.getId());
            prod2 = new AvgProducer<AvgProduct>(inq2, pl, sit, AvgProducer.CLOSING_ACTIONS, cycstyle);
            prod2.setName("ProducerQ2-" + prod2.getId());
        } else {
            prod1 = new AvgProducer<AvgProduct>(inq1, pl, sit, AvgProducer.NONCLOSING_ACTIONS, cycstyle);
            prod1.setName("ProducerQ1-" + prod1.getId());
            prod2 = null;
        }
    }

    /**
     * Provides an average value and Root Mean Square (RMS) value
     * for the situation and its SimplePlayersActions.
     * Whether closing actions of the Situation given to init(Situation)
     * exist determines if only normal or both normal and closed deals
     * will be calculated.
     *
     * @param minVal minimal suggested count of rated actions.
     * Restricted by the time to think also.
     * @return the PayoffActionList inside the current Situation.
     */
    public PayoffActionList makePayoffActionList(int minVal) {
        long start = System.currentTimeMillis();
        // init() must precede each call, since a producer thread can start only once.
        prod1.start();
        if (prod2 != null) prod2.start();
        int n = 0;
        long ratedOpen = 0;
        // Runs until ttth has passed and minVal open results exist, never past abortAfterMillis.
        // It stops early when no producer is alive and all blocks are collected. Example: ttth
        // 3000, minVal 500, only 300 results after 3 s: the loop continues, up to 120 s.
        while ((System.currentTimeMillis() - start < ttth || ratedOpen < minVal) 
                && System.currentTimeMillis() - start < abortAfterMillis &&
                ((prod1 != null && prod1.isAlive()) || (prod2 != null && prod2.isAlive()) || ! ex.allCollected())) {
            try {
                Thread.sleep(10);
                // Extracts on every 10th sleep, about every 100 ms.
                if (++n % 10 == 0) {
                    ex.extract();
                    // With minVal 0, ratedOpen stays 0 and only the time condition counts.
                    if (minVal > 0) ratedOpen = ex.getPayoffActionList().getOpenLength();
                }
            } catch (InterruptedException e) {}
        }
        // The queue is cleared after stopping the producer, so the consumers get no further
        // products.
        if (prod1 != null && prod1.isAlive()) {
            prod1.end();
            prod1.interrupt();
            inq1.clear();
        }
        if (prod2 != null && prod2.isAlive()) {
            prod2.end();
            prod2.interrupt();
            inq2.clear();
        }
        // Consumers drop only the product in progress. They reset the flag on their next take.
        for (Consumer<AvgProduct> c: cons1) c.preventInsert();
        for (Consumer<AvgProduct> c: cons2) c.preventInsert();
        // A final extract collects blocks finished meanwhile. Unfinished blocks stay uncollected.
        ex.extract();
        PayoffActionList ret = ex.getPayoffActionList();
        StringBuilder sbp = new StringBuilder();
        sbp.append("Calculated: (");
        if (prod2 != null) {
            sbp.append(ret.getClosedLength());
            sbp.append('/');
            sbp.append(prod2.nrof());
            sbp.append('=');
            // Floating division, so nrof() of 0 yields NaN or Infinity instead of an exception.
            // Example: 450/1000 gives 45%.
            sbp.append(Conf.lpercf.format(100.0*ret.getClosedLength()/prod2.nrof()));
            sbp.append("%), (");
        }
        sbp.append(ret.getOpenLength());
        sbp.append('/');
        sbp.append(prod1.nrof());
        sbp.append('=');
        sbp.append(Conf.lpercf.format(100.0*ret.getOpenLength()/prod1.nrof()));
        sbp.append("%)");
        ml.println(60, sbp);
        return ret;
    }

    /**
     * Ends the Rater and its Consumers.
     */
    public void end() {
        // Consumers are stopped too, so this rater is not used for another round afterwards.
        if (prod1 != null && prod1.isAlive()) {
            prod1.end();
            prod1.interrupt();
        }
        if (prod2 != null && prod2.isAlive()) {
            prod2.end();
            prod2.interrupt();
        }
        stopConsumers();
    }

    /**
     * Stops the consumers of this AvgRater.
     */
    public void stopConsumers() {
        for (Consumer<AvgProduct> c: cons1) {
            c.end();
            c.interrupt();
        }
        for (Consumer<AvgProduct> c: cons2) {
            c.end();
            c.interrupt();
        }
    }
}
