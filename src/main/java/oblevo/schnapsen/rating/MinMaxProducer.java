/*
 * Expands a depth-limited min/max game tree without chance nodes, queuing a work item for every
 * leaf of each sampled world. A reply finishes the trick at once, and whoever moves next decides
 * whether the child is MAX or MIN. A lead flips the type from the current node's. Nodes marked as
 * leaves, or at the depth limit, queue a LimitedDepthProduct. Tree nodes are shared across worlds
 * through addUniqueChild.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;

import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Situation;

public class MinMaxProducer extends LimitedDepthProducer {
	private final static int DEBUG = 0;
	public final static long ID_START=0;
	public final static long ID_END=9000000000000000000L;

	public MinMaxProducer(ArrayBlockingQueue<LimitedDepthProduct> inq, LinkedList<ArrayList<Long>> pl,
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
		if (eop) return;
		// The leaf type is set permanently, so later worlds stop here without rechecking the
		// depth.
		if (node.getData().nodeType() == LimitedDepthNodeDatum.LEAF_NODE
				|| node.getData().depth() >= tree.maxDepth()) {
			node.getData().setNodeType(LimitedDepthNodeDatum.LEAF_NODE);
			try {
				PayoffDoubleMap pdm = node.getData().getPayoffDoubleMap();
				inq.put(new LimitedDepthProduct(fis, pdm, (int) opp.numberDone() - 1, pid.getId()));
				pid.nextId();
			} catch (InterruptedException ie) {
				if (eop)
					return;
			}
		} else {
			ArrayList<PlayersAction> pas;
			// EVAL and MAX nodes generate actions for player 0; MIN nodes generate them for player
			// 1.
			if (node.getData().nodeType() == LimitedDepthNodeDatum.EVAL_NODE
					|| node.getData().nodeType() == LimitedDepthNodeDatum.MAX_NODE)
				pas = ActionFactory.createActions(PlayersAction.class, fis, 0);
			else
				pas = ActionFactory.createActions(PlayersAction.class, fis, 1);
			for (PlayersAction pa : pas) {
				FiSchnapsen f = fis.cloneSchnapsen();
				byte nt;
				// Because the trick completes here, the winner moves next; e.g. a minimiser who
				// replies and wins the trick makes the child MIN again.
				if (f.lcSet()) {
					f.getReplyer().setPlayersAction(pa);
					f.reply();
					f.finishTrick();
					if (f.whosNext() == 0)
						nt = LimitedDepthNodeDatum.MAX_NODE;
					else
						nt = LimitedDepthNodeDatum.MIN_NODE;
				} else {
					f.getLeader().setPlayersAction(pa);
					f.lead();
					// After a lead, the opponent of the current node's player answers.
					if (node.getData().nodeType() == LimitedDepthNodeDatum.EVAL_NODE
							|| node.getData().nodeType() == LimitedDepthNodeDatum.MAX_NODE)
						nt = LimitedDepthNodeDatum.MIN_NODE;
					else
						nt = LimitedDepthNodeDatum.MAX_NODE;
				}
				if (f.checkout()) {
					nt = LimitedDepthNodeDatum.LEAF_NODE;
				}
				LimitedDepthNode<LimitedDepthNodeDatum> n = new LimitedDepthNode<LimitedDepthNodeDatum>(
						new LimitedDepthNodeDatum(pa, node.getData().depth() + 1, nt));
				// Checked before attaching, so a stopped producer adds no more children to the
				// shared tree.
				if (eop)
					return;
				n = node.addUniqueChild(n);
				produce(n, f);
			}
		}
	}
}
