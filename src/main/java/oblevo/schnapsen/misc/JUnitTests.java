/*
 * Checks SituationExtended.knowledgeWithoutModeling against three fixed argument triples, each
 * within a tolerance of 1e-6.
 */
package oblevo.schnapsen.misc;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import oblevo.schnapsen.SituationExtended;

/** basic test cases for the implementation of split-based knowledgeWithoutModeling*/
public class JUnitTests {
   
	/**
	 * Runs before each test but prepares nothing, since the method under test is static.
	 */
	@Before
	public void setUp() throws Exception {
	}

   @Test
   public void testKnowledge() {
      double K = SituationExtended.knowledgeWithoutModeling(5, 2, 2);
      Assert.assertEquals(K, 0.1, 1e-6);
      K = SituationExtended.knowledgeWithoutModeling(4, 2, 1);
      Assert.assertEquals(K, 0.625, 1e-6);
      K = SituationExtended.knowledgeWithoutModeling(1, 1, 1);
      Assert.assertEquals(K, 1.0, 1e-6);
   }

}
