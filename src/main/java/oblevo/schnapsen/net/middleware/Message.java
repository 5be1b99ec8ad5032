package oblevo.schnapsen.net.middleware;

/**
 * A plain text payload, e.g. of acknowledgements and error responses (see {@link HvarskiProtocol}).
 */
public final class Message implements Payload {

	private static final long serialVersionUID = 1L;

	private final String text;

	public Message(String text) {
		this.text = text;
	}

	/**
	 * @return a new Message with s appended to the text of message; message itself is unchanged
	 */
	public static Message addString(Message message, String s) {
		return new Message(message.text + s);
	}

	@Override
	public String toString() {
		return text;
	}
}
