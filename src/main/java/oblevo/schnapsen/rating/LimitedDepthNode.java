/*
 * Tree node for a depth-limited game tree whose datum carries a node type and a payoff map. Each
 * evaluation method walks the subtree post-order: it recurses into every child, then combines the
 * children's maps into this node's map with a rule chosen by node type (max, min, chance). Leaf
 * maps are only read or defaulted to empty, never computed here. The prm variants chain
 * evaluation, bound pruning and re-evaluation in a fixed order. addUniqueChild merges children
 * whose actions are equal, and writeTikzNode renders the subtree as nested TikZ children.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.List;

/** A limited depth tree node.
 *
 * @param <T> The data type in the node, e.g. an action or cardset, to decide what happens in the game tree
 * at this node.
 */
public class LimitedDepthNode<T extends LimitedDepthNodeDatum> {

	private static final int DEBUG=0;

	/**
	 * Datum describing this node; hashCode, equals and toString dereference it, so it must be set
	 * before the node is compared or stored in a hash-based collection.
	 */
	public T data;
	/**
	 * Null stands for no children; every method treats null and an empty list alike, and addChild
	 * or addUniqueChild create the list lazily.
	 */
	public List<LimitedDepthNode<T>> children;

	public LimitedDepthNode() {
		this.data=null;
		this.children=null;
	}
	public LimitedDepthNode(T t) {
		this.data=t;
		this.children=null;
	}
	public void setChildren(List<LimitedDepthNode<T>> c) {
		this.children=c;
	}
	public List<LimitedDepthNode<T>> getChildren() {
		// Returns a fresh empty list when there are no children, so adding to the result attaches
		// nothing; use addChild instead.
		if (children==null) return new ArrayList<>();
		else return children;
	}
	public void setData(T t) {
		data=t;
	}
	public T getData() {
		return data;
	}

	/** Add a child to this node, unless an equal child already exists.
	 *
	 * @param child
	 * @return the added child or already existing equal child
	 */
	public synchronized LimitedDepthNode<T> addUniqueChild(LimitedDepthNode<T> child) {
		int i;
		// The method is synchronized, like addChild, so concurrent inserts on the same node cannot
		// race on this lazy creation or on the list.
		if (children==null) children=new ArrayList<>();
		// indexOf relies on equals, which compares the datums' actions, so a child whose action is
		// already present is dropped and the existing node is returned; the caller should continue
		// with the returned node.
		if ((i=children.indexOf(child))>-1) {
			return children.get(i);
		}
		children.add(child);
		return child;
	}
	public synchronized void addChild(LimitedDepthNode<T> child) {
		if (children==null) children=new ArrayList<>();
		children.add(child);
	}
	public void removeChildren() {
		children=null;
	}

	/**
	 * Appends this node and, down to printDepth levels, its descendants as a TikZ child block; the
	 * text starts with " child {", so it must sit inside an enclosing TikZ node. nrEval is the
	 * number of payoff entries shown in each label.
	 */
	public void writeTikzNode(StringBuilder s, double sibling_distance, int nrEval, int printDepth) {
		if (!getChildren().isEmpty() && printDepth>0) {
			// Children split this node's spacing equally: 80mm with 4 children becomes 20mm, which
			// is written here and passed to each child, so spacing shrinks level by level; at the
			// print-depth limit the spacing is kept.
			sibling_distance/=getChildren().size();
		}
		s.append(" child { [sibling distance="+sibling_distance+"mm]\n  node[");
		byte t=getData().nodeType();
		if (t==LimitedDepthNodeDatum.LEAF_NODE) {
			s.append("leaf");
		}else 
			if (t==LimitedDepthNodeDatum.MAX_NODE || t==LimitedDepthNodeDatum.EVAL_NODE) {
				s.append("max");
			}else
				if (t==LimitedDepthNodeDatum.MIN_NODE) {
					s.append("min");
				} else if (t==LimitedDepthNodeDatum.CHANCE_MAXPAR_NODE || t==LimitedDepthNodeDatum.CHANCE_MINPAR_NODE) {
					s.append("avg");
				}
		// Internal nodes whose children will be printed get their payoff label on the right;
		// leaves and nodes at the cutoff get it below.
		if (t!=LimitedDepthNodeDatum.LEAF_NODE && printDepth!=0) {
			s.append(",label=right:\\color{red}"+getData().laTeXLabel(nrEval)+"]{}\n");
		} else {
			s.append(",label=below:\\color{red}"+getData().laTeXLabel(nrEval)+"]{}\n");
		}
		if (!getChildren().isEmpty() && printDepth>0) {
			for (LimitedDepthNode<T> n: getChildren()) {
				// Each child gets printDepth-1, so printDepth 0 writes only this node.
				n.writeTikzNode(s,sibling_distance,nrEval,printDepth-1);
			}
		}
		// Closes the block after the nested children and labels the edge from the parent with the
		// action's LaTeX name.
		s.append(" edge from parent\n node[sloped,fill=white]{"+getData().laTeXName()+"}\n }\n");
	}

