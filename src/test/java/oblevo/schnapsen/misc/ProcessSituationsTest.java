/*
 * Saves one situation into games/situations/examples of a temporary working folder, then runs
 * ProcessSituations in a JVM of its own there, with its answers fed on stdin. The output must name
 * the situation by its path relative to the working folder, name the AiPlayer11 class, and list
 * rated actions that begin with ---HB-. The run must also leave a log in games/situations/log that
 * reports the situation as interesting.
 */
package oblevo.schnapsen.misc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.schnapsen.Situation;
import oblevo.schnapsen.util.MyLogger;
import oblevo.testutil.Jvm;

/** ProcessSituations' main on a working folder with one saved situation, answered on stdin. */
public class ProcessSituationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void ratesASavedSituationWithTheNamedPlayerAndLogsIt() throws Exception {
		File examples = new File(tmp.getRoot(), "games/situations/examples");
		examples.mkdirs();
		new File(tmp.getRoot(), "games/situations/log").mkdirs();
		// closed by me, she holds KZ and three of six unseen cards: 20 worlds
		String sit = new MyLogger(tmp.getRoot() + "/w", false).writeSituation(examples + "/",
				Situation.fromString("HB|PA|HD|PK,41,0,27;12,0,12;PD|HA|HZ|HK|TK|TD,KZ;KB,I,3;;I,I"));
		// The stdin lines are the player name "ai11", then "LOG" and "N" as the further answers.
		String out = Jvm.run(tmp.getRoot(), "ai11\nLOG\nN\n", "oblevo.schnapsen.misc.ProcessSituations");
		assertTrue(out, out.contains("To rate Situation " + new File(sit).getPath().replace(tmp.getRoot() + "/", "")));
		assertTrue(out, out.contains("oblevo.schnapsen.AiPlayer11, "));
		assertTrue(out, out.matches("(?s).*\\[\\(---HB-, [-0-9.]+\\), .*"));
		File[] logs = new File(tmp.getRoot(), "games/situations/log").listFiles();
		// The log folder was created empty, so the only file in it is the log of this run.
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log, log.contains("INTERESTING SITUATION: games/situations/examples/"));
	}
}
