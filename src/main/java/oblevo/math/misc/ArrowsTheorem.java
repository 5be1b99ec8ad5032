/*
 * Brute-force check of two-voter social welfare functions on 3-item orders for independence of
 * irrelevant alternatives. Every pair of the six orders is fed through a function, and each pair
 * of resulting (voter 1, voter 2, outcome) triples is compared on each of the three item pairs. A
 * violation is printed when both voters rank an item pair the same way in the two triples but the
 * outcomes rank it differently. main first runs small printing demos of moveBelow, socialWelfare1
 * and agreeOn.
 */
package oblevo.math.misc;

import java.util.ArrayList;

/**
 * Experiment around Arrow's theorem: social welfare functions of two voters
 * are checked over all pairs of 3-item orders for independence of irrelevant
 * alternatives.
 * 
 * Uses the oblevo.math.sims.Permutation class, where the keep-it-simple version
 * of a total order is called an "Order".
 */
public class ArrowsTheorem
{
	/** 
	 * social welfare pt. 1, a function that is not a dictatorship
	 */
	public static Order socialWelfare1(Order o, Order p)
	{
		// when neither order puts 0 before 1, use preference of person 1
		if (!o.smaller(0, 1) && !p.smaller(0, 1)) {
			// Voter 1's own instance is returned, not a copy.
			return o;
		}
		else {
			// Copied so moveBelow does not alter the caller's order; moveBelow(1, 0) moves 0
			// directly in front of 1 when 0 comes later, so this branch always ranks 0 before 1,
			// e.g. "120" becomes "0<1<2".
			Order n = o.deepCopy();
			n.moveBelow(1, 0);
			return n;
		}
	}
	
	/**
	 * social welfare pt. 2, the first voter is dictator
	 */
	public static Order socialWelfare2(Order o, Order p)
	{
		// Because the outcome is voter 1's order, outcomes agree on a pair whenever voter 1's
		// orders do, so testSocialWelfare2Orders can print no violation.
		return o;
	}
	
	public static void main(String[] args)
	{
		testMoveBelow();
		testSocialWelfare1();
		testAgreeOn();
		listSocialWelfare1Orders(createAll3ItemOrders());
		System.out.println("Testing social welfare function 1");
		testSocialWelfare1Orders();
		System.out.println("Done!\nTesting social welfare function 2");
		testSocialWelfare2Orders();
		System.out.println("Done!");
	}
	
	public static void testMoveBelow()
	{
		Order o = new Order(6);
		System.out.println(o);
		// Moves 4 to sit directly before 2 if 4 comes later; the two prints show the order before
		// and after.
		o.moveBelow(2, 4);
		System.out.println(o);
	}
	
	public static void testSocialWelfare1()
	{
		System.out.println(socialWelfare1(new Order("012"), new Order("012")));
		System.out.println(socialWelfare1(new Order("012"), new Order("120")));
		System.out.println(socialWelfare1(new Order("120"), new Order("012")));
		System.out.println(socialWelfare1(new Order("210"), new Order("012")));
	}
	
	public static void testAgreeOn()
	{
		System.out.println(new Order("012").agreeOn(new Order("012"), 0, 1));
		System.out.println(new Order("012").agreeOn(new Order("012"), 1, 0));
		System.out.println(new Order("012").agreeOn(new Order("012"), 0, 2));
		System.out.println(new Order("021").agreeOn(new Order("012"), 0, 1));
		System.out.println(new Order("021").agreeOn(new Order("012"), 2, 0));
		System.out.println(new Order("021").agreeOn(new Order("012"), 2, 1));
	}
	
	public static void listSocialWelfare1Orders(ArrayList<Order> lo)
	{
		for (Order o : lo) {
			for (Order p : lo) {
				System.out.println("F("+o+", "+p+") = "+socialWelfare1(o, p));
			}
		}
	}
	