	public boolean leaf() {
		// Looks only at the children, not the node type, so a LEAF_NODE-typed node with children
		// is not a leaf here, although the evaluation methods treat it as one.
		if (this.children==null || this.children.size()==0 ) return true;else return false;
	}
	/**
	 * deterministic payoff vector minimax
	 * @param max number of evaluations   
	 */
	public void saveMinimax(Integer max) {
		// A node counts as a leaf when it has no children or is typed LEAF_NODE; its map is kept,
		// and only a missing map is replaced by an empty one.
		if (this.children==null || this.children.size()==0 || data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE) {
			if (data.getPayoffDoubleMap()==null) {
				/* Assuming 0 */
				data.setPayoffDoubleMap(new PayoffDoubleMap());
			}
			return;
		}
		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		for (LimitedDepthNode<T> n:this.children) {
			// Children are evaluated first, so l holds their finished maps in child order.
			n.saveMinimax(max);
			l.add(n.getData().getPayoffDoubleMap());			
		}
		// Any other typed node with children, such as EVAL_NODE, keeps its current map.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.setPayoffDoubleMap(PayoffDoubleMap.saveMaxPointwise(l,max));
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.setPayoffDoubleMap(PayoffDoubleMap.saveMinPointwise(l,max));
			}else
				if (data.nodeType()== LimitedDepthNodeDatum.CHANCE_MAXPAR_NODE || data.nodeType()== LimitedDepthNodeDatum.CHANCE_MINPAR_NODE) {
					data.setPayoffDoubleMap(PayoffDoubleMap.saveAvgPointwise(l,max));
				}		
	}

	/**
	 * deterministic payoff vector minimax
	 * @param max number of evaluations   
	 */
	public void saveVectorMinimax(Integer max) {
		if (this.children==null || this.children.size()==0 || data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE) {
			if (data.getPayoffDoubleMap()==null) {
				/* Assuming 0 */
				data.setPayoffDoubleMap(new PayoffDoubleMap());
			}
			return;
		}
		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		for (LimitedDepthNode<T> n:this.children) {
			n.saveVectorMinimax(max);
			l.add(n.getData().getPayoffDoubleMap());			
		}
		// Differs from saveMinimax only at MAX nodes, which combine with saveMaxAverage instead of
		// saveMaxPointwise.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.setPayoffDoubleMap(PayoffDoubleMap.saveMaxAverage(l,max));
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.setPayoffDoubleMap(PayoffDoubleMap.saveMinPointwise(l,max));
			}else
				if (data.nodeType()== LimitedDepthNodeDatum.CHANCE_MAXPAR_NODE || data.nodeType()== LimitedDepthNodeDatum.CHANCE_MINPAR_NODE) {
					data.setPayoffDoubleMap(PayoffDoubleMap.saveAvgPointwise(l,max));
				}		
	}
	
	/**
	 * deterministic payoff vector minimax
	 * @param nrEval number of evaluations   
	 */
	public void newVectorMinimax(int nrEval) {
		if (this.children==null || this.children.size()==0 || data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE) {
			if (data.getPayoffDoubleMap()==null) {
				/* Assuming 0 */
				data.setPayoffDoubleMap(new PayoffDoubleMap());
			}
			return;
		}
		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		for (LimitedDepthNode<T> n:this.children) {
			n.newVectorMinimax(nrEval);
			l.add(n.getData().getPayoffDoubleMap());			
		}
		// Only MAX (newMaxAverage) and MIN (saveMinPointwise) nodes are recomputed; chance nodes
		// keep their existing map, unlike in the two save variants.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.setPayoffDoubleMap(PayoffDoubleMap.newMaxAverage(l,nrEval));
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.setPayoffDoubleMap(PayoffDoubleMap.saveMinPointwise(l,nrEval));
			}
	}

	/**
	 * deterministic payoff vector minimax
	 * @param nrEval number of evaluations   
	 */
	public void incrementalVectorMinimax(int nrEval) {
		// Leaves are returned from untouched; unlike the save variants, no default map is set for
		// them.
		if (this.children==null || this.children.size()==0 || data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE ) {
			return;
		}
		// A map whose highestNontrivial() already reaches nrEval counts as evaluated, so a repeat
		// call with the same or a smaller nrEval skips the whole subtree.
		if (data.getPayoffDoubleMap()!=null && data.getPayoffDoubleMap().highestNontrivial()>=nrEval) {
			/* Already evaluated */
			return;
		}
		// The incremental combiners below update this map in place, so it must exist.
		if (data.getPayoffDoubleMap()==null) {
			/* Assuming 0 */
			data.setPayoffDoubleMap(new PayoffDoubleMap());
		}

		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		// Holding this node's lock keeps addChild and addUniqueChild, which lock the same node,
		// from changing the list mid-loop; the lock stays held through the recursive calls.
		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.incrementalVectorMinimax(nrEval);
				l.add(n.getData().getPayoffDoubleMap());			
			}
		}
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.getPayoffDoubleMap().incrementalMaxAverage(l,nrEval);
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.getPayoffDoubleMap().incrementalMinPointwise(l,nrEval);
			}
	}
	/**
	 * probmin and average max heuristic
	 * @param nrEval number of evaluations   
	 */
	public void vectorProbminAvgmax(int nrEval) {
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null || this.children.size()==0 ) {
			return;
		}
		if (data.getPayoffDoubleMap()==null) {
			/* Assuming 0 */
			data.setPayoffDoubleMap(new PayoffDoubleMap());
		}

		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.vectorProbminAvgmax(nrEval);
				PayoffDoubleMap pdm=n.getData().getPayoffDoubleMap();
				// Children whose maps are empty for nrEval are left out of the combination; if
				// every child is empty, the combiner gets an empty list.
				if (!pdm.isEmpty(nrEval)) {
					l.add(pdm);
				}
			}
		}
		// MAX nodes use setToMaxAverage and MIN nodes setToProbminPointwise; other node types keep
		// their map.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.getPayoffDoubleMap().setToMaxAverage(l,nrEval);
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.getPayoffDoubleMap().setToProbminPointwise(l,nrEval);
			}
	}
	/**
	 * deterministic payoff vector minimax
	 * @param nrEval number of evaluations   
	 */
	public void vectorMM(int nrEval) {
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null || this.children.size()==0 ) {
			return;
		}
		if (data.getPayoffDoubleMap()==null) {
			/* Assuming 0 */
			data.setPayoffDoubleMap(new PayoffDoubleMap());
		}

		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.vectorMM(nrEval);
				PayoffDoubleMap pdm=n.getData().getPayoffDoubleMap();
				if (!pdm.isEmpty(nrEval)) {
					l.add(pdm);
				}
			}
		}
		// Same walk as vectorProbminAvgmax, except that MIN nodes combine with setToMinPointwise.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.getPayoffDoubleMap().setToMaxAverage(l,nrEval);
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.getPayoffDoubleMap().setToMinPointwise(l,nrEval);
			}
	}
	
	/**
	 * Bounded pass over the vector payoffs: alpha is the bound carried down from MAX ancestors and
	 * beta the one from MIN ancestors. Each visited MIN or MAX node ends with its map set to the
	 * bounded result; chance and eval nodes with children are not searched further.
	 */
	public void vectorBeta(int nrEval, PayoffDoubleMap alpha, PayoffDoubleMap beta) {
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null || this.children.size()==0 ) {
			// At a leaf the stored map is reduced with beta in place, so later passes see the
			// reduced values.
			data.getPayoffDoubleMap().reduceWith(beta,nrEval);
			return;
		}

		if (data.nodeType() == LimitedDepthNodeDatum.MIN_NODE) {
			// Cloned so that tightening the bound for this node's children leaves the caller's
			// beta unchanged.
			PayoffDoubleMap newbeta=beta.clonePayoffDoubleMap(nrEval);
			synchronized(this) {
				for (LimitedDepthNode<T> n:this.children) {
					// Each child is searched with the beta already tightened by the siblings
					// before it, so child order affects how much is cut.
					n.vectorBeta(nrEval,alpha,newbeta);
					newbeta.reduceWith(n.getData().getPayoffDoubleMap(),nrEval);
					// Cutoff: once the tightened beta is at or below alpha, the remaining children
					// are skipped and the node's map is set to alpha.
					if (newbeta.isLessOrEqual(alpha)) {
						data.getPayoffDoubleMap().setTo(alpha,nrEval);
						return;
					}
				}
				data.getPayoffDoubleMap().setTo(newbeta,nrEval);
			}
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MAX_NODE) {
				// Mirror of the MIN case: a private copy of alpha is raised with setToBetterAvg
				// after each child, and the search stops with beta as the value once beta is at or
				// below it.
				PayoffDoubleMap newalpha=alpha.clonePayoffDoubleMap(nrEval);
				synchronized(this) {
					for (LimitedDepthNode<T> n:this.children) {
						n.vectorBeta(nrEval,newalpha,beta);
						newalpha.setToBetterAvg(n.getData().getPayoffDoubleMap(),nrEval);
						if (beta.isLessOrEqual(newalpha)) {
							data.getPayoffDoubleMap().setTo(beta,nrEval);
							return;
						}
					}
				
					data.getPayoffDoubleMap().setTo(newalpha,nrEval);
				}
			}
	}
	/**
	 * deterministic payoff vector minimax
	 * @param nrEval number of evaluations   
	 */
	public void vectorAlphaBeta(int nrEval, PayoffDoubleMap alpha, PayoffDoubleMap beta) {
		// Unlike vectorBeta, a leaf passed in here is not reduced; the children are searched with
		// vectorBeta, so only this top node's handling differs.
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null || this.children.size()==0 ) {
			return;
		}

		if (data.nodeType() == LimitedDepthNodeDatum.MIN_NODE) {
			PayoffDoubleMap newbeta=beta.clonePayoffDoubleMap(nrEval);
			synchronized(this) {
				for (LimitedDepthNode<T> n:this.children) {
					n.vectorBeta(nrEval,alpha,newbeta);
					newbeta.reduceWith(n.getData().getPayoffDoubleMap(),nrEval);
					if (newbeta.isLessOrEqual(alpha)) {
						data.getPayoffDoubleMap().setTo(alpha,nrEval);
						return;
					}
				}
				data.getPayoffDoubleMap().setTo(newbeta,nrEval);
			}
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MAX_NODE) {
				PayoffDoubleMap newalpha=alpha.clonePayoffDoubleMap(nrEval);
				synchronized(this) {
					for (LimitedDepthNode<T> n:this.children) {
						n.vectorBeta(nrEval,newalpha,beta);
						newalpha.setToBetterAvg(n.getData().getPayoffDoubleMap(),nrEval);
						if (beta.isLessOrEqual(newalpha)) {
							data.getPayoffDoubleMap().setTo(beta,nrEval);
							return;
						}
					}
					data.getPayoffDoubleMap().setTo(newalpha,nrEval);
				}
			}
	}


	/**
	 * deterministic payoff minimax
	 * @param nrEval number of evaluations   
	 */
	public void minimax(int nrEval) {
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null  || this.children.size()==0) {
			return;
		}
		if (data.getPayoffDoubleMap()==null) {
			/* Assuming 0 */
			data.setPayoffDoubleMap(new PayoffDoubleMap());
		}

		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.minimax(nrEval);
				PayoffDoubleMap pdm=n.getData().getPayoffDoubleMap();
				if (!pdm.isEmpty(nrEval)) {
					l.add(pdm);
				}
			}
		}
		// MAX nodes take the pointwise maximum and MIN nodes the pointwise minimum over the
		// non-empty child maps.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.getPayoffDoubleMap().setToMaxPointwise(l,nrEval);
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.getPayoffDoubleMap().setToMinPointwise(l,nrEval);
			}
	}

	/**
	 * average max and average min
	 * @param nrEval number of evaluations   
	 */
	public void avgavg(int nrEval) {
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null  || this.children.size()==0) {
			return;
		}
		if (data.getPayoffDoubleMap()==null) {
			/* Assuming 0 */
			data.setPayoffDoubleMap(new PayoffDoubleMap());
		}

		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.avgavg(nrEval);
				PayoffDoubleMap pdm=n.getData().getPayoffDoubleMap();
				if (!pdm.isEmpty(nrEval)) {
					l.add(pdm);
				}
			}
		}
		// Both MAX and MIN nodes combine by averaging (setToMaxAverage, setToMinAverage).
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.getPayoffDoubleMap().setToMaxAverage(l,nrEval);
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.getPayoffDoubleMap().setToMinAverage(l,nrEval);
			}
	}

	/**
	 * pointwise max and average min
	 * @param nrEval number of evaluations   
	 */
	public void avgmax(int nrEval) {
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null  || this.children.size()==0) {
			return;
		}
		if (data.getPayoffDoubleMap()==null) {
			/* Assuming 0 */
			data.setPayoffDoubleMap(new PayoffDoubleMap());
		}

		ArrayList<PayoffDoubleMap> l=new ArrayList<>();
		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.avgmax(nrEval);
				PayoffDoubleMap pdm=n.getData().getPayoffDoubleMap();
				if (!pdm.isEmpty(nrEval)) {
					l.add(pdm);
				}
			}
		}
		// MAX nodes take setToMaxPointwise and MIN nodes setToMinAverage.
		if (data.nodeType() == LimitedDepthNodeDatum.MAX_NODE) {
			data.getPayoffDoubleMap().setToMaxPointwise(l,nrEval);
		} else
			if (data.nodeType()== LimitedDepthNodeDatum.MIN_NODE) {
				data.getPayoffDoubleMap().setToMinAverage(l,nrEval);
			}
	}

	/**
	 * Payoff reduction (pruning) of minimum nodes
	 */
	public void minPayoffReduction(PayoffDoubleMap bound, int nrEval) {
		// Leaves are reduced in place with whatever bound reaches them; internal nodes keep their
		// maps.
		if (data.nodeType()==LimitedDepthNodeDatum.LEAF_NODE || this.children==null || this.children.size()==0 ) {
			data.getPayoffDoubleMap().reduceWith(bound,nrEval);
			return;
		}

		PayoffDoubleMap newbound=null;
		// Only MIN nodes tighten the bound, from their own map reduced by the incoming bound;
		// other nodes pass it through, so each leaf's bound is chained through every MIN ancestor
		// on its path.
		if (data.nodeType() == LimitedDepthNodeDatum.MIN_NODE) {
			newbound=data.getPayoffDoubleMap().reducedBy(bound,nrEval);
		}else {
			newbound=bound;
		}

		synchronized(this) {
			for (LimitedDepthNode<T> n:this.children) {
				n.minPayoffReduction(newbound,nrEval);
			}

		}
	}
	/**
	 * Three passes in order: minimax gives MIN nodes the values the bounds are built from,
	 * minPayoffReduction starts from an empty bound and reduces the leaves, and vectorMM then
	 * recomputes the internal nodes from the reduced leaves.
	 */
	public void prm(int nrEval) {
		minimax(nrEval);

		minPayoffReduction(new PayoffDoubleMap(),nrEval);
		vectorMM(nrEval);
	}

	/**
	 * Same first two passes as prm, then a bounded pass starting from empty alpha and beta instead
	 * of vectorMM; that pass reduces leaf maps with beta again.
	 */
	public void prmBeta(int nrEval) {
		minimax(nrEval);
		minPayoffReduction(new PayoffDoubleMap(),nrEval);
		vectorBeta(nrEval,new PayoffDoubleMap(),new PayoffDoubleMap());
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the datum's hash depends only on its action, so equal nodes
		// share a hash code.
		return data.hashCode();
	}
	@Override
	public boolean equals(Object o) {
		if (this==o) return true;
		if (!(o instanceof LimitedDepthNode)) return false;
		@SuppressWarnings("rawtypes")
		LimitedDepthNode ntn=(LimitedDepthNode)o;
		// Nodes are equal when their actions are equal, whatever their children, payoffs or node
		// types; this node's action must be non-null.
		if (getData().getAction().equals(ntn.getData().getAction())) return true; else return false; 
	}
	@Override
	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		// Shows this node's datum and only the data of its direct children, not deeper levels.
		sb.append("{").append(getData().toString()).append(",[");
		int i = 0;
		for(LimitedDepthNode<T> e:getChildren()) {
			if(i > 0)
				sb.append(",");
			sb.append(e.getData().toString());
			++i;
		}
		sb.append("]").append("}");
		return sb.toString();
	}

}
