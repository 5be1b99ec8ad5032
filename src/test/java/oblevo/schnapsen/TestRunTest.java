package oblevo.schnapsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.schnapsen.rating.pieamc.kbpsv4b.FirstTrickLeadLib;
import oblevo.schnapsen.util.MyLogger;
import oblevo.testutil.Jvm;

/** TestRun's main, one method name per code path, in a working folder made here. */
public class TestRunTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String testRun(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "oblevo.schnapsen.TestRun";
		System.arraycopy(args, 0, cmd, 1, args.length);
		return Jvm.run(tmp.getRoot(), "", cmd);
	}

	@Test
	public void handSignatureAndSimsTable() throws Exception {
		assertEquals("[KZ, PA, KB, PZ, HK];HB:(HB,4,24,9,0);104240900\n", testRun("testHandSignature"));
		String out = testRun("thesisSimsDispersion");
		assertTrue(out, out.startsWith("(0,1,2,3,4)\n(0,1,2,4,3)\n"));
		assertTrue(out, out.contains("Dispersion of 5/2, c=0, i=1, first 7: 0.4126984126984"));
	}

	@Test
	public void searchForSituationPrintsOneWithFewWorlds() throws Exception {
		// I lead with 8 unseen cards and 3 on the deck: 5 of them in her hand, 3 in the stock.
		String sit = new MyLogger(tmp.getRoot() + "/w", false).writeSituation(tmp.getRoot() + "/",
				Situation.fromString("KB|TK|TA|TB|PD,29,0,0;14,0,0;PA|PK|PB|HD|HB|KZ|TZ|TD,;HZ,O,3;;I,U"));
		String out = testRun("searchForSituation", sit);
		assertTrue(out, out.contains("{KB TK TA TB PD} <HZ>"));
		assertTrue(out, out.contains("NROF: 336\n" + sit));
	}

	@Test
	public void knowledgeIsResetInACopyOfTheLibrary() throws Exception {
		// one signature, two actions rated in two worlds each (payoff, error frequency, min gain, knowledge)
		Files.write(new File(tmp.getRoot(), "first_trick_lead.lib").toPath(),
				"204180101|---PK-;-2,0.4,1,0.3:1,0.2,1,0.3|-X-HA-;-3,0,0,0.3:-3,0,0,0.3\n".getBytes());
		String out = testRun("resetKnowledgeInLibFile");
		assertTrue(out, out.contains("Proc: (204180101) "));
		String lib = new String(Files.readAllBytes(
				new File(tmp.getRoot(), "first_trick_lead_playersaction_knowledge_rounded_0_25_fixed.lib").toPath()));
		// each action now carries one knowledge value of its own, computed with parameter 0.25
		assertTrue(lib, lib.matches("204180101\\|---PK-;0\\.25[0-9]*;-2,0.4,1:1,0.2,1\\|-X-HA-;0\\.25[0-9]*;-3,0,0:-3,0,0\n"));
		Files.copy(new File(tmp.getRoot(), "first_trick_lead_playersaction_knowledge_rounded_0_25_fixed.lib").toPath(),
				new File(tmp.getRoot(), "first_trick_lead_playersaction_knowledge_rounded.lib").toPath());
		assertEquals("AvgP: 2.0\n", testRun("testReadFirstTrickLeadLib"));
	}

	@Test(timeout = 120000)
	public void rateAllFirstTrickLeadSituationsStartsWithItsDefaults() throws Exception {
		for (String f : new String[] { "zerolead.bssl", "zeroreply.bssl" })
			Files.copy(Paths.get(f), new File(tmp.getRoot(), f).toPath());
		new File(tmp.getRoot(), "first_trick_lead_nok_rounded.lib").createNewFile();
		Process p = Jvm.start(tmp.getRoot(), "oblevo.schnapsen.TestRun", "rateAllFirstTrickLeadSituations");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String l = r.readLine();
			while (l != null && !l.startsWith("Proc: "))
				l = r.readLine();
			// the first signature is rated in at least the default minRated of 13 worlds
			assertTrue(l, l.matches("Proc: \\(\\d+\\) \\[.*\\],[PHKT][AZKDB]; R: 0; R: \\d+"));
			assertTrue(l, Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1)) >= 13);
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	public void anEmptyFirstTrickLeadLibraryShowsItsTotal() {
		assertTrue(new FirstTrickLeadLib().toString().startsWith("Total:0"));
	}
}
