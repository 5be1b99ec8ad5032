package oblevo.schnapsen.misc;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.testutil.Console;
import oblevo.testutil.Jvm;

/** The fixed-deal checks TestRater and TestMySituation, run through their mains. */
public class RaterChecksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void testRaterRatesTheFirstWorld() throws Exception {
		String out = Console.run("", () -> TestRater.main(new String[0]));
		String last = out.trim().substring(out.trim().lastIndexOf('\n') + 1);
		int rating = Integer.parseInt(last);
		assertTrue(out, rating >= -3 && rating <= 3);
	}

	@Test(timeout = 60000)
	public void testMySituationLogsTheRatingOfEveryLeadOnceASecond() throws Exception {
		// it rates until the process is ended; the first table is enough
		Process p = Jvm.start(tmp.getRoot(), "oblevo.schnapsen.misc.TestMySituation");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null && !line.contains(" TD "))
				;
			// a card and, while the deck is open, the same card with closing, for each card in hand
			for (String lead : new String[] { "TD", "KD", "KZ", "TK", "HB", "CTD", "CKD", "CKZ", "CTK", "CHB" })
				assertTrue(line, line.matches(".*\\s" + lead + "(\\s.*|$)"));
			String averages = in.readLine();
			assertTrue(averages, averages.trim().matches("([-+][0-9]\\.[0-9]{3}\\s*){10}"));
		} finally {
			p.destroy();
		}
	}
}
