package oblevo.schnapsen.util.bummerlstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.testutil.Console;
import oblevo.testutil.Jvm;

/** ReadBummerlStateList's modes on the bummerl lines ("B:") of replay logs. */
public class ReadBummerlStateListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// two bummerls: player 0 wins the first, player 1 the second
	private static final String FIRST = "B:7,7\nB:4,7\nB:4,5\nB:1,5\nB:0,5\n";
	private static final String SECOND = "B:7,7\nB:7,4\nB:7,1\nB:6,1\nB:6,0\n";

	@Test
	public void statesFromStdinAreWrittenReadAndConvertedToText() throws Exception {
		String base = tmp.getRoot() + "/fromreplaylog";
		String made = Console.run(FIRST + SECOND, () -> ReadBummerlStateList.main(new String[] { base }));
		// seen from player 1: 7:7 twice and won once, 7:4 only in the bummerl player 1 lost
		assertTrue(made, made.contains("[7, 7]|    1|    2| 50.0%| 50.0%\n"));
		assertTrue(made, made.contains("[7, 4]|    0|    1| 00.0%|100.0%\n"));
		assertTrue(made, made.contains("[1, 6]|    1|    1|100.0%| 00.0%\n"));

		String cat = Console.run("", () -> ReadBummerlStateList.main(new String[] { "readBsslAndCat", base + ".bssl" }));
		assertEquals(made, cat);

		String text = Console.run("", () -> ReadBummerlStateList.main(new String[] { "readBsslAndCatToText", base + ".bssl" }));
		assertTrue(text, text.contains("[7, 7]|1|2\n"));
		File textFile = tmp.newFile("fromreplaylog.txt");
		Files.write(textFile.toPath(), text.getBytes());
		String fromText = Console.run("", () -> ReadBummerlStateList.main(new String[] { "readBsslFromTextFileAndCat", textFile.getPath() }));
		assertEquals(made, fromText);
	}

	@Test(timeout = 60000)
	public void dailyStatsCountTheBummerlResultsOfEachDay() throws Exception {
		// the servers' replay logs are named after the time the bummerl started
		Files.write(tmp.newFile("20240102103000.log").toPath(), FIRST.getBytes());
		Files.write(tmp.newFile("20240102113000.log").toPath(), SECOND.getBytes());
		String out = Jvm.run(tmp.getRoot(), "20240102103000.log\n20240102113000.log\n",
				"oblevo.schnapsen.util.bummerlstats.ReadBummerlStateList", "readDailyStatsFromLogs");
		assertTrue(out, out.contains("20240102,[5, 0]\n") && out.contains("20240102,[0, 6]\n"));
		String daily = new String(Files.readAllBytes(new File(tmp.getRoot(), "dailyStats.dat").toPath()));
		assertTrue(daily, daily.startsWith("0 20111027 0.0 "));
		assertTrue(daily, daily.matches("(?s).*\n[0-9]+ 20240102 0\\.5 .*"));
		// the week around a day is dated with that day
		String week = new String(Files.readAllBytes(new File(tmp.getRoot(), "dailyStatsAvg7.dat").toPath()));
		assertTrue(week, week.matches("(?s).*\n[0-9]+ 20240102 0\\.5 .*"));
		for (String avg : new String[] { "30", "91", "365" })
			assertTrue(new File(tmp.getRoot(), "dailyStatsAvg" + avg + ".dat").length() > 0);
	}
}
