/*
 * Runs the program's entry point and checks its captured console output.
 */
package oblevo.tictactoe;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oblevo.testutil.Console;

public class MainTest {

	@Test
	public void printsMinimaxAndEamPerDerivedBoard() throws Exception {
		String out = Console.run("", () -> Main.main(new String[0]));
		assertTrue(out, out.contains("EAMMIN:"));
		// The same board appears twice, once with its minimax value and once with its EAM values.
		assertTrue(out, out.contains("X: [G, A], O: [E], MM: 0"));
		assertTrue(out, out.contains("X: [G, A], O: [E], EAM: 0,0.917,1"));
	}
}
