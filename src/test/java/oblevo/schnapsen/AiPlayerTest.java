package oblevo.schnapsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.logging.Logger;

import org.junit.Test;

import oblevo.schnapsen.util.MyLogger;
import oblevo.testutil.Console;

/** Players that createPlayerByNameAndOptions builds, as Dealer uses them. */
public class AiPlayerTest {

	@Test(timeout = 120000)
	public void fairRaterPlayersPlayASingleGameUnderDealer() throws Exception {
		// AIP5, AIP6 and AIP7 describe themselves in Dealer's main and report the worlds rated
		// after every move.
		String out = Console.run("", () -> Dealer.main(new String[] {
				"AIP5", "2/1/0.1/0", "AIP6", "2/1/0.1/0", "0", "1", "20", "", "s", "1", "n", "7" }));
		assertTrue(out, out.contains("P5m0 - P6m0 ["));
		out = Console.run("", () -> Dealer.main(new String[] {
				"AIP7", "2/0.1/0", "Rand", "", "0", "1", "20", "", "s", "1", "n", "7" }));
		assertTrue(out, out.contains("P7m0 - Rand ["));
	}

	@Test(timeout = 180000)
	public void onePlayerOfEachRaterFamilyPlaysASingleGameUnderDealer() throws Exception {
		// AvgRater, LimitedDepthVectorRater, EamaRater, EamVector, EamKnowledgeVector and EamK4B
		String[][] pairs = { { "AOBP", "2/1/1", "VNMM", "2/3/0.2", "AB01 - VNMM [" },
				{ "EA1A", "2/0.2/9", "EA5A", "2/1/0.2/0", "EA1A - EA5A [" },
				{ "EA7A", "2/0.2/9", "E4BA", "2/0.2/9/1.0/zerolead.bssl/false", "EA7A - E4BA [" } };
		for (String[] p : pairs) {
			String out = Console.run("", () -> Dealer.main(new String[] {
					p[0], p[1], p[2], p[3], "0", "1", "0", "", "s", "1", "n", "7" }));
			assertTrue(out, out.matches("(?s).*" + java.util.regex.Pattern.quote(p[4]) + "[1-3]\\|0\\] 1/1.*|(?s).*"
					+ java.util.regex.Pattern.quote(p[4]) + "0\\|[1-3]\\] 1/1.*"));
		}
	}

	@Test(timeout = 120000)
	public void endedPlayersLeaveNoFileHandlerOnTheirSharedLoggers() throws Exception {
		// Each E4BA and EA5A adds a file handler to a logger that all their instances share; the
		// servers build such a player per bummerl, so end() must take it off again.
		Logger kbpsv4b = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
		Logger pieamc = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");
		int before = kbpsv4b.getHandlers().length + pieamc.getHandlers().length;
		Console.run("", () -> Dealer.main(new String[] {
				"E4BA", "2/0.2/9/1.0/zerolead.bssl/false", "EA5A", "2/1/0.2/0", "0", "1", "0", "", "s", "1", "n", "7" }));
		assertEquals(before, kbpsv4b.getHandlers().length + pieamc.getHandlers().length);
	}

	@Test(timeout = 120000)
	public void vectorPlayersThinkForSeconds() throws Exception {
		int time = Conf.TIME_TO_THINK;
		double seconds = Conf.SECONDS_TO_THINK;
		Conf.TIME_TO_THINK = 1000;
		Conf.SECONDS_TO_THINK = 1;
		try {
			String[][] players = { { "VRMM", "" }, { "VNMM", "" }, { "VPRM", "" }, { "VRMM", "2/2/1" } };
			for (String[] p : players) {
				AiPlayer aip = AiPlayer.createPlayerByNameAndOptions(p[0], p[1], new MyLogger("log/AiPlayerTest", false));
				Situation sit = SituationExtended.fromString(
						"HK|PD|HB|TB|PA,0,0,0;0,0,0;HA|KA|KZ|KK|KD|KB|HZ|TA|TZ|TK|TD|PZ|PK|PB,;HD,O,9;I,I,------;7,7");
				aip.setSit(sit);
				sit.createActions();
				long start = System.currentTimeMillis();
				aip.weightActions();
				long millis = System.currentTimeMillis() - start;
				assertNotNull(aip.chooseAction());
				aip.end();
				// One second to think, polled once a second; a time read as milliseconds would take
				// a thousand seconds.
				assertTrue(p[0] + " " + p[1] + ": " + millis + " ms", millis < 20000);
			}
		} finally {
			Conf.TIME_TO_THINK = time;
			Conf.SECONDS_TO_THINK = seconds;
		}
	}

	@Test(timeout = 120000)
	public void fairRaterPlayersThinkForTheSecondsSetAfterCreation() throws Exception {
		// created with 600 seconds, then set to 0.2 as RatingRequestHandler does
		String[][] players = { { "AIP5", "2/1/600/0" }, { "AIP6", "2/1/600/0" }, { "AIP7", "2/600/0" } };
		for (String[] p : players) {
			AiPlayer aip = AiPlayer.createPlayerByNameAndOptions(p[0], p[1], new MyLogger("log/AiPlayerTest", false));
			aip.setSecondsToThink(0.2);
			Situation sit = SituationExtended.fromString(
					"HK|PD|HB|TB|PA,0,0,0;0,0,0;HA|KA|KZ|KK|KD|KB|HZ|TA|TZ|TK|TD|PZ|PK|PB,;HD,O,9;I,I,------;7,7");
			aip.setSit(sit);
			sit.createActions();
			long start = System.currentTimeMillis();
			aip.weightActions();
			long millis = System.currentTimeMillis() - start;
			aip.end();
			assertTrue(p[0] + ": " + millis + " ms", millis < 20000);
		}
	}

	@Test
	public void withOneCardOnDeckAndNoClosingOnTheLastTheJackIsExchangedWithoutClosing() {
		RuleSet rules = Conf.rules;
		Conf.rules = RuleSet.createRuleSet("cln");
		try {
			Situation sit = Situation.fromString("HB|PA|PZ|KA|KZ,30,0,0;9,0,0;HA|HK|HD|PK|PD|PB,;HZ,O,1;;I,U");
			sit.createActions();
			boolean exchange = false;
			for (SimplePlayersAction pa : sit.getPas()) {
				assertFalse(sit.getPas().toString(), pa.close());
				exchange |= pa.exTJ();
			}
			assertTrue(sit.getPas().toString(), exchange);
		} finally {
			Conf.rules = rules;
		}
	}

	@Test
	public void aRandomReplyThatLosesTheTrickClaimsNoCheckout() {
		// she leads PA, which none of my cards takes; 60 points and the trick would exceed 65
		RandomPlayer rand = new RandomPlayer(new MyLogger("log/AiPlayerTest", false));
		rand.setSit(Situation.fromString("PD|KZ|KK|TB|TD,60,0,0;9,0,0;PZ|PK|PB|HA|HK|HD|HB|KA|KD,;HZ,O,5;PA;U,U"));
		rand.points = 60;
		rand.sit.createActions();
		rand.weightActions();
		for (SimplePlayersAction pa : rand.sit.getPas())
			assertFalse(rand.sit.getPas().toString(), pa.checkout());
	}
}
