package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;

/**
 * Moves rated products from the output map into the vector list one whole block at a time, so
 * every action's vector gets values from the same worlds.
 */
public class EamK4BExtractor {

	public static final int DEBUG = 0;

	private EamK4BVectorList eamK4BVectorList;

	/**
	 *	The Id-indexed map of the consumers' output
	 */
	private final ConcurrentHashMap<Long, EamK4BProduct> outm;

	/**
	 * The incoming Id vector blocks we have to still fill
	 */
	private final LinkedList<ArrayList<Long>> il;

	/**
	 * The Id vector blocks of the producer output
	 */
	private final LinkedList<ArrayList<Long>> pl;

	private final Logger logger;

	public EamK4BExtractor(ConcurrentHashMap<Long, EamK4BProduct> outm, LinkedList<ArrayList<Long>> pl) {
		this.outm = outm;
		this.pl = pl;
		this.il = new LinkedList<ArrayList<Long>>();
		this.logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
	}

	public void reset(ArrayList<PlayersAction> playersActions) {
		eamK4BVectorList = new EamK4BVectorList(playersActions);
		outm.clear();
		pl.clear();
		synchronized (il) {
			il.clear();
		}
	}
	
	public EamK4BVectorList getEamK4BVectorList() {
		synchronized (eamK4BVectorList) {
			return eamK4BVectorList;
		}
	}

	/**
	 * Moves all products of the block from the output map into the vector list.
	 *
	 * @param pids
	 */
	public void harvest(ArrayList<Long> pids) {
		synchronized (eamK4BVectorList) {
			for (Long i: pids) {
				EamK4BProduct p = outm.remove(i);
				// Unreachable from extract, which calls harvest only after allin; a direct call
				// with an incomplete block throws.
				while (p==null) {
					/*
					 * Of course this could just be because the consumers have
					 * not been fast enough collecting the product. It does not have to
					 * do with the original production.
					 */
					throw new NullPointerException("Product not found!");
				}
				try {
					eamK4BVectorList.write(p);
				} catch (PlayersActionNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads both list sizes without locking.
	 */
	public boolean allCollected() {
		if ((il.size()>0) || (pl.size()>0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Takes pl's lock because the producer appends to pl under that same lock.
	 */
	public void takeoverProductIds() {
		ArrayList<Long> pids;

		synchronized (pl) {
			while ((pids = pl.poll()) != null) {
				synchronized (il) {
					il.add(pids);
				}
			}
		}
	}

	/**
	 * An empty block counts as complete.
	 */
	public boolean allin(ArrayList<Long> pids) {
		for (Long i: pids) {
			if (!outm.containsKey(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Blocks that are not complete stay in il for the next call; the order in which blocks
	 * complete does not matter.
	 */
	public void extract() {

		takeoverProductIds();

		ListIterator<ArrayList<Long>> ilit = il.listIterator();

		while (ilit.hasNext()) {
			ArrayList<Long> pids = ilit.next();
			if (allin(pids)) {
				harvest(pids);
				ilit.remove();
			}
		}
	}

}
