/*
 * Base producer thread: run clears the input queue, then repeatedly calls
 * produceAWorldsSituations. After each success it records pid's range in pl under pl's lock and
 * advances pid. It stops when that call returns false or end() is called.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;

import oblevo.schnapsen.OpponentsCards;
import oblevo.schnapsen.Situation;

public abstract class LimitedDepthProducer extends Thread {

	private static final int DEBUG=0;

	protected ArrayBlockingQueue<LimitedDepthProduct> inq;
	protected LinkedList<ArrayList<Long>> pl;
	protected LimitedDepthTree<LimitedDepthNodeDatum> tree;
	protected Situation sit;
	protected OpponentsCards opp;
	protected ProductId pid;
	
	/**
	 * Volatile so that end() called from another thread stops the loop.
	 */
	protected volatile boolean eop;

	public void end() {
		eop=true;
	}
	
	public long nrof() {
		return opp.getNrof();
	}
	@Override
	public void run() {
		inq.clear();
		while (!eop) {
			if(!produceAWorldsSituations()) {
				eop=true;
				return;
			}
			if (eop)
				return;
			synchronized(pl) {
				pl.add(pid.range());
			}
			pid.nextBlock();
		}
	}
	
	protected abstract boolean produceAWorldsSituations();
}
