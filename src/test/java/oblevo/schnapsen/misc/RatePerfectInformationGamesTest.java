/*
 * Saves two short random games with a fixed seed into games/ng0 and games/ng1 of a temporary
 * folder, then runs RatePerfectInformationGames on them with the argument "2". For each game
 * number, the value printed by rate() must equal the value printed by the error-allowing search.
 */
package oblevo.schnapsen.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.testutil.Jvm;

public class RatePerfectInformationGamesTest {

	/** A random deal, advanced by the given number of random plies. */
	private static FiSchnapsen game(int plies, Random r) {
		FiSchnapsen g = new FiSchnapsen(new PlayerWithHand[] { new PlayerWithHand(), new PlayerWithHand() }, plies % 2);
		((FiDeck) g.getDeck()).shuffle();
		g.init();
		// Stops early once checkout() reports the game as ended, so a game may have fewer plies
		// than asked for.
		for (int ply = 0; ply < plies && !g.checkout(); ply++) {
			ArrayList<PlayersAction> pas = ActionFactory.createActions(PlayersAction.class, g, g.whosNext());
			PlayersAction pa = pas.get(r.nextInt(pas.size()));
			// When lcSet() holds, the chosen action is a reply, which also completes the trick;
			// otherwise it is a new lead.
			if (g.lcSet()) {
				g.getReplyer().setPlayersAction(pa);
				g.reply();
				g.finishTrick();
			} else {
				g.getLeader().setPlayersAction(pa);
				g.lead();
			}
		}
		return g;
	}

	@Test(timeout = 120000)
	public void minimaxAndErrorAllowingSearchAgreeOnThePayoff() throws Exception {
		File dir = Files.createTempDirectory("rpig").toFile();
		new File(dir, "games").mkdir();
		Random r = new Random(7);
		Random deckRandom = Conf.rndFiDeck;
		// The deck's shuffle draws from Conf.rndFiDeck, so a seeded Random makes both deals
		// repeatable; the finally block puts the shared generator back.
		Conf.rndFiDeck = new Random(11);
		try {
			for (int i = 0; i < 2; i++) {
				try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(dir, "games/ng" + i)))) {
					// Game i gets 2 + i plies: ng0 has 2 and ng1 has 3.
					o.writeObject(game(2 + i, r));
				}
			}
		} finally {
			Conf.rndFiDeck = deckRandom;
		}
		String out = Jvm.run(dir, "", RatePerfectInformationGames.class.getName(), "2");
		assertTrue(out, out.contains("rate(): "));
		for (int i = 0; i < 2; i++) {
			// per game a line with rate()'s value, then one with the error-allowing value
			Matcher m = Pattern.compile("ms, \\d+, " + i + ", (-?\\d+)\\r?\\n.*ms, \\d+, " + i + ", (-?\\d+),").matcher(out);
			assertTrue(out, m.find());
			assertEquals(out, m.group(1), m.group(2));
		}
	}
}
