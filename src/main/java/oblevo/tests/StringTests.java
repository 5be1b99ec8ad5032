/*
 * Prints the numbered parts of "1,2,,4," split on commas; split keeps the inner empty part but
 * drops the trailing one, giving four parts.
 */
package oblevo.tests;

public class StringTests {

	/**
	 * Try some String methods
	 */
	public static void main(String[] args) {
		testSplit();
	}

	public static void testSplit() {
		String toSplit = "1,2,,4,";
		String[] parts = toSplit.split(",");
		int i = 0;
		for (String s : parts) {
			System.out.println(i++ + ": " + s);
		}
	}

}