	public static void testSocialWelfare1Orders()
	{
		ArrayList<Order> lo = createAll3ItemOrders();
		ArrayList<ArrayList<Order>> fl = new ArrayList<ArrayList<Order>>();
		for (Order o : lo) {
			for (Order p : lo) {
				ArrayList<Order> t = new ArrayList<Order>();
				// Each triple holds voter 1, voter 2 and the outcome at indexes 0, 1 and 2, giving
				// 6 * 6 = 36 triples.
				t.add(o); t.add(p); t.add(socialWelfare1(o, p));
				fl.add(t);
			}
		}
		
		// i1 and i2 are positions in fl, printed to identify the clashing triples.
		int i1 = 0;
		for (ArrayList<Order> l1 : fl) {
			int i2 = 0;
			for (ArrayList<Order> l2 : fl) {
				// Stopping at l1 itself compares each triple only with those before it, so each
				// unordered pair of distinct triples is checked once.
				if (l1 == l2) {
					break;
				}
				// A violation needs both voters to agree on 0 and 1 across the two triples while
				// the outcomes disagree.
				if (!l1.get(2).agreeOn(l2.get(2), 0, 1) &&
						l1.get(0).agreeOn(l2.get(0), 0, 1) &&
						l1.get(1).agreeOn(l2.get(1), 0, 1)) {
					System.out.println("Independence of irrelevant " +
						"alternatives for 0 and 1 broken by:\n" +
						i1 + ": F("+l1.get(0)+", "+l1.get(1)+") = "+l1.get(2)+"\n" +
						i2 + ": F("+l2.get(0)+", "+l2.get(1)+") = "+l2.get(2));
				}
				if (!l1.get(2).agreeOn(l2.get(2), 0, 2) &&
						l1.get(0).agreeOn(l2.get(0), 0, 2) &&
						l1.get(1).agreeOn(l2.get(1), 0, 2)) {
					System.out.println("Independence of irrelevant " +
						"alternatives for 0 and 2 broken by:\n" +
						i1 + ": F("+l1.get(0)+", "+l1.get(1)+") = "+l1.get(2)+"\n" +
						i2 + ": F("+l2.get(0)+", "+l2.get(1)+") = "+l2.get(2));
				}
				if (!l1.get(2).agreeOn(l2.get(2), 1, 2) &&
						l1.get(0).agreeOn(l2.get(0), 1, 2) &&
						l1.get(1).agreeOn(l2.get(1), 1, 2)) {
					System.out.println("Independence of irrelevant " +
						"alternatives for 1 and 2 broken by:\n" +
						i1 + ": F("+l1.get(0)+", "+l1.get(1)+") = "+l1.get(2)+"\n" +
						i2 + ": F("+l2.get(0)+", "+l2.get(1)+") = "+l2.get(2));
				}
				i2++;
			}
			i1++;
		}
	}
	
	public static void testSocialWelfare2Orders()
	{
		ArrayList<Order> lo = createAll3ItemOrders();
		ArrayList<ArrayList<Order>> fl = new ArrayList<ArrayList<Order>>();
		for (Order o : lo) {
			for (Order p : lo) {
				ArrayList<Order> t = new ArrayList<Order>();
				t.add(o); t.add(p); t.add(socialWelfare2(o, p));
				fl.add(t);
			}
		}
		
		// Same pairing and checks as testSocialWelfare1Orders, without position numbers in the
		// output.
		for (ArrayList<Order> l1 : fl) {
			for (ArrayList<Order> l2 : fl) {
				if (l1 == l2) {
					break;
				}
				if (!l1.get(2).agreeOn(l2.get(2), 0, 1) &&
						l1.get(0).agreeOn(l2.get(0), 0, 1) &&
						l1.get(1).agreeOn(l2.get(1), 0, 1)) {
					System.out.println("Independence of irrelevant " +
						"alternatives for 0 and 1 broken by:\n" +
						"F("+l1.get(0)+", "+l1.get(1)+") = "+l1.get(2)+"\n" +
						"F("+l2.get(0)+", "+l2.get(1)+") = "+l2.get(2));
				}
				if (!l1.get(2).agreeOn(l2.get(2), 0, 2) &&
						l1.get(0).agreeOn(l2.get(0), 0, 2) &&
						l1.get(1).agreeOn(l2.get(1), 0, 2)) {
					System.out.println("Independence of irrelevant " +
						"alternatives for 0 and 2 broken by:\n" +
						"F("+l1.get(0)+", "+l1.get(1)+") = "+l1.get(2)+"\n" +
						"F("+l2.get(0)+", "+l2.get(1)+") = "+l2.get(2));
				}
				if (!l1.get(2).agreeOn(l2.get(2), 1, 2) &&
						l1.get(0).agreeOn(l2.get(0), 1, 2) &&
						l1.get(1).agreeOn(l2.get(1), 1, 2)) {
					System.out.println("Independence of irrelevant " +
						"alternatives for 1 and 2 broken by:\n" +
						"F("+l1.get(0)+", "+l1.get(1)+") = "+l1.get(2)+"\n" +
						"F("+l2.get(0)+", "+l2.get(1)+") = "+l2.get(2));
				}
			}
		}
	}
	
	/**
	 * Lists all 3! = 6 orders of items 0, 1 and 2, each as a new instance.
	 */
	public static ArrayList<Order> createAll3ItemOrders()
	{
		ArrayList<Order> r = new ArrayList<Order>();
		r.add(new Order("012"));
		r.add(new Order("021"));
		r.add(new Order("102"));
		r.add(new Order("120"));
		r.add(new Order("201"));
		r.add(new Order("210"));
		return r;
	}
}
