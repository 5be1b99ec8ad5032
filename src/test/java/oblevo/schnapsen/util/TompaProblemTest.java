package oblevo.schnapsen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.EamaPlayer6;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SituationExtended;

/**
 * A Tompa problem as TompaProblem's main reads it from its problem file, turned into a situation
 * and weighed against its solution.
 */
public class TompaProblemTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void problemLinesBecomeASituationThatIsWeighed() throws Exception {
		ArrayList<String> lines = new ArrayList<>(Arrays.asList("N:T2 answer a lead",
				"> =S J", "> =H TJ", "> =D AKQ", "> =C Q", // unseen
				"Hand", "> =S AT", "> =H KQ", "> =C J",
				"Info", "> **Trump: =DQ", "> **Stock: 3", "> **Game points: 7 5", "> **Trick points: 16 25",
				"L:---CK-", "KNOWN:", "S:---CJ-", "C:throw the jack", ""));
		TompaProblem problem = TompaProblem.makeTompaProblem(lines);
		// her game points come first in the file, mine first in the situation
		assertEquals("PA|PZ|HK|HD|TB,25,0,25;16,0,16;PB|HZ|HB|KA|KK|KD|TD,;KD,O,3;U,U,---TK-;5,7", problem.toString());

		SituationExtended sit = SituationExtended.fromString(problem.toString());
		EamaPlayer6 ea6a = (EamaPlayer6) AiPlayer.createPlayerByNameAndOptions("EA6A", "2/0.2/3",
				new MyLogger(tmp.getRoot() + "/EA6A", false));
		String weighed = ea6a.weightSituationExtended(sit, PlayersAction.fromEnglishCardString("---CJ-"));
		ea6a.end();
		// she led the club king with the stock open: each of my five cards is an answer
		for (String answer : new String[] { "---TB-", "---PZ-", "---PA-", "---HK-", "---HD-" })
			assertTrue(weighed, weighed.contains("(" + answer + ", "));
		assertEquals(5, weighed.split("\\(").length - 1);
	}
}
