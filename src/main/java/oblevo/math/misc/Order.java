package oblevo.math.misc;

import oblevo.math.sims.Permutation;

/**
 * Order: a total, strict order represented as a Permutation, with
 * keep-it-simple comparison methods.
 */
public class Order extends Permutation
{
	public Order(int n)
		{super(n);}

	public Order(int[] n)
		{super(n);}
	
	public Order(String ps)
		{super(ps);}
	
	public Order deepCopy()
	{
		int[] n = deepArrayCopy();
		return new Order(n);
	}
	
	public boolean smaller(int a, int b)
	{
		// An item at a lower index counts as smaller.
		if (indexOf(a) < indexOf(b)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void moveBelow(int a, int b)
	{
		int i = indexOf(a);
		int j = indexOf(b);
		
		// Nothing happens if b already stands at or before a.
		if (j <= i) {
			return;
		}
		int[] t = new int[j-i];
		System.arraycopy(p, i, t, 0, j-i);
		// b moves to a's old place and the entries from a up to just before b shift right one
		// place. Example: (0,1,2,3,4,5) with moveBelow(2, 4) gives (0,1,4,2,3,5).
		p[i] = p[j];
		System.arraycopy(t, 0, p, i+1, j-i);
	}
	
	/**
	 * Returns whether or not this order and the passed order agree in respect
	 * to the passed numbers.
	 */
	public boolean agreeOn(Order o, int a, int b)
	{
		if (smaller(a, b)) {
			if (o.smaller(a, b)) {
				return true;
			}
			else {
				return false;
			}
		}
		if (smaller(b, a)) {
			if (o.smaller(b, a)) {
				return true;
			}
			else {
				return false;
			}
		}
		// Reached only when neither a nor b is smaller in this order.
		if (o.smaller(a, b)) { // we know we're not smaller
			return false;
		}
		if (o.smaller(b, a)) { // we know we're not smaller
			return false;
		}
		return true;
	}
	
	public String toString()
	{
		StringBuilder r = new StringBuilder();
		for (int i : p) {
			r.append(i);
			r.append('<');
		}
		// Removes the trailing '<', so "012" prints as 0<1<2.
		r.deleteCharAt(r.length()-1);
		return r.toString();
	}
}
