package oblevo.schnapsen.rating;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import oblevo.schnapsen.Conf;

/**
 * A Consumer is a parallel executing Thread which takes a Product from the
 * Input Queue, determines the rating with the contained objects
 * and puts it then to the Output Map.
 * @param <T> The type of Product to consume
 */
public class Consumer<T extends Product> extends Thread {

    @SuppressWarnings("unused")
    private static final int DEBUG = 0;

    private final ArrayBlockingQueue<T> inq;
    private final ConcurrentHashMap<Long, T> outm;
    private final ThreadMXBean tb;

    /**
     * All flags are volatile because other threads set them.
     */
    private volatile boolean eoc;
    private volatile boolean noinsert;
    private volatile int iNeed;
    private volatile int opNeed;
    private volatile int ratingVersion;

    /**
     * Instantiates a new consumer.
     * @param inq Input queue for Product and FiSchnapsen instances
     * @param outm Output hash map for finished Products
     */
    public Consumer(ArrayBlockingQueue<T> inq, ConcurrentHashMap<Long, T> outm) {
        this.inq = inq;
        this.outm = outm;
        // Default bounds for rate3.
        iNeed = 7;
        opNeed = 7;
        ratingVersion = 1;
        eoc = false;
        // tb is set only when timings are measured. consume() reads it under the same flag.
        if (Conf.MEASURE_RATING_TIMINGS) {
            tb = ManagementFactory.getThreadMXBean();
        } else {
            tb = null;
        }
        noinsert = false;
        setDaemon(true);
    }

    /**
     * Sets the rating version (
     * @see FiSchnapsen#rate1(), FiSchnapsen#rate2(), FiSchnapsen#rate3(int, int))
     *
     * @param ratingVersion the version:
     * 1 rates the situation by a final calculation,
     * 2 rates the situation by a partial calculation,
     * 3 rates the situation by a stated play calculation.
     * @return true if the version is set for valid values, otherwise false.
     */
    public boolean setRatingVersion(int ratingVersion) {
        // Outside 1..3 the version stays unchanged.
        if (ratingVersion < 1 || ratingVersion > 3) return false;
        this.ratingVersion = ratingVersion;
        return true;
    }

    /**
     * Gets the rating version.
     * For possible values
     * @see Consumer#setRatingVersion(int)
     *
     * @return the rating version
     */
    public int getRatingVersion() {
        return ratingVersion;
    }

    /**
     * Sets the bounds passed to the third rating version.
     *
     * @param iNeed the own need
     * @param opNeed the opponent's need
     */
    public void setNeed(byte iNeed, byte opNeed) {
        // The bytes widen to int.
        this.iNeed = iNeed;
        this.opNeed = opNeed;
    }

    /**
     * Prevent {@link #run()} from inserting the Product currently
     * being consumed into its Output map.
     */
    public void preventInsert() {
        noinsert = true;
    }

    /**
     * Ends the execution of the Thread.
     */
    public void end() {
        eoc = true;
    }

    /**
     * A loop which may be ended by the method end().
     * Within this loop inq.take() and consume(Product) are called,
     * and outm.put(ID, Product) if !noinsert.
     */
    @Override
    public void run() {
        try {
            while (! eoc) {
                T p = inq.take();
                // Reset for each product, so preventInsert() affects only the product currently
                // being consumed.
                noinsert = false;
                // A product without FiSchnapsen acts as a stop marker and ends this consumer.
                if (p.getFiSchnapsen() == null) {
                    eoc = true;
                    continue;
                }
                consume(p);
                if (! noinsert) {
                    outm.put(p.getID(), p);
                }
            }
        } catch (InterruptedException ex) {
            // The thread ends on any interrupt; eoc only decides the quiet return.
            if (eoc) return;
        }
    }

    private void consume(Product p) {
        long start = 0;
        if (Conf.MEASURE_RATING_TIMINGS) {
            // CPU time of this thread, since consume() runs on it.
            start = tb.getThreadCpuTime(getId());
        }
        if (ratingVersion == 3) {
            // The opponent's need, negated, is the lower bound and the own need the upper bound.
            p.setRating(p.getFiSchnapsen().rate3(- opNeed, iNeed));
        } else if (ratingVersion == 2) {
            p.setRating(p.getFiSchnapsen().rate2());
        } else {
            // Version 1 and any other value use rate1.
            p.setRating(p.getFiSchnapsen().rate1());
        }
        if (Conf.MEASURE_RATING_TIMINGS) {
            p.setTiming(tb.getThreadCpuTime(getId()) - start);
        }
    }
}
