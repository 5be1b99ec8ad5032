package oblevo.schnapsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import oblevo.schnapsen.util.MyReader;
import oblevo.schnapsen.util.SituationWriter;
import oblevo.testutil.Console;

/** Dealer's main, run from the working folder with log/ and replaylog/. */
public class DealerTest {

	private static File newestReplayLog() {
		File newest = null;
		for (File f : new File("replaylog").listFiles()) {
			if (f.getName().startsWith("AI_AI") && (newest == null || f.lastModified() >= newest.lastModified()))
				newest = f;
		}
		return newest;
	}

	@Test(timeout = 120000)
	public void aiAgainstAiPlaysABummerlWithReplayAndSituationLogs() throws Exception {
		File situations = new File("log/Player0_Situations.log");
		long situationsBefore = situations.length();
		String out = Console.run("", () -> Dealer.main(new String[] {
				"DS12", "2/1/0.1/0", "Rand", "", "0", "1", "20", "", "s", "0", "y", "3" }));
		assertTrue(out, out.contains("Winner: "));
		// The replay log starts at 3:3 and ends when one side needs no more points.
		List<String> bLines = Files.readAllLines(newestReplayLog().toPath());
		bLines.removeIf(l -> !l.startsWith("B:"));
		assertEquals("B:3,3", bLines.get(0));
		assertTrue(bLines.toString(), bLines.get(bLines.size() - 1).matches("B:(0,[1-3]|[1-3],0)"));
		assertTrue(situations.length() > situationsBefore);
	}

	@Test(timeout = 60000)
	public void aSituationQueuedBeforeTheWriterWaitsIsWrittenAtClose() throws Exception {
		File file = File.createTempFile("situations", ".log");
		file.deleteOnExit();
		SituationWriter sw = SituationWriter.fromFilename(file.getPath());
		String line = "KB|TK|TA|TB|PD,29,0,0;14,0,0;PA|PK|PB|HD|HB|KZ|TZ|TD,;HZ,O,3;;I,U";
		sw.addSituation(Situation.fromString(line));
		Thread thread = new Thread(sw);
		thread.start();
		sw.close();
		thread.join();
		assertEquals(1, Files.readAllLines(file.toPath()).size());
		// written in the form that Situation.fromString reads
		assertEquals(line, Files.readAllLines(file.toPath()).get(0));
	}

	@Test(timeout = 120000)
	public void humanPlaysOnTheConsoleAndAWrongCardIsAskedAgain() throws Exception {
		// The AI's five cards (with the wrong entry "XY" among them), the turnup, then the human
		// closes and plays five trumps and an ace; the last "s" answers a last-trick checkout.
		String input = "PA\nPZ\nXY\nPK\nHA\nHZ\nTA\nx\nTZ\ns\nTK\ns\nTD\ns\nTB\ns\nKA\ns\ns\n";
		BufferedReader in = MyReader.in;
		MyReader.in = new BufferedReader(new StringReader(input));
		String out;
		try {
			out = Console.run("", () -> Dealer.main(new String[] {
					"DS12", "2/1/0.1/9", "Huma", "", "0", "1", "30", "", "s", "0", "n", "1" }));
		} finally {
			MyReader.in = in;
		}
		// Five card prompts took six lines: "XY" was read again without a new prompt.
		assertTrue(out, out.contains("Card: Card: Card: Card: Card: Turnup: "));
		assertTrue(out, out.contains("DS12-00-PA PZ PK HA HZ"));
		assertTrue(out, out.contains("Action: -X----:-X-TZ-:"));
		assertTrue(out, out.contains("Winner: "));
	}
}
