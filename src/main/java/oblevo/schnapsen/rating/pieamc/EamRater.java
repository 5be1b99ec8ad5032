/*
 * Coordinates the whole rating of one situation. The consumers are started in the constructor and
 * keep running across situations. init() must be called before each
 * makeEamVectorPlayersActionList(), because a producer thread can be started only once. Producers
 * and consumers share the lock-guarded block list pl and the concurrent map outm with the
 * EamExtractor. The polling loop repeatedly extracts results until time, the minimum count, or the
 * producers and the extractor say stop. Calling end() stops every thread.
 */
package oblevo.schnapsen.rating.pieamc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.SimsTableUser;
import oblevo.schnapsen.Situation;

/**
 * <p>
 * Given a {@link Situation},
 * {@link #makeEamVectorPlayersActionList(int)}
 * returns a list with EAM ratings for the players actions of the Situation.
 * 
 * <p>
 * Multiple schnapsen states are produced using up to two EamProducers.
 * The first produces all situations that are still open, the second produces
 * all situations that are closed.
 * The producers put the situations they produce in queues, which are consumed
 * by EamConsumers, that calculate EAM values for them.
 * While the producers work, EamExtractor is used to collect the ratings
 * for the players actions.
 * 
 */
public class EamRater implements SimsTableUser {

    /**
     * Hard limit that ends the loop even when minVal open ratings have not been reached.
     */
    private static final int abortAfterMillis = 120000; // Abort after 2 minutes when still not finished

    private static Logger LOGGER;
    static {
        if (Conf.LEVEL == Level.OFF) {
            LOGGER = null;
        } else {
            LOGGER = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");    	
        }
    }

    private final ArrayBlockingQueue<EamProduct> inq1;
    private final ArrayBlockingQueue<EamProduct> inq2;

    private EamProducer prod1;
    private EamProducer prod2;

    private ArrayList<EamConsumer> cons1;
    private ArrayList<EamConsumer> cons2;

    /**
     * pl receives finished id blocks from the producers, and outm receives rated products from the
     * consumers; the extractor reads both.
     */
    private final LinkedList<ArrayList<Long>> pl = new LinkedList<ArrayList<Long>>();
    private final ConcurrentHashMap<Long, EamProduct> outm = new ConcurrentHashMap<Long, EamProduct>();
    private EamExtractor ex = new EamExtractor(outm, pl);

    private int millisecondsToThink;

    private int cycstyle;

    /**
     * Maps the number of plies left to a search depth. Indices 0..11 all get d11, and 12..19 get
     * d12..d19. For example, EAMHYBRID_LOWEST gives getEamDepth(5) = 11 and getEamDepth(14) = 4.
     * An index above 19 throws ArrayIndexOutOfBoundsException.
     */
    public enum EamDepthRegime {
        EAMHYBRID_LOWEST(11,6,5,4,3,2,1,2,1),
        EAMHYBRID_LOWER(11,7,6,5,4,4,3,3,3),
        EAMHYBRID_LOW(11,9,8,6,6,5,5,4,4),
        EAMHYBRID(11,12,13,14,12,9,7,5,4)
        ;

        private final int[] eamDepth = new int[20];

        private EamDepthRegime(int d11, int d12, int d13, int d14, int d15, int d16, int d17, int d18, int d19) {
            for (int i = 0; i < 12; i++) {
                eamDepth[i]= d11;
            }
            eamDepth[12] = d12;
            eamDepth[13] = d13;
            eamDepth[14] = d14;
            eamDepth[15] = d15;
            eamDepth[16] = d16;
            eamDepth[17] = d17;
            eamDepth[18] = d18;
            eamDepth[19] = d19;
        }

        public int getEamDepth(int plyLeft) {
            return eamDepth[plyLeft];
        }
    }

    private EamDepthRegime eamDepthRegime;

