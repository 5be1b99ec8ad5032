/*
 * Rates a game position by running rate() once for each opponent hand and deck that opcards
 * generates, adding every integer result and its thread CPU time to one Rating. A caller builds it
 * from both hands, trick, turnup and leaders, sets myThreadId to the id of the thread that will
 * execute run(), and polls status, progress and averages while it works. terminate() may be called
 * from another thread to stop the loop early.
 */
package oblevo.schnapsen.rating;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.OpponentsCards;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.Trick;
import oblevo.schnapsen.util.MyFormatter;

public class Rater extends FiSchnapsen 
implements Runnable, Comparable<Rater> {
	private static final long serialVersionUID = 108L;

	private static final boolean VERBOSE = false;

	public static final int STATUS_NOTRATING = 0;
	public static final int STATUS_WORKING = 1;
	public static final int STATUS_TERMINATED = 2;
	public static final int STATUS_DONE = 3;

	private Rating rating;
	private OpponentsCards opcards;

	/**
	 * Volatile because terminate() and getStatus() run on threads other than the one executing
	 * run().
	 */
	private volatile int status;
	private String rep;
	private long myThreadId;

	public Rater(PlayerWithHand me, PlayerWithHand she, Trick trick, Card turnup, int leader, int prevLeader, OpponentsCards opcards) {
		this.deck = new FiDeck();
		deck.setTurnup(turnup);
		player = new PlayerWithHand[2];
		player[0] = me;
		player[1] = she;
		this.trick = trick;
		this.leader = leader;
		this.prevLeader = prevLeader;
		this.opcards = opcards;
		this.rating = new Rating();
		status = STATUS_NOTRATING;
		rep = null;
	}

	public void setMyThreadId(long id) {
		this.myThreadId = id;
	}

	public void setRep(String rep) {
		this.rep = rep;
	}

	public String getRep() {
		return rep;
	}

	public OpponentsCards getOpponentsCards() {
		return opcards;
	}

	public int getStatus() {
		return status;
	}

	public void terminate() {
		status = STATUS_TERMINATED;
	}

	@Override
	public void run() {
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		long timing;
		long starttime;

		opcards.initCycle(getDeck().isClosed(), 100001);

		// Termination is checked only between ratings, so a started rate() call always completes.
		while (opcards.makeNext() && status != STATUS_TERMINATED) {
			setKunzHand(opcards.getHand());
			setDeck(opcards.getDeck());
			timing = System.currentTimeMillis();
			starttime = threadBean.getThreadCpuTime(myThreadId);

			int result;
			result = rate();

			//TODO store individual results!
			rating.merge(result);

			// CPU time in nanoseconds for myThreadId, which must be the thread running this loop.
			rating.addCpuTime(threadBean.getThreadCpuTime(myThreadId) - starttime);				

			timing = System.currentTimeMillis() - timing;
		}
		// Also reached after terminate(), so an early stop still ends in STATUS_DONE.
		status = STATUS_DONE;

	}

	public String percentDone() {
		return MyFormatter.percentDone(opcards.getPercentDone(), opcards.numberDone());
	}

	public Rating getRating() {
		return rating;
	}

	public double getRMS() {
		return rating.getRMS();
	}

	public double getAverage() {
		return rating.getAverage();
	}

	public long numberDone() {
		return opcards.numberDone();
	}
	
	public double getPercentDone() {
		return opcards.getPercentDone();
	}

	@Override
	public int compareTo(Rater r) {
		// Raters without results have average -4, so they sort below any rater with results.
		if (rating.getAverage() < r.rating.getAverage()) return -1;
		if (rating.getAverage() > r.rating.getAverage()) return 1;
		return 0;
	}

}
