package oblevo.math.misc;

import java.util.BitSet;

/**
 * Adds {@link Comparable} implementation to BitSet (it makes sense for
 * map entries, might not make sense otherwise). <br>
 * One can't really count on compareTo()==0 <=> equals(), but, well, if the
 * sizes are the same, the results should be the same if equals() is true.
 * Note that the comparison favors set bits over unset bits.
 */
public class BitSetC extends BitSet implements Comparable<BitSetC>
{
	public static final long serialVersionUID = 100L;
	
	public BitSetC()
	{
		// The argument is only the initial capacity; size() is fixed at 10 below.
		super(10);
	}
	
	/** see {@link Comparable#compareTo(Object)} */
	@Override
	public int compareTo(BitSetC bs)
	{
		if (bs == null) {
			// Any set sorts after null.
			return 1;
		}
		// With size() fixed at 10 these two checks never differ between two BitSetC instances.
		if (size() > bs.size()) {
			return 1;
		}
		if (size() < bs.size()) {
			return -1;
		}
		// Bits are compared from 9 down, so the highest differing bit decides; bits at index 10
		// and above are ignored.
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) && !bs.get(i)) {
				return 1;
			}
			else if (!get(i) && bs.get(i)) {
				return -1;
			}
		}
		return 0;
	}
	
	@Override
	public int size()
		{return 10;}
}