    /**
     * 
     * @param nrConsQ1 Number of consumer threads working on open (Queue1) schnapsen
     * @param nrConsQ2 Number of consumer threads working on closed (Queue2) schnapsen
     * @param millisecondsToThink Budget in ms
     */
    public EamRater(int nrConsQ1, int nrConsQ2, int millisecondsToThink) {
        // Queue capacities come from Conf; producers block once a queue is full.
        inq1 = new ArrayBlockingQueue<EamProduct>(oblevo.schnapsen.Conf.INQ1_SIZE);
        inq2 = new ArrayBlockingQueue<EamProduct>(oblevo.schnapsen.Conf.INQ2_SIZE);
        cons1 = new ArrayList<EamConsumer>();
        // Consumers start immediately, so the rater owns running threads from construction until
        // end() or stopConsumers().
        for (int i = 0; i < nrConsQ1; i++) {
            EamConsumer c = new EamConsumer(inq1, outm);
            c.setName("ConsumerQ1-" + c.getId());
            c.start();
            cons1.add(c);
        }
        cons2 = new ArrayList<EamConsumer>();
        for (int i = 0; i < nrConsQ2; i++) {
            EamConsumer c = new EamConsumer(inq2, outm);
            c.setName("ConsumerQ2-" + c.getId());
            c.start();
            cons2.add(c);
        }
        this.millisecondsToThink = millisecondsToThink;
        this.cycstyle = 100001; // default
        // The regime and cycstyle are handed to producers in init(), so changing them affects only
        // later calls to init().
        eamDepthRegime = EamDepthRegime.EAMHYBRID_LOWEST;
    }

    public void setEamDepthRegime(EamDepthRegime eamDepthRegime) {
        this.eamDepthRegime = eamDepthRegime;
    }

    public String descriptionString() {
        return "cons: " + cons1.size() + "," + cons2.size() + ", cycstyle: " + cycstyle + ", ratingVersion: " + eamDepthRegime +
               ", millisecondsToThink: " + millisecondsToThink;
    }

    @Override
    public void setCycstyle(int cycstyle) {
        this.cycstyle = cycstyle;
    }

    public void setMillisecondsToThink(int millisecondsToThink) {
        this.millisecondsToThink = millisecondsToThink;
    }

    /**
     * Passes the needs on to all consumers.
     * @param iNeed
     * @param opNeed
     */
    public void setNeed(byte iNeed, byte opNeed) {
        for (EamConsumer eamConsumer : cons1) {
            eamConsumer.setNeed(iNeed, opNeed);
        }
        for (EamConsumer eamConsumer : cons2) {
            eamConsumer.setNeed(iNeed, opNeed);
        }
    }

    /**
     * Load a Situation for the Rater to work on.
     * @param sit
     */
    public void init(Situation sit) {
        // The extractor is reset to this situation's actions before new producers exist. prod1
        // always produces non-closing actions, and prod2 closing ones only when the situation has
        // any.
        ex.reset(sit.getPas());
        if (sit.closingActions()) {
            prod1 = new EamProducer(inq1, pl, sit, EamProducer.NONCLOSING_ACTIONS, cycstyle, eamDepthRegime);
            prod1.setName("ProducerQ1-" + prod1.getId());
            prod2 = new EamProducer(inq2, pl, sit, EamProducer.CLOSING_ACTIONS, cycstyle, eamDepthRegime);
            prod2.setName("ProducerQ2-" + prod2.getId());
        } else {
            prod1 = new EamProducer(inq1, pl, sit, EamProducer.NONCLOSING_ACTIONS, cycstyle, eamDepthRegime);
            prod1.setName("ProducerQ1-" + prod1.getId());
            prod2 = null;
        }
    }

