/*
 * Checks that forTheLead on a 1-of-4 scoring adds won Bummerl, each also counted as played, until
 * it ranks at least level with a 6-of-8 leader, and no further.
 */
package oblevo.schnapsen.hp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oblevo.math.misc.Stat.Type;

/** The "for the lead" target of the daily ranking. */
public class ScoringTest {

	@Test
	public void forTheLeadAddsWonBummerlUntilTheLeaderIsReached() {
		Scoring leader = new Scoring(6, 8, Type.TWO_SIDED_0_95);
		Scoring lead = new Scoring(1, 4, Type.TWO_SIDED_0_95).forTheLead(leader);
		assertEquals(lead.won - 1, lead.played - 4, 0);
		assertTrue(lead.compareTo(leader) >= 0);
		// One won Bummerl fewer must still rank below the leader, so the number added is the
		// smallest that reaches the lead.
		assertTrue(new Scoring(lead.won - 1, lead.played - 1, Type.TWO_SIDED_0_95).compareTo(leader) < 0);
		// Without a leader the scoring comes back as it was.
		assertEquals("1 aus 4", new Scoring(1, 4, Type.TWO_SIDED_0_95).forTheLead(null).toString());
	}

}
