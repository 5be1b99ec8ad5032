package at.softwisdom.math.simstable;

/**
 * Walks the C(n,k) ways to fill the first k of n positions, each set once, the identity first. The
 * table's counter runs backwards from its last index, which is the identity.
 */
public class CombinationCycleIdFirst extends PermutationCycle {

	private static final long serialVersionUID = 1L;

	private CombinationCycleIdFirst(SimsTable table){
		super(table, table.nrOfPermutations()-1, table.nrOfPermutations()-1);
	}

	public static CombinationCycleIdFirst standardCycle(int n, int k){
		return new CombinationCycleIdFirst(new SimsTable(n, k, true, false));
	}
}