    /**
     * Starts the producers made by init(), polls the extractor, then stops the producers and
     * returns the collected list. Calling it twice without init() would restart a finished thread
     * and throw IllegalThreadStateException.
     */
    public EamVectorPlayersActionList makeEamVectorPlayersActionList(int minVal) {
        long start = System.currentTimeMillis();
        prod1.start();
        if (prod2 != null) prod2.start();
        int n = 0;
        long ratedOpen = 0;
        // Keeps polling while the time is under budget or fewer than minVal open states are rated,
        // the 120000 ms limit is not reached, and a producer is alive or the extractor still
        // misses results. With a budget of 500 and minVal 0, it stops after about 500 ms, or
        // earlier once everything is produced and collected.
        while ((System.currentTimeMillis()-start < millisecondsToThink || ratedOpen < minVal) && System.currentTimeMillis()-start < abortAfterMillis &&
                (prod1 != null && prod1.isAlive()  || prod2 != null && prod2.isAlive()  || ! ex.allCollected())) {	
            try {
                Thread.sleep(10); //Wartet, bis die anderen Threads gegebenenfalls Zwischenergebnisse produziert haben
                // n runs through 0..9, so extract happens on every tenth 10 ms sleep, about every
                // 100 ms.
                n += 1;
                n %= 10;
                if (n == 0) {
                    ex.extract();
                    if(LOGGER != null) {
                        EamVectorPlayersActionList ret = ex.getEamVectorPlayersActionList();
                        StringBuilder sbp = new StringBuilder();
                        sbp.append("Calculated: (");
                        if (prod2 != null) {
                            sbp.append(ret.getClosedLength());
                            sbp.append('/');
                            sbp.append(prod2.nrof());
                            sbp.append('=');
                            sbp.append(oblevo.schnapsen.Conf.lpercf.format(ret.getClosedLength()*100d/prod2.nrof()));
                            sbp.append("%), (");
                        }
                        sbp.append(ret.getOpenLength());
                        sbp.append('/');
                        sbp.append(prod1.nrof());
                        sbp.append('=');
                        sbp.append(oblevo.schnapsen.Conf.lpercf.format(ret.getOpenLength()*100d/prod1.nrof()));
                        sbp.append("%)");

                        LOGGER.log(Level.FINE, sbp.toString());
                    }

                    // ratedOpen is only refreshed when minVal > 0; otherwise the condition
                    // ratedOpen < minVal is false anyway.
                    if(minVal > 0) ratedOpen = ex.getEamVectorPlayersActionList().getOpenLength();

                }
            } catch (InterruptedException ex) {}
        }
        // end() sets the flag, interrupt() frees a producer blocked in put, and clearing the queue
        // drops products no consumer has taken.
        if (prod1 != null && prod1.isAlive())	{
            prod1.end();
            prod1.interrupt();
            inq1.clear();
        }
        if (prod2 != null && prod2.isAlive())	{
            prod2.end();
            prod2.interrupt();
            inq2.clear();
        }
        // Consumers are told to preventInsert before the final extract.
        for (EamConsumer c : cons1) {
            c.preventInsert();
        }
        for (EamConsumer c : cons2) {
            c.preventInsert();
        }
        if(LOGGER != null) LOGGER.log(Level.FINEST, "AvgRater: About to call last extract");
        // Final extract after shutdown picks up the results that arrived since the last poll.
        ex.extract();
        EamVectorPlayersActionList ret = ex.getEamVectorPlayersActionList();
        StringBuilder sbp = new StringBuilder();
        sbp.append("Calculated: (");
        if (prod2 != null) {
            sbp.append(ret.getClosedLength());
            sbp.append('/');
            sbp.append(prod2.nrof());
            sbp.append('=');
            sbp.append(oblevo.schnapsen.Conf.lpercf.format(ret.getClosedLength()*100d/prod2.nrof()));
            sbp.append("%), (");
        }
        sbp.append(ret.getOpenLength());
        sbp.append('/');
        sbp.append(prod1.nrof());
        sbp.append('=');
        sbp.append(oblevo.schnapsen.Conf.lpercf.format(ret.getOpenLength()*100d/prod1.nrof()));
        sbp.append("%)");

        if(LOGGER != null) LOGGER.log(Level.FINE, sbp.toString());

        return ret;
    }

    /**
     * Stops the producers that are still alive and then every consumer.
     */
    public void end() {
        if (prod1 != null && prod1.isAlive())	{
            prod1.end();
            prod1.interrupt();
        }
        if (prod2 != null && prod2.isAlive())	{
            prod2.end();
            prod2.interrupt();
        }
        stopConsumers();
    }

    /**
    * Ends and interrupts all consumer threads.
    */
    public void stopConsumers() {
        for (EamConsumer c : cons1) {
            c.end();
            c.interrupt();
        }
        for (EamConsumer c : cons2) {
            c.end();
            c.interrupt();
        }
    }

}
