package oblevo.math.misc;

/**
 * Miscellaneous math-related functions that haven't (yet) found their own home.
 */
public class Misc
{
	public Misc()
	{
	}

	/**
	 * Counts the leaves of a tree with the given number of @param digits,
	 * where a node of radix r has subtrees of radix r, r-1, ..., 1. The sum
	 * is accumulated as long.
	 */
	public static long nodesInTree(int radix, int digits)
	{
		// Example: radix 3, digits 2 gives 3 + 2 + 1 = 6.
		if (digits == 0) { return 1; }
		if (digits == 1) { return radix; }
		// With radix 1 each level has only one child, so the result is 1 for any digit count.
		if (radix == 1) { return 1; }
		
		long sum = 0;
		for (int i = radix; i > 0; i--) {
			sum += nodesInTree(i, digits - 1);
		}
		return sum;
	}
}
