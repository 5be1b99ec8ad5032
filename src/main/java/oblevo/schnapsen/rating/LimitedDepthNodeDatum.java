/*
 * Per-node state for the limited-depth tree: the action leading to the node, its payoff map, its
 * depth and its node type. Identity rests on the action alone, and the action and payoff vector
 * are rendered as LaTeX for the tree drawing.
 */
package oblevo.schnapsen.rating;

import oblevo.schnapsen.Action;
import oblevo.schnapsen.util.MyFormatter;

public class LimitedDepthNodeDatum  {
	
	/**
	 * Node-type codes, compared with == against nodeType().
	 */
	public static byte LEAF_NODE=0,EVAL_NODE=1,MAX_NODE=2,MIN_NODE=3,CHANCE_MAXPAR_NODE=4,CHANCE_MINPAR_NODE=5;
		
	private Action action;
	private PayoffDoubleMap payoff;
	private int depth;
	private byte nodeType;
	
	public LimitedDepthNodeDatum(Action action, int depth, byte nodeType) {
		this.action=action;
		// Starts with an empty map, which the evaluation passes can update in place.
		this.payoff=new PayoffDoubleMap();
		this.depth=depth;
		this.nodeType=nodeType;
	}
	
	public int depth() {
		return depth;
	}
	
	public byte nodeType() {
		return nodeType;
	}
	public void setNodeType(byte nodeType) {
		this.nodeType=nodeType;
	}
	public PayoffDoubleMap getPayoffDoubleMap() {
		return payoff;
	}
	public void setPayoffDoubleMap(PayoffDoubleMap payoff) {
		this.payoff=payoff;
	}
	public Action getAction() {
		return action;
	}
	/** Test if the action of this datum equals the other action */
	public boolean isOfAction(Action other) {
		if (action.equals(other)) return true; else return false; 
	}
	
	@Override
	public int hashCode()
	{
		  int result = 17;
		  // Only the action is hashed, matching equals; a null action throws here.
		  result = 31 * result + action.hashCode();
		  return result;
	}
	@Override
	public boolean equals(Object o) {
		if (this==o) return true;
		if (!(o instanceof LimitedDepthNodeDatum)) return false;
		LimitedDepthNodeDatum ldnd=(LimitedDepthNodeDatum)o;
		if (action.equals(ldnd.action)) return true; else return false;
	}
	@Override
	public String toString()  
	{
		StringBuilder sb=new StringBuilder();
		sb.append("{");
		if (action!=null) 
			sb.append(action.toString());
		sb.append(", ");
		if (payoff==null) 
			sb.append("null"); else
			sb.append(payoff.toString());
		sb.append("}");
		return sb.toString();
	}

	public String laTeXName() {
		StringBuilder ret=new StringBuilder();
		if (action!=null) {
			ret.append(action.laTeXString());
		}else {
			ret.append("--{}--{}");
		}
		return ret.toString();
	}

	public String laTeXLabel(int nrEval) {
		StringBuilder ret=new StringBuilder();
		// Gives $\phi$ for a null or empty map or nrEval 0; otherwise, for nrEval 3 with entry 1
		// missing, a column of entry 0, \bot, entry 2.
		if (payoff==null || payoff.isEmpty() || nrEval==0) {
			ret.append("$\\phi$");
			return ret.toString();
		}
		ret.append("$\\begin{pmatrix}");
		for (int j=0;j<nrEval;j++) {
			if (payoff.get(j)!=null) {
				ret.append(MyFormatter.ratingformat(payoff.get(Integer.valueOf(j)).doubleValue()));
			}else {
				ret.append("\\bot");
			}
			if (j<nrEval-1) {
				ret.append("\\\\");
			}
		}
		ret.append("\\end{pmatrix}$");
		return ret.toString();
	}

}
