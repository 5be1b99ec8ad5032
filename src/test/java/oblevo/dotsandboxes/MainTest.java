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
	public void errorAllowingAlphabetaRatesLikeErrorAllowingMinimax() throws Exception {
		// the position of Main.testminimal3x3; its error-allowing minimax rates H11 best and V03 at
		// -1,0.9946759259,2
		DotsAndBoxes.setDimensions(3, 3);
		DotsAndBoxes d = new DotsAndBoxes(true);
		d.move(d.getMove(true, 0, 0));
		d.move(d.getMove(true, 0, 1));
		d.move(d.getMove(true, 0, 2));
		d.move(d.getMove(false, 0, 0));
		d.move(d.getMove(true, 1, 2));
		d.move(d.getMove(false, 1, 0));
		d.move(d.getMove(false, 1, 3));
		d.move(d.getMove(true, 2, 0));
		d.move(d.getMove(true, 2, 1));
		d.move(d.getMove(false, 2, 0));
		d.move(d.getMove(false, 2, 2));
		d.setNextIsRed(true);
		d.setBlueScore(3);
		d.setRedScore(3);
		String out = Console.run("", () -> Main.evaluateAllMoves(d, Rater.Style.RATING_ERRORALLOWING_ALPHABETA_WIN_OR_LOOSE));
		assertTrue(out, out.contains("[H11:-1,0.9981481481,"));
		assertTrue(out, out.contains("V03:-1,0.9946759259,"));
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

	@Test
	public void consoleGameSkipsALineThatIsNoNumber() throws Exception {
		String out = Console.run("x\n" + "0\n".repeat(30), Main::playRefereeGame2);
		// the game goes on to the full board
		assertTrue(out, out.contains("+-+-+-+\n| | | | \n".repeat(3) + "+-+-+-+\nredScore: "));
	}

	@Test
	public void aHorizontalLineMatchesTheLinesOfTheBoxesBelowAndAboveIt() {
		// the box below H11 is bounded by H21, V11 and V12, the box above by H01, V01 and V02
		Move h11 = new Move(true, 1, 1);
		assertTrue(h11.inSquareBelow(new Move(true, 2, 1)) && h11.inSquareBelow(new Move(false, 1, 2)));
		assertTrue(h11.inSquareAbove(new Move(true, 0, 1)) && h11.inSquareAbove(new Move(false, 0, 1)));
	}
}
