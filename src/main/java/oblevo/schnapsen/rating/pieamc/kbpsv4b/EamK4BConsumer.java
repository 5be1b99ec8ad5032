/*
 * Runs as a daemon worker that takes products from the shared queue and rates each with an
 * error-allowing alpha-beta search bounded by the opponent's and own needs. It stores the rated
 * product in the output map under its id unless insertion has been blocked. A product whose
 * isNull() is true, or end() followed by an interrupt, stops the loop. Optionally records the
 * thread CPU time spent per product.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import at.softwisdom.eam.EamValue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.rating.pieamc.EamProduct;

public class EamK4BConsumer extends Thread {

	protected static final int DEBUG = 0;

	protected final ArrayBlockingQueue<EamK4BProduct> inq;
	protected final ConcurrentHashMap<Long, EamK4BProduct> outm;

	protected final ThreadMXBean tb;

	protected Logger logger;

	/**
	 * End flag, set by end() or by a null product.
	 */
	protected volatile boolean eoc;
	
	protected volatile boolean noinsert;

	/**
	 * Default 7/7 until setNeed. Read afresh for each product.
	 */
	protected volatile int iNeed;
	protected volatile int opNeed;


	public EamK4BConsumer (ArrayBlockingQueue<EamK4BProduct> inq, ConcurrentHashMap<Long, EamK4BProduct> outm) {
		this.inq = inq;
		this.outm = outm;
		this.logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
		this.iNeed = 7;
		this.opNeed = 7;
		this.eoc = false;
		
		if (Conf.MEASURE_RATING_TIMINGS)
			tb = ManagementFactory.getThreadMXBean();
		else
			tb = null;

		this.noinsert = false;
		
		setDaemon(true);
	}

	public void setNeed(byte iNeed, byte opNeed) {
		this.iNeed = iNeed;
		this.opNeed = opNeed;
	}

	public void preventInsert() {
		this.noinsert = true;
	}

	public void end() {
		eoc = true;
	}

	@Override
	public void run() {
		try {
			while (!eoc) {
				EamK4BProduct p = inq.take();
				// Reset for each product taken, so preventInsert only affects the product being
				// rated when it is called.
				noinsert = false;
				if (p.isNull()) {
					/*
					 * If we see a product marked as null, we are finished producing!
					 */
					eoc = true;
				} else {
					consume(p);
					if (!noinsert) {
						outm.put(p.getID(), p);
					}

				}
			}
		} catch (InterruptedException ex) {
			if (eoc) {
				// Make sure it really stops on command. A method reporting isAlive() should not continue only because it has been externally interrupted, as this would be confusing.
				return;
			}
		}
	}
	private void consume(EamProduct p) {
		long start = 0;
		if (Conf.MEASURE_RATING_TIMINGS) {
			start = tb.getThreadCpuTime(this.getId());
		}
		
		// Local copies keep the search and the capping on the same bounds even if setNeed runs
		// meanwhile.
		final int op = opNeed;
		final int own = iNeed;
		// The window is -opNeed..iNeed; for example, needs 7/4 search within -4..7.
		EamValue eamValue = p.getEamNodeFiSchnapsen().errorAllowingAlphabetaHybridByMinDecisions(-op, own, p.getEamDepth(), Integer.MAX_VALUE);

		p.setRating(eamValue.capLimits(-op, own));
		
		if (Conf.MEASURE_RATING_TIMINGS) {
			p.setTiming(tb.getThreadCpuTime(this.getId())-start);
		}
	}
}
