package oblevo.schnapsen.net.middleware;

import java.io.Serializable;

import oblevo.schnapsen.util.glg.NumberedUserAction;

/**
 * A request sent by a client, answered by one {@link Response} (see {@link AnswerMachine} and
 * {@link DoktorSchnapsServlet}).<br><br>
 * 
 * The payload that belongs to each {@link Type}:<br>
 * AUTHENTICATE: {@link DrsCredentials}<br>
 * GET_SETTINGS: {@link VoidPayload}<br>
 * SET_SETTINGS: {@link UserSettings}<br>
 * READ_LINE: {@link VoidPayload}<br>
 * ACTION: {@link NumberedUserAction}
 */
public final class Request<T extends Payload> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final char separator = '|';

	public enum Type {
		AUTHENTICATE, GET_SETTINGS, SET_SETTINGS, READ_LINE, ACTION;
	}

	private final Type type;
	private final T payload;

	public Request(Type type, T payload) {
		this.type = type;
		this.payload = payload;
	}

	public Type getType() {
		return type;
	}

	public T getPayload() {
		return payload;
	}

	/**
	 * @return <b>true</b> if the payload is of the kind the type asks for (see the class comment),
	 *         <b>false</b> otherwise, also for a null type or payload
	 */
	public boolean validate() {
		if (type == null) {
			return false;
		}
		switch (type) {
			case AUTHENTICATE:
				return payload instanceof DrsCredentials;
			case SET_SETTINGS:
				return payload instanceof UserSettings;
			case ACTION:
				return payload instanceof NumberedUserAction;
			default:
				return payload instanceof VoidPayload;
		}
	}

	/**
	 * @return <b>true</b> for the requests of a running game (READ_LINE, ACTION); only they put off
	 *         the suspension of a {@link RequestHandler}
	 */
	public boolean isGameingRequest() {
		return type == Type.READ_LINE || type == Type.ACTION;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Request)) {
			return false;
		}
		Request<?> r = (Request<?>) o;
		return type == r.type && (payload == null ? r.payload == null : payload.equals(r.payload));
	}

	@Override
	public int hashCode() {
		return 31 * (type == null ? 0 : type.hashCode()) + (payload == null ? 0 : payload.hashCode());
	}

	@Override
	public String toString() {
		return new StringBuilder().append(type).append(separator).append(payload).toString();
	}
}
