package oblevo.dotsandboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import oblevo.testutil.Console;

public class MainTest {

	@Test
	public void thesisPositionIsRatedPerStyle() throws Exception {
		String out = Console.run("", () -> Main.main(new String[0]));
		// the plain alpha-beta rating of the thesis position, best move first
		assertTrue(out, out.contains("[H02:-3, "));
		// the error-allowing rating carries a frequency and a min gain
		assertTrue(out, out.contains("H32:-1,0.9962962963,2"));
	}

	@Test
	public void consoleGameAgainstAiEndsWithAllNineBoxes() throws Exception {
		StringBuilder moves = new StringBuilder();
		for (int i = 0; i < 30; i++)
			moves.append("0\n");
		String out = Console.run(moves.toString(), Main::playRefereeGame2);
		assertTrue(out, out.contains("Pick move from: "));
		Matcher m = Pattern.compile("redScore: (\\d+), blueScore: (\\d+)").matcher(out);
		int red = -1, blue = -1;
		while (m.find()) {
			red = Integer.parseInt(m.group(1));
			blue = Integer.parseInt(m.group(2));
		}
		assertEquals(9, red + blue);
	}
}
