/*
 * Checks that a Request validates only when its payload's class matches its type, and that
 * AnswerMachine answers a mismatched request with the invalid-request error. In the second test
 * the machine's second constructor argument is null, and the error is still produced.
 */
package oblevo.schnapsen.net.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.util.glg.NumberedUserAction;

public class RequestRulesTest {

	@Test
	public void validateAcceptsOnlyThePayloadOfTheType() {
		final DrsCredentials credentials = new DrsCredentials(1, "x");
		final UserSettings settings = UserSettings.defaultSettings();
		final NumberedUserAction action = new NumberedUserAction(1, 'H', new PlayersAction(new Card('H', 'A')));

		assertTrue(new Request<>(Request.Type.AUTHENTICATE, credentials).validate());
		assertTrue(new Request<>(Request.Type.GET_SETTINGS, new VoidPayload()).validate());
		assertTrue(new Request<>(Request.Type.SET_SETTINGS, settings).validate());
		assertTrue(new Request<>(Request.Type.READ_LINE, new VoidPayload()).validate());
		assertTrue(new Request<>(Request.Type.ACTION, action).validate());

		// Each false case swaps in the payload class of another type; READ_LINE has no false case
		// here.
		assertFalse(new Request<>(Request.Type.AUTHENTICATE, new VoidPayload()).validate());
		assertFalse(new Request<>(Request.Type.GET_SETTINGS, settings).validate());
		assertFalse(new Request<>(Request.Type.SET_SETTINGS, credentials).validate());
		assertFalse(new Request<>(Request.Type.ACTION, new VoidPayload()).validate());
		// A null payload and a null type both make validate return false; neither throws.
		assertFalse(new Request<UserSettings>(Request.Type.SET_SETTINGS, null).validate());
		assertFalse(new Request<>(null, new VoidPayload()).validate());
	}

	@Test
	public void invalidRequestIsAnsweredWithoutTouchingTheDatabase() {
		final AnswerMachine answerMachine = new AnswerMachine(1, null);
		answerMachine.setRequest(new Request<>(Request.Type.SET_SETTINGS, new VoidPayload()));
		// createResponse returns true for an invalid request too; the answer is then the error,
		// compared by its toString text.
		assertTrue(answerMachine.createResponse());
		assertEquals(HvarskiProtocol.ERROR_INVALID_REQUEST.toString(), answerMachine.getResponse().toString());
	}
}
