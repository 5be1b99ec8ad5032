/*
 * Builds EAM action lists from ratings in several worlds and checks which action each comparator
 * ranks first. The comparators are the lexicographic fake expected value, average only, simple
 * EAMA average, the weighted mix and the knowledge-based presumed value. The last test round-trips
 * the human-readable K4B list format. eamList writes one product per world, as the raters do, and
 * best reads the card back out of the action id.
 */
package oblevo.schnapsen.rating.pieamc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import at.softwisdom.eam.EamValue;
import at.softwisdom.eam.EamVector;
import at.softwisdom.eam.EamKnowledgeVector;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.rating.pieamc.kbpsv.EamKnowledgeProduct;
import oblevo.schnapsen.rating.pieamc.kbpsv.EamKnowledgeVectorList;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVectorList;

/**
 * How the EAM players rank their actions from the values rated in several worlds. Actions are
 * leads of single cards; each int[] is one world's payoff, frequency in percent and gain.
 */
public class EamVectorOrderTest {

	/** The list as the raters fill it: one product per action and world. */
	private static EamVectorPlayersActionList eamList(Object... cardsAndWorlds) throws Exception {
		List<SimplePlayersAction> pas = new ArrayList<SimplePlayersAction>();
		// Arguments alternate card and world array; card "XY" becomes action "---XY-".
		for (int i = 0; i < cardsAndWorlds.length; i += 2) pas.add(new SimplePlayersAction("---" + cardsAndWorlds[i] + "-"));
		EamVectorPlayersActionList list = new EamVectorPlayersActionList(pas);
		// Ids grow across all actions, so each product has its own id.
		long id = 0;
		for (int i = 0; i < cardsAndWorlds.length; i += 2) {
			for (int[] w : (int[][]) cardsAndWorlds[i + 1]) {
				EamProduct product = new EamProduct(null, new PlayersAction("---" + cardsAndWorlds[i] + "-"), id++, 0);
				// Frequency is given in percent: 50 becomes a relative frequency of error of 0.5.
				product.setRating(EamValue.fromValues(w[0], w[1] / 100.0, w[2]));
				list.write(product);
			}
		}
		return list;
	}

	private static String best(EamVectorPlayersActionList list) {
		// Characters 3 to 5 of "---XY-" are the two card letters.
		return list.getBest().getId().toString().substring(3, 5);
	}

	// averages (payoff, fake expected value payoff + frequency * gain):
	// HZ (1, 1), PK (1, 1.5), TA (1, 3), KD (1.5, 1.5)
	private static final int[][] HZ = {{1, 0, 0}, {1, 0, 0}};
	/**
	 * Fake values 1 + 0.5 * 2 = 2 and 1 average 1.5.
	 */
	private static final int[][] PK = {{1, 50, 2}, {1, 0, 0}};
	/**
	 * Fake values 2 and 0 + 1 * 4 = 4 average 3; the payoffs average 1.
	 */
	private static final int[][] TA = {{2, 0, 0}, {0, 100, 4}};
	private static final int[][] KD = {{2, 0, 0}, {1, 0, 0}};

	@Test
	public void fakeExpectedValueBreaksTiesOfThePayoffAverage() throws Exception {
		// HZ, PK and TA tie on payoff average 1, so fake values 1, 1.5 and 3 order them TA, PK,
		// HZ, as the rating string shows.
		EamVectorPlayersActionList list = eamList("HZ", HZ, "PK", PK, "TA", TA);
		list.sortDescending(EamVector.LEXICOGRAPHIC_FAKE_EXP_VAL_COMPARATOR);
		assertEquals("TA", best(list));
		assertEquals("PK", list.getSecondBest().getId().toString().substring(3, 5));
		assertTrue(list.indifferenceResolvedByFakeExpValueOnly());
		assertEquals("---TA-,3.00|---PK-,1.50|---HZ-,1.00", list.parsefriendlyRatingString());

		// KD's payoff average of 1.5 beats the others before the fake value is compared, so the
		// flag is false.
		list = eamList("HZ", HZ, "KD", KD, "TA", TA);
		list.sortDescending(EamVector.LEXICOGRAPHIC_FAKE_EXP_VAL_COMPARATOR);
		assertEquals("KD", best(list));
		assertFalse(list.indifferenceResolvedByFakeExpValueOnly());

		// the averages alone tie; the EamaValue order looks at the frequency average next
		list = eamList("HZ", HZ, "PK", PK);
		list.sortDescending(EamVector.AVERAGE_ONLY_COMPARATOR);
		assertEquals(0, EamVector.AVERAGE_ONLY_COMPARATOR.compare(list.getBest(), list.getSecondBest()));
		// The frequencies average 0.25 for PK and 0 for HZ, so PK comes first.
		list.sortDescending(EamVector.SIMPLE_EAMA_AVERAGE_COMPARATOR);
		assertEquals("PK", best(list));
	}

