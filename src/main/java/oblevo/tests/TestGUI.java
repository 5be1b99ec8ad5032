/*
 * JUnit test that takes a card from a new CardAndBarrelPool by passing null, and places it into a
 * UICardPosition built with three 1f values.
 */
package oblevo.tests;

import org.junit.Before;
import org.junit.Test;

import oblevo.schnapsen.gui.util.CardAndBarrelPool;
import oblevo.schnapsen.gui.util.UICard;
import oblevo.schnapsen.gui.util.UICardPosition;

public class TestGUI {

	@Before
	public void setUp() throws Exception {}

	/**
	 * With no assertions, it passes as long as none of these calls throws.
	 */
	@Test
	public void testCardAndBarrelPool() {
		CardAndBarrelPool cabp = new CardAndBarrelPool();
		UICardPosition uicp = new UICardPosition(1f, 1f, 1f);
		UICard uic = cabp.getCard(null);
		uicp.set(uic);
	}

}
