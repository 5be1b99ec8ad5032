/*
 * Checks a sample name against a username pattern whose character class allows whitespace through
 * \s, and prints the result.
 */
package oblevo.tests;

import java.util.regex.Pattern;

public class Regex {

	/**
	 * Tests for the \s class
	 * 
	 */
	public static void main(String[] args) {
		testSpaceClass();
	}

	public static void testSpaceClass() {
		String name = "USERNAME Graf von Rotz";
		// The nine characters of "USERNAME " are skipped by substring(9) in the printed name.
		if (Pattern.matches("^USERNAME [a-zA-Z0-9_\\-\\s\\.]{2,50}$", name))
			System.out.println(name.substring(9) + " matches");
		else
			System.out.println(name.substring(9) + " does not match");
	}

}
