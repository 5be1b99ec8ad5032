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
	public void withoutArgumentsStatesFromStdinAreWrittenToLatest() throws Exception {
		String out = Jvm.run(tmp.getRoot(), FIRST + SECOND, "oblevo.schnapsen.util.bummerlstats.ReadBummerlStateList");
		assertTrue(out, new File(tmp.getRoot(), "latest.bssl").exists());
		assertEquals(2, BummerlStateStatisticList.readFromFile(tmp.getRoot() + "/latest.bssl").nrOfTimesSeen(BummerlState.fromValues(7, 7)));
	}

	@Test
	public void replayLogBecomesLeadAndReplyStatistics() throws Exception {
		// Dealer's replay log: every B line is followed by the S line of the next game, whose first
		// field is the leader. Player 0 wins the first bummerl, player 1 the second.
		String s0 = "S:0,0,0,[PA|PZ|PK|PD|PB],0,[HA|HZ|HK|HD|HB],,,,9,TA\n";
		String s1 = "S:1,1,0,[PA|PZ|PK|PD|PB],0,[HA|HZ|HK|HD|HB],,,,9,TA\n";
		String log = "B:7,7\n" + s0 + "N:(---PA-, 0.00)\n" + "B:7,4\n" + s1 + "B:4,4\n" + s0 + "B:0,4\n"
				+ "B:7,7\n" + s1 + "B:7,5\n" + s0 + "B:7,2\n" + s1 + "B:7,0\n";
		String base = tmp.getRoot() + "/t";
		Console.run(log, () -> ReadBummerlStateList.main(new String[] { "readFromStdinToLeadAndReplyBssl", base }));

		BummerlStateStatisticList lead = BummerlStateStatisticList.readFromFile(base + ".zerolead.bssl");
		BummerlStateStatisticList reply = BummerlStateStatisticList.readFromFile(base + ".zeroreply.bssl");
		BummerlState b77 = BummerlState.fromValues(7, 7);
		assertEquals(1, lead.nrOfTimesSeen(b77));
		assertEquals(1.0, lead.measuredProbability(b77), 0);
		assertEquals(1.0, lead.measuredProbability(BummerlState.fromValues(4, 4)), 0);
		assertEquals(0.0, lead.measuredProbability(BummerlState.fromValues(7, 5)), 0);
		assertEquals(1, reply.nrOfTimesSeen(b77));
		assertEquals(0.0, reply.measuredProbability(b77), 0);
		assertEquals(1.0, reply.measuredProbability(BummerlState.fromValues(7, 4)), 0);
		assertEquals(0, reply.nrOfTimesSeen(BummerlState.fromValues(4, 4)));
		// a state missing from a list whose states were all seen gets the prior, 4 / (4 + 4)
		assertEquals(0.5, reply.probability(BummerlState.fromValues(4, 4),
				BummerlStateStatisticList.ProbabilityCalculation.LOWEST_MOST100), 0);
		// player 1 leading is player 0 replying with the players swapped
		assertEquals(1.0, BummerlStateStatisticList.readFromFile(base + ".onelead.bssl").measuredProbability(b77), 0);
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