	@Test
	public void weightedComparatorMixesFakeExpectedValueAndPayoffAverage() throws Exception {
		EamVectorPlayersActionList list = eamList("KD", KD, "TA", TA);
		// 0.6 * 3 + 0.4 * 1 = 2.2 for TA against 1.5 for KD
		EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR.setLambdaMu(0.6, 0.4);
		list.sortDescending(EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR);
		assertEquals("TA", best(list));
		// 0.2 * 3 + 0.8 * 1 = 1.4 for TA
		EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR.setLambdaMu(0.2, 0.8);
		// The comparator is a static instance, so the weights set here stay for any later use in
		// this JVM.
		list.sortDescending(EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR);
		assertEquals("KD", best(list));
	}

	/**
	 * A product carries one world's rating together with how much of the situation is known.
	 */
	private static EamKnowledgeProduct knowledgeProduct(String card, long id, int payoff, double relFreqOfError, int minGainOnError, double knowledge) {
		EamKnowledgeProduct product = new EamKnowledgeProduct(null, new PlayersAction("---" + card + "-"), id, 0);
		product.setRating(EamValue.fromValues(payoff, relFreqOfError, minGainOnError));
		product.setKnowledge(knowledge);
		return product;
	}

	@Test
	public void errorsCountWhereTheSituationIsNotKnown() throws Exception {
		List<PlayersAction> pas = new ArrayList<PlayersAction>();
		for (String card : new String[] {"HZ", "PK"}) pas.add(new PlayersAction("---" + card + "-"));
		// HZ: payoff 0 known, or with half the replies giving away 4 unknown (presumed 2); PK: 1
		for (double knowledge : new double[] {1, 0}) {
			EamKnowledgeVectorList list = new EamKnowledgeVectorList(pas);
			list.write(knowledgeProduct("HZ", 0, 0, 0.5, 4, knowledge));
			list.write(knowledgeProduct("PK", 1, 1, 0, 0, knowledge));
			// With knowledge 1, PK's payoff of 1 beats HZ's 0. With knowledge 0, HZ's presumed 2
			// beats PK's 1, and the list reports that override.
			list.sortDescending(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
			assertEquals(knowledge == 1 ? "PK" : "HZ", list.getBest().getId().toString().substring(3, 5));
			assertEquals(knowledge == 0, list.knowledgeBasedPresumedValueOverridesAverageOrder());
		}
	}

	@Test
	public void firstTrickLeadLibLineRoundTrip() {
		// values without knowledge take the one given, values with it keep theirs
		EamK4BVectorList list = EamK4BVectorList.fromHumanReadableString("---HZ-;1,0.5,2:0,0,0|---PK-;-1,0.25,3,0.75", 0.3);
		String line = list.toHumanReadableString();
		assertEquals("---HZ-;1,0.5,2,0.3:0,0.0,0,0.3|---PK-;-1,0.25,3,0.75", line);
		// Parsing again with 0.9 changes nothing, since every value now carries its own knowledge.
		assertEquals(line, EamK4BVectorList.fromHumanReadableString(line, 0.9).toHumanReadableString());
	}
}
