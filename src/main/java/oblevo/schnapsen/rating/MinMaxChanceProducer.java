/*
 * Expands a depth-limited game tree that includes chance nodes for the dealer's step between
 * tricks, and queues leaf work items. For each world returned by sit.getWorld(opp), it walks the
 * shared tree from the root. At every node it generates the legal actions, creates or reuses a
 * child per action, and queues a LimitedDepthProduct for every leaf reached. MAX nodes generate
 * actions for player 0 and MIN nodes for player 1. A move that leaves a trick unfinished while the
 * deck is open leads to a chance node, whose child carries the dealer's action. The eop flag stops
 * the recursion, and the thread is a daemon.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;

import oblevo.schnapsen.Action;
import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.DealersAction;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Situation;

public class MinMaxChanceProducer extends LimitedDepthProducer {
	private final static int DEBUG = 0;
	public final static long ID_START=0;
	public final static long ID_END=9000000000000000000L;

	public MinMaxChanceProducer(ArrayBlockingQueue<LimitedDepthProduct> inq, LinkedList<ArrayList<Long>> pl,
			LimitedDepthTree<LimitedDepthNodeDatum> tree, Situation sit, int cycstyle) {
		eop = false;
		this.inq = inq;
		this.pl = pl;
		this.tree = tree;
		this.sit = sit;
		opp = sit.getOppCards().cloneOpponentsCards();
		opp.initCycle(sit.getS().getDeck().isClosed(), cycstyle);

		pid = new ProductId(ID_END,ID_START);
		setDaemon(true);
	}

	@Override
	protected boolean produceAWorldsSituations() {
		FiSchnapsen w;
		if ((w = sit.getWorld(opp)) == null)
			return false;
		produce(tree.getRootNode(), w);
		return true;
	}

	private void produce(LimitedDepthNode<LimitedDepthNodeDatum> node, FiSchnapsen fis) {
		if (eop)
			return;
		// The payoff map is created lazily, once per leaf. Because tree nodes are reused across
		// worlds, products from every world write into that same map. Each product records the
		// world index numberDone()-1 and its own id.
		if (node.getData().nodeType() == LimitedDepthNodeDatum.LEAF_NODE) {
			try {
				PayoffDoubleMap pdm = node.getData().getPayoffDoubleMap();
				if (pdm == null) {
					pdm = new PayoffDoubleMap();
					node.getData().setPayoffDoubleMap(pdm);
				}
				// If put is interrupted while eop is unset, this item is skipped and the id is not
				// advanced.
				inq.put(new LimitedDepthProduct(fis, pdm, (int) opp.numberDone() - 1, pid.getId()));
				pid.nextId();
			} catch (InterruptedException ie) {
				if (eop)
					return;
			}
		} else if (node.getData().nodeType() == LimitedDepthNodeDatum.MIN_NODE) {
			// A node at or beyond the depth limit becomes a leaf permanently and is re-entered so
			// it is queued through the leaf branch.
			if (node.getData().depth() >= tree.maxDepth()) {
				node.getData().setNodeType(LimitedDepthNodeDatum.LEAF_NODE);
				produce(node, fis);
			} else {
				ArrayList<PlayersAction> pas = ActionFactory.createActions(PlayersAction.class, fis, 1);
				for (PlayersAction pa : pas) {
					// Default after the minimiser acts with an open deck: the trick is left to a
					// chance node. With a closed deck the trick is finished here, and the next
					// mover decides between MIN and MAX.
					byte nt = LimitedDepthNodeDatum.CHANCE_MINPAR_NODE;
					FiSchnapsen f = fis.cloneSchnapsen();
					// lcSet means a card has already been led, so pa is a reply; otherwise pa
					// leads and the maximiser answers.
					if (f.lcSet()) {
						f.getReplyer().setPlayersAction(pa);
						f.reply();
						if (f.getDeck().isClosed()) {
							f.finishTrick();
							if (f.whosNext() == 1)
								nt = LimitedDepthNodeDatum.MIN_NODE;
							else
								nt = LimitedDepthNodeDatum.MAX_NODE;
						}
					} else {
						f.getLeader().setPlayersAction(pa);
						f.lead();
						nt = LimitedDepthNodeDatum.MAX_NODE;
					}
					// A finished game overrides any type chosen above.
					if (f.checkout()) {
						nt = LimitedDepthNodeDatum.LEAF_NODE;
					}
					LimitedDepthNode<LimitedDepthNodeDatum> n = new LimitedDepthNode<LimitedDepthNodeDatum>(
							new LimitedDepthNodeDatum(pa, node.getData().depth() + 1, nt));
					// addUniqueChild may return an already existing child; recursion continues
					// into the returned node, so later worlds refine the same subtree.
					n = node.addUniqueChild(n);
					produce(n, f);
				}
			}
		} else if (node.getData().nodeType() == LimitedDepthNodeDatum.EVAL_NODE
				|| node.getData().nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			if (node.getData().depth() >= tree.maxDepth()) {
				node.getData().setNodeType(LimitedDepthNodeDatum.LEAF_NODE);
				produce(node, fis);
			} else {
				ArrayList<PlayersAction> pas = ActionFactory.createActions(PlayersAction.class, fis, 0);
				for (PlayersAction pa : pas) {
					byte nt = LimitedDepthNodeDatum.CHANCE_MAXPAR_NODE;
					FiSchnapsen f = fis.cloneSchnapsen();
					if (f.lcSet()) {
						f.getReplyer().setPlayersAction(pa);
						f.reply();
						if (f.getDeck().isClosed()) {
							f.finishTrick();
							if (f.whosNext() == 0)
								nt = LimitedDepthNodeDatum.MAX_NODE;
							else
								nt = LimitedDepthNodeDatum.MIN_NODE;
						}
					} else {
						f.getLeader().setPlayersAction(pa);
						f.lead();
						nt = LimitedDepthNodeDatum.MIN_NODE;
					}
					if (f.checkout()) {
						nt = LimitedDepthNodeDatum.LEAF_NODE;
					}
					LimitedDepthNode<LimitedDepthNodeDatum> n = new LimitedDepthNode<LimitedDepthNodeDatum>(
							new LimitedDepthNodeDatum(pa, node.getData().depth() + 1, nt));
					n = node.addUniqueChild(n);
					produce(n, f);
				}
			}
		} else if (node.getData().nodeType() == LimitedDepthNodeDatum.CHANCE_MAXPAR_NODE
				|| node.getData().nodeType() == LimitedDepthNodeDatum.CHANCE_MINPAR_NODE) {
			// Example: with maxDepth 4, a chance node at depth 3 gives 3+1 >= 4 and becomes a
			// leaf.
			if (node.getData().depth() + 1 >= tree.maxDepth()) {
				// this is done to avoid one more layer of nodes for the dealer's action when
				// they are anyway leafes
				// -> quicker
				node.getData().setNodeType(LimitedDepthNodeDatum.LEAF_NODE);
				produce(node, fis);
			} else {
				FiSchnapsen f = fis.cloneSchnapsen();
				// The trick is finished on a copy, and the dealer action is built from the last
				// card in player 0's hand. Different worlds can therefore add different chance
				// children through addUniqueChild.
				f.finishTrick();
				Action da = new DealersAction(((PlayerWithHand) f.getPlayer(0)).lastInHand());
				byte nt;
				if (f.whosNext() == 0)
					nt = LimitedDepthNodeDatum.MAX_NODE;
				else
					nt = LimitedDepthNodeDatum.MIN_NODE;
				LimitedDepthNode<LimitedDepthNodeDatum> n = new LimitedDepthNode<LimitedDepthNodeDatum>(
						new LimitedDepthNodeDatum(da, node.getData().depth() + 1, nt));
				n = node.addUniqueChild(n);
				produce(n, f);
			}
		}
	}
}
