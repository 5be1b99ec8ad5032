package oblevo.schnapsen.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.testutil.Console;

/** PvDecisionStats' main on the rating lines ("R:") of an E4xx player's replay log. */
public class PvDecisionStatsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsTheDecisionsWherePresumedOrTiebreakingValueDecided() throws Exception {
		// each action: id, presumed, minimal and tiebreaking probability; the first was chosen
		File log = tmp.newFile("replay.log");
		Files.write(log.toPath(), ("B:7,7\n"
				+ "R:---PA-,0.9,0.5,0.1|---PZ-,0.5,0.6,0.1|---PK-,0.8,0.5,0.2\n" // inverted and tie broken
				+ "N:(---PA-, 0.9)\n"
				+ "R:---PA-,0.7,0.5,0.3|---PZ-,0.6,0.5,0.3\n" // tie broken by the presumed value
				+ "R:---PA-,0.6,0.5,0.3|---PZ-,0.6,0.5,0.2\n" // tie broken by the tiebreaking value
				+ "A:---PA-,0.6,0.5,0.3|---PZ-,0.6,0.4,0.3\n" // the other player's rating
				+ "R:---PA-,0.6,0.5,0.3|---PZ-,0.6,0.4,0.3\n").getBytes());
		String out = Console.run("", () -> PvDecisionStats.main(new String[] { log.getPath() }));
		assertEquals("total:4, pvInverts:1 (25.0%) andTiebreaks:1 (25.0%), pvTiebreaks:1 (25.0%), tvTiebreaks:1 (25.0%)\n",
				out);
	}
}
