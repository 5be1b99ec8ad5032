/*
 * Runs the Regex and StringTests demo mains with the console captured; in the StringTests output,
 * line "2: " shows an empty field kept in place.
 */
package oblevo.tests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import oblevo.testutil.Console;

public class DemosTest {

	@Test
	public void regexAcceptsSpacesInAUsernameAndStringTestsKeepEmptyFields() throws Exception {
		assertEquals("Graf von Rotz matches", Console.run("", () -> Regex.main(new String[0])).trim());
		assertEquals("0: 1\n1: 2\n2: \n3: 4", Console.run("", () -> StringTests.main(new String[0])).trim());
	}
}
