package oblevo.schnapsen.rating.pieamc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.SimsTableUser;
import oblevo.schnapsen.Situation;

//In contrast to EamRater, this one shall stick to simulation fairness
//and honesty principle
//It should be used with getDepth, i.e. the candidate moves are easy
//to compare because they are equally calculated,
//i.e. first calculate and THEN write into the vector
//cause this is the only way to stick to simulaion fairness and honesty
//the success rate differs from simulation run to simulation run but
//this shoud be ok


public class EamFairRater implements SimsTableUser {

    /**
     * Hard ceiling of 120 s, applied regardless of millisecondsToThink or minVal.
     */
    private static final int abortAfterMillis = 120000;
    //Logging
    private static Logger LOGGER;

    static {
        if (oblevo.schnapsen.rating.pieamc.Conf.LEVEL == java.util.logging.Level.OFF) {
            LOGGER = null;
        } else {
            LOGGER = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");
        }
    }

    /**
     * Search depth indexed by plies left, 0..19. Indexes 0..11 all take the first argument. With
     * EAMHYBRID_LOWEST, 5 plies left give depth 11, 14 give 4 and 19 give 1.
     */
    public static enum EamDepthRegime {
        //The highest EAM_DEPTH valid during all passes is important
        //cause alphabeta needs it intrinsicly and is not smart against
        //suddenly rising depth
        //TODOL clarify wth depth[15] is valid the largest one -> ?
        EAMHYBRID_NONE(0, 0, 0, 0, 0, 0, 0, 0, 0),
        EAMHYBRID_ONE(1, 1, 1, 1, 1, 1, 1, 1, 1),
        EAMHYBRID_TWO(2, 2, 2, 2, 2, 2, 2, 2, 2),
        EAMHYBRID_THREE(3, 3, 3, 3, 3, 3, 3, 3, 3),
        EAMHYBRID_FOUR(4, 4, 4, 4, 4, 4, 4, 4, 4),
        EAMHYBRID_LOWEST(11, 6, 5, 4, 3, 2, 1, 2, 1),
        EAMHYBRID_LOWER(11, 7, 6, 5, 4, 4, 3, 3, 3),
        EAMHYBRID_LOW(11, 9, 8, 6, 6, 5, 5, 4, 4),
        EAMHYBRID(11, 12, 13, 14, 12, 9, 7, 5, 4);

        private final int[] eamDepth;

        EamDepthRegime(int eamDepth11Ply, int eamDepth12Ply,
                int eamDepth13Ply, int eamDepth14Ply,
                int eamDepth15Ply,
                int eamDepth16Ply, int eamDepth17Ply,
                int eamDepth18Ply, int eamDepth19Ply
        ) {
            eamDepth = new int[20];
            for (int i = 0; i < 12; ++i) {
                eamDepth[i] = eamDepth11Ply;
            }
            eamDepth[12] = eamDepth12Ply;
            eamDepth[13] = eamDepth13Ply;
            eamDepth[14] = eamDepth14Ply;
            eamDepth[15] = eamDepth15Ply;
            eamDepth[16] = eamDepth16Ply;
            eamDepth[17] = eamDepth17Ply;
            eamDepth[18] = eamDepth18Ply;
            eamDepth[19] = eamDepth19Ply;
        }

        public int getEamDepth(int plyLeft) {
            // A plyLeft outside 0..19 throws ArrayIndexOutOfBoundsException.
            return eamDepth[plyLeft];
        }
    }


    private final ArrayBlockingQueue<EamProduct> inq; //TODO remove, not really necessary
    private EamFairProducer prod;
    private ArrayList<EamConsumer> cons;

    //TODO let updates of assignments always enter protected block
    //TODO update glues, i.e. object references (which represent the info)
    //everything with references, updating nonreferenced objects has no effect
    private final LinkedList<ArrayList<Long>> pl = new LinkedList<ArrayList<Long>>(); //productIds possibly not yet in outm
    private final ConcurrentHashMap<Long, EamProduct> outm = new ConcurrentHashMap<Long, EamProduct>();
    private EamExtractor ex = new EamExtractor(outm, pl);

    private int millisecondsToThink;
    private int cycstyle;
    private EamDepthRegime eamDepthRegime;

    public EamFairRater(int nrConsQ1, int millisecondsToThink) {
        // The queue capacity bounds how many products are waiting to be rated.
        inq = new ArrayBlockingQueue<EamProduct>(oblevo.schnapsen.Conf.INQ1_SIZE);
        cons = new ArrayList<EamConsumer>();
        EamConsumer c;
        // Consumers start here and stay alive across init calls. Only end() or stopConsumers stops
        // them.
        for (int i = 0; i < nrConsQ1; ++i) {
            c = new EamConsumer(inq, outm);
            c.setName("ConsumerQ1-" + c.getId());
            c.start();
            cons.add(c);
        }
        this.millisecondsToThink = millisecondsToThink;
        // Default passed to initCycle by each new producer.
        this.cycstyle = 100001;
        eamDepthRegime = EamDepthRegime.EAMHYBRID_LOWEST;
    }

    public void setEamDepthRegime(EamDepthRegime eamDepthRegime) {
        this.eamDepthRegime = eamDepthRegime;
    }

