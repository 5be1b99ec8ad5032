/*
 * Gathers statistics about a game-tree search. The search calls down(n) when it enters a level
 * with n alternatives, increment for each node it meets, and up when it leaves that level. down
 * and up must be paired so that depth returns to where it started. The width counts and the nodes
 * actually met are both grouped into eight width categories, from which the ratios are derived.
 */
package oblevo.schnapsen;

import java.io.Serializable;

/**
 * A collection of information gathered during a game tree search.
 * 
 */
public class NodeInfo implements Serializable {
	private static final long serialVersionUID = 101L;

	/**
	 * These values index the 8-slot arrays. Any width other than 1–5, 10 or 20 falls into OTHER;
	 * for example, 6 alternatives count as OTHER.
	 */
	public static final int ONE     			= 0;
	public static final int TWO     			= 1;
	public static final int THREE   			= 2;
	public static final int FOUR    			= 3;
	public static final int FIVE    			= 4;
	public static final int TEN     			= 5;
	public static final int TWENTY  			= 6;
	public static final int OTHER   			= 7; // any other number of alternatives

	private int nodesMet               = 0; // counts every node met in the decision tree
	private int nodeCount              = 0; // counts the sum of branches at points
	private int depth                  = 0; // counts every level going down in the tree
	private int[] branchingPoints      = new int[8]; // counts the occurence of giving ONE,TWO,THREE,FOUR,FIVE,TEN,TWENTY or OTHER alternatives.
	private int[] realBranchingPoints  = new int[8]; // sums the nodes actually met, per category of alternatives
	/**
	 * Both arrays have 21 slots, so depth may reach 20. A down call that would take depth to 21
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int[] branchingAt          = new int[21];// tells how many nodes were met at certain depth
	private int[] maxBranchingAt       = new int[21];// remembers the category of alternatives at certain depth
	
	public void increment() {
		nodesMet++;
		branchingAt[depth]++;
	}
	
	public void down(int nodesToSearch) {
		nodeCount += nodesToSearch;
		depth++;
		switch (nodesToSearch) {
		case 1: branchingPoints[ONE]++;     maxBranchingAt[depth]=ONE;     break;
		case 2: branchingPoints[TWO]++;     maxBranchingAt[depth]=TWO;     break;
		case 3: branchingPoints[THREE]++;   maxBranchingAt[depth]=THREE;   break;
		case 4: branchingPoints[FOUR]++;    maxBranchingAt[depth]=FOUR;    break;
		case 5: branchingPoints[FIVE]++;    maxBranchingAt[depth]=FIVE;    break;
		case 10: branchingPoints[TEN]++;    maxBranchingAt[depth]=TEN;     break;
		case 20: branchingPoints[TWENTY]++; maxBranchingAt[depth]=TWENTY;  break;
		default: branchingPoints[OTHER]++;  maxBranchingAt[depth]=OTHER;break;
		}
		// Resets the counter for the new depth so nodes counted in an earlier sibling subtree at
		// this depth are not carried over.
		branchingAt[depth]=0;
	}
	
	public void up() {
		// Credits the nodes met at this depth to the category recorded by the matching down. For
		// example, down(3) followed by 3 increments and then up adds 3 to
		// realBranchingPoints[THREE].
		realBranchingPoints[maxBranchingAt[depth]] += branchingAt[depth];
		depth--;
	}
	
	public int getNodesMet() {
		return nodesMet;
	}
	
	public int getNodeCount() {
		return nodeCount;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public int totalBranchingPoints() {
		int ret=0;
		for (int i=0; i <= OTHER; i++)
			ret=ret+branchingPoints[i];
		return ret;
	}
	
	/**
	 * Uses double division, so with no branching points it yields NaN or Infinity instead of
	 * throwing.
	 */
	public double branchingFactor() {
		return (double)nodesMet/(double)totalBranchingPoints();
	}
	
	public double avgNrOfOptions() {
		return (double)nodeCount/(double)totalBranchingPoints();
	}
	
	/**
	 * n is a category index from ONE to OTHER. An unused category gives 0/0, which is NaN.
	 */
	public double realBranchingFactor(int n) {
		return (double)realBranchingPoints[n]/(double)branchingPoints[n];
	}
	
	/**
	 * Lists the frequencies and real factors in category order, from ONE through OTHER.
	 */
	public String toString() {
		return "NodesMet: " + nodesMet + ", " 
				+ "BranchingFactor: " + branchingFactor() + ", "
			    + "AvgNrOfOptions: " + avgNrOfOptions()
			    + "\n"
			    + "BranchWidthFrequency: " + branchingPoints[ONE] + ", "
			    					   + branchingPoints[TWO] + ", "
			    					   + branchingPoints[THREE] + ", "
			    					   + branchingPoints[FOUR] + ", "
			    					   + branchingPoints[FIVE] + ", "
			    					   + branchingPoints[TEN] + ", "
			    					   + branchingPoints[TWENTY] + ", "
			    					   + branchingPoints[OTHER]
			    + "\n"
	            + "RealBranchingFactor: " + 
	            		(double)realBranchingPoints[ONE]/(double)branchingPoints[ONE] + ", "
			    + (double)realBranchingPoints[TWO]/(double)branchingPoints[TWO] + ", "
			    + (double)realBranchingPoints[THREE]/(double)branchingPoints[THREE] + ", "
			    + (double)realBranchingPoints[FOUR]/(double)branchingPoints[FOUR] + ", "
			    + (double)realBranchingPoints[FIVE]/(double)branchingPoints[FIVE] + ", "
			    + (double)realBranchingPoints[TEN]/(double)branchingPoints[TEN] + ", "
			    + (double)realBranchingPoints[TWENTY]/(double)branchingPoints[TWENTY] + ", "
			    + (double)realBranchingPoints[OTHER]/(double)branchingPoints[OTHER];
	}
	
}
