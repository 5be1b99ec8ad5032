/*
 * Daemon worker thread that takes products from a shared blocking queue, rates each one with an
 * error-allowing alpha-beta search bounded by the current need limits, and stores the rated
 * product in a shared map under its id. Other threads steer it through volatile fields: setNeed
 * changes the search window, preventInsert keeps the product being rated out of the map, and end
 * stops the loop. A product whose isNull() is true also stops it.
 */
package oblevo.schnapsen.rating.pieamc;

import at.softwisdom.eam.EamValue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EamConsumer extends Thread {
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

    public static final byte DISABLE_CAPPING = (byte) 127; //Need value that keeps capping disabled

    protected final ArrayBlockingQueue<EamProduct> inq;
    protected final ConcurrentHashMap<Long, EamProduct> outm;
    /**
     * Only non-null when rating timings are measured; consume reads it under the same flag.
     */
    protected final ThreadMXBean tb;

    /**
     * take() blocks, so setting this alone does not wake an idle consumer; an interrupt makes run
     * leave through the catch.
     */
    protected volatile boolean eoc;
    protected volatile boolean noinsert;
    /** cap limit for own need */
    protected volatile int iNeed;
    /** cap limit for opponent's need */
    protected volatile int opNeed;

    //Methods
    public EamConsumer(ArrayBlockingQueue<EamProduct> inq, ConcurrentHashMap<Long, EamProduct> outm) {
        this.inq = inq;
        this.outm = outm;
        this.iNeed = 7;
        this.opNeed = iNeed;
        this.eoc = false;
        if (oblevo.schnapsen.Conf.MEASURE_RATING_TIMINGS) {
            this.tb = ManagementFactory.getThreadMXBean();
        } else {
            tb = null;
        }
        this.noinsert = false;
        this.setDaemon(true);
    }

    /**
     * Each limit is updated on its own. For example, with iNeed already 127, setNeed(5, 3) keeps
     * iNeed at 127 and sets opNeed to 3.
     */
    public void setNeed(byte iNeed, byte opNeed) {
        //Once capping is disabled it stays disabled
        if (this.iNeed != DISABLE_CAPPING) {
            this.iNeed = iNeed;
        }
        if (this.opNeed != DISABLE_CAPPING) {
            this.opNeed = opNeed;
        }
    }

    public void preventInsert() {
        this.noinsert = true;
    }

    public void end() {
        eoc = true;
    }

    @Override
    public void run() {
        EamProduct p;
        try {
            for (; !eoc; ) {
                p = inq.take();
                // Cleared after each take, so a preventInsert call made while the thread waits is
                // lost. Only a call made during consume keeps that product out of outm.
                noinsert = false;
                //TODO correct condition ?
                if (p.isNull()) {
                    // A null product works as a stop marker and is never rated or stored.
                    eoc = true; //TODO is this necessary ?
                    continue;
                }
                consume(p);
                // Storing under the id lets the extractor find the product. An entry already under
                // that id is replaced.
                if (!noinsert) {
                    //TODO if exists
                    outm.put(p.getID(), p); //TODO p.getID() used as key in another hashmap, ok to use it again ?
                    if ((LOGGER != null) && (p.getID() > -1)) {
                        LOGGER.log(Level.FINER, getName()+", rated: "+p.getID());
                    }

                    if (LOGGER != null) {
                        LOGGER.log(Level.FINE, getName()+", rated: "+p.getID()+", rating: "+p.getRating());
                    }
                    if (LOGGER != null) {
                        LOGGER.log(Level.FINEST, getName()+", hashset size: "+outm.size()+", hashset: "+outm);
                    }
                } else {
                    if ((LOGGER != null)) {
                        LOGGER.log(Level.FINE, getName()+", rated but NOT inserting: "+p.getID());
                    }
                }
            }
        } catch (InterruptedException ex) {
            if (eoc) {
                return;
            }
            //TODO else, must retry
        }
    }

    private void consume(EamProduct p) {
        long start=0;
        //TODO if eamDepth == 0 then skip everything, even getThreadCpuTime at start ?
        if (oblevo.schnapsen.Conf.MEASURE_RATING_TIMINGS) {
            start = tb.getThreadCpuTime(getId());
        }
        // The needs are read once, so the search and the capping use the same window even if
        // setNeed runs meanwhile. With iNeed 7 and opNeed 7, the search runs between -7 and 7, and
        // the rating is capped to that range.
        final int op = opNeed;
        final int own = iNeed;
        EamValue eamValue = p.getEamNodeFiSchnapsen().errorAllowingAlphabetaHybrid(-op, own, p.getEamDepth(), Integer.MAX_VALUE);
        p.setRating(eamValue.capLimits(-op, own));
	//TODO let fiSchnapsen, too, find out the dealer

        if (oblevo.schnapsen.Conf.MEASURE_RATING_TIMINGS) {
            // Stores the thread CPU time in nanoseconds spent on this one product.
            p.setTiming(tb.getThreadCpuTime(getId()) - start);
        }
    }

}