    public String descriptionString() {
        StringBuilder sb = new StringBuilder();
        sb.append("cons: ");
        sb.append(cons.size());
        sb.append(", cycstyle: ");
        sb.append(cycstyle);
        sb.append(", eamDepthRegime: ");
        sb.append(eamDepthRegime);
        sb.append(", millisecondsToThink: ");
        sb.append(millisecondsToThink);
        return sb.toString();
    }

    @Override
    public void setCycstyle(int cycstyle) {
        this.cycstyle = cycstyle;
    }

    public void setMillisecondsToThink(int millisecondsToThink) {
        this.millisecondsToThink = millisecondsToThink;
    }

    public void setNeed(byte iNeed, byte opNeed) {
        for (EamConsumer eamConsumer : cons) {
            eamConsumer.setNeed(iNeed, opNeed);
        }
    }

    public byte getINeed() {
        //All consumers have the same need
        return (byte) cons.get(0).iNeed;
    }

    public byte getOpNeed() {
        //All consumers have the same need
        return (byte) cons.get(0).opNeed;
    }

    /**
     * Must run before makeEamVectorPlayersActionList. A fresh producer is needed per situation
     * because a Thread starts only once.
     */
    public void init(Situation sit) {
        ex.reset(sit.getPas());
        prod = new EamFairProducer(inq, pl, sit, cycstyle, eamDepthRegime);
        //TODO probably remove counter (since 2 end ?) by using Current Thread
        prod.setName("FairProducerQ1-" + prod.getId());
    }

    public EamVectorPlayersActionList makeEamVectorPlayersActionList(int minVal) {
        long start = System.currentTimeMillis();
        // Calling this twice without init in between throws IllegalThreadStateException.
        prod.start();
        int n = 0;
        long ratedOpen = 0;
        // Runs while think time remains or fewer than minVal open ratings exist. It never runs
        // past abortAfterMillis, and only while the producer lives or id lists are uncollected.
        // With 2000 ms and minVal 0, it stops at 2 s, or earlier once everything is collected.
        while (((System.currentTimeMillis() - start < millisecondsToThink) || (ratedOpen < minVal))
                && ((System.currentTimeMillis() - start < abortAfterMillis))
                && ((prod != null && prod.isAlive() || !ex.allCollected()))) {
            try {
                //Let consumers in peace for some time
                Thread.sleep(10);

                // Every tenth 10 ms sleep, so extraction happens about every 100 ms.
                if ((++n) % 10 == 0) {
                    ex.extract();
                    if (LOGGER != null) {
                        //Extracting introduces redundancy!
                        EamVectorPlayersActionList ret = ex.getEamVectorPlayersActionList();

                        StringBuilder sbp = new StringBuilder();
                        sbp.append("Calculated: (");
                        sbp.append(ret.getOpenLength());
                        sbp.append('/');
                        sbp.append(prod.nrof());
                        sbp.append('=');
                        sbp.append(oblevo.schnapsen.Conf.lpercf.format(ret.getOpenLength()*100.0/prod.nrof()));
                        sbp.append("%)");

                        LOGGER.log(Level.FINE, sbp.toString());
                    }

                    // With minVal 0, ratedOpen stays 0 and only time decides.
                    if (minVal > 0) {
                        ratedOpen = ex.getEamVectorPlayersActionList().getOpenLength();
                    }
                }

            } catch (InterruptedException e) {
            }
        }

        //Maybe prod is done and destroyed
		if ((prod != null) && prod.isAlive()) {
			prod.end();
			prod.interrupt();

			// Products still queued are dropped. Their ids never reach outm, so the lists
			// containing them are never harvested.
			inq.clear(); //remove remaining objs, free Objs for gc
		}

        //Deactivate inserting into outm
        for (EamConsumer c : cons) {
            // Keeps each product a consumer is rating at this moment out of outm.
            c.preventInsert();
        }

        if ((LOGGER != null)) {
            LOGGER.log(Level.FINEST, "EamFairRater: About to call last extract");
        }

        //Do last extract step to produce return value
        //TODO optimize, maybe there is a thread-safe way to provide return value during last round ?
        ex.extract();
        EamVectorPlayersActionList ret = ex.getEamVectorPlayersActionList();

        StringBuilder sbp = new StringBuilder();
        sbp.append("Calculated: (");
        sbp.append(ret.getOpenLength());
        sbp.append('/');
        sbp.append(prod.nrof());
        sbp.append('=');
        sbp.append(oblevo.schnapsen.Conf.lpercf.format(ret.getOpenLength()*100.0/prod.nrof()));
        sbp.append("%)");

        if ((LOGGER != null)) {
            LOGGER.log(Level.FINE, sbp.toString());
            LOGGER.log(Level.FINE, ex.getEamVectorPlayersActionList().toString());
        }

        return ret;
	}

	public void end() {
		if ((prod != null) && prod.isAlive()) {
			prod.end();
			prod.interrupt();
		}
		// Stops producer and consumers. The consumers are not restarted afterwards.
		stopConsumers();
	}

	public void stopConsumers() {
		for (EamConsumer c : cons) {
			c.end();
			c.interrupt();
		}
	}

}
