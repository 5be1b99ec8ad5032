package oblevo.schnapsen.net.middleware;

/**
 * The payload of a {@link Request} or {@link Response} that carries nothing but its type.
 */
public final class VoidPayload implements Payload {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "";
	}
}
