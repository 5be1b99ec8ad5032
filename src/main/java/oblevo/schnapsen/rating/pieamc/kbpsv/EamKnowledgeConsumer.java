/*
 * Worker thread that repeatedly takes products from the shared blocking queue, rates each one with
 * an error-allowing alpha-beta hybrid search and stores it under its id in the shared map. A
 * product whose isNull() is true, or end() followed by an interrupt, stops the loop.
 * preventInsert() lets the controller keep the product now in progress out of the map; the flag is
 * reset on every take, so it affects only that one product.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv;

import at.softwisdom.eam.EamValue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.rating.pieamc.EamProduct;

public class EamKnowledgeConsumer extends Thread {
	protected static final int DEBUG=0;

	protected final ArrayBlockingQueue<EamKnowledgeProduct> inq;
        protected final ConcurrentHashMap<Long, EamKnowledgeProduct> outm;
	
	protected final ThreadMXBean tb;
	
        protected Logger logger;

	protected volatile boolean eoc,noinsert;
        /**
         * Search window bounds for the own side and the opponent; both start at 7, and setNeed may
         * change them while the thread runs.
         */
        protected volatile int iNeed, opNeed;
	
	public EamKnowledgeConsumer(
			ArrayBlockingQueue<EamKnowledgeProduct> inq,
			ConcurrentHashMap<Long, EamKnowledgeProduct> outm) {
		super();
		this.inq = inq;
		this.outm = outm;
		
                logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv");
                
                iNeed=7;
                opNeed=7;
		
		eoc=false;
		
		if (Conf.MEASURE_RATING_TIMINGS) {
			tb=ManagementFactory.getThreadMXBean();
		} else {
			tb=null;
		}
		noinsert=false;
		// Daemon, so a consumer blocked in take() never keeps the JVM alive.
		setDaemon(true);
	}
	
        public void setNeed(byte iNeed, byte opNeed) {
            this.iNeed=iNeed;
            this.opNeed=opNeed;
        }
        
	/**
	 * Prevents the product currently being consumed from being put
	 * into "outm". The flag is cleared again when the next product is taken.
	 */
	public void preventInsert() {
		noinsert=true;
	}
	public void end() {
		eoc=true;
	}
	public void run() {
		try {
			EamKnowledgeProduct p;
			while (!eoc) {
				p=inq.take();
				
				noinsert=false;
				
				if (p.isNull()) {
					// A null product ends the consumer
					eoc=true;
					continue;
				}
				consume(p);
				
				if (!noinsert) {
					outm.put(p.getID(), p);
				}
			}
		} catch (InterruptedException ex) {
			if (eoc) {
				return;
			}
		}
	}
	
    private void consume(EamProduct p) {
            long start=0;
            if (Conf.MEASURE_RATING_TIMINGS) {
                    start=tb.getThreadCpuTime(getId());
            }
            // Both bounds are read once, so the search and the clamp below use the same pair even
            // if setNeed runs concurrently; with the defaults the window is -7 to 7 and the rating
            // is capped to that range.
            final int op = opNeed;
            final int own = iNeed;
            EamValue eamValue = p.getEamNodeFiSchnapsen().errorAllowingAlphabetaHybrid(-op, own, p.getEamDepth(), Integer.MAX_VALUE);
            p.setRating(eamValue.capLimits(-op, own));
            if (Conf.MEASURE_RATING_TIMINGS) {
                    p.setTiming(tb.getThreadCpuTime(getId())-start);
            }
    }
	
}
