package oblevo.schnapsen.net.middleware;

/**
 * The payload of an AUTHENTICATE {@link Request}: a userid and the passhash stored for it in
 * drs_web_users.
 */
public final class DrsCredentials implements Payload {

	private static final long serialVersionUID = 1L;

	private final int userid;
	private final String passhash;

	public DrsCredentials(int userid, String passhash) {
		this.userid = userid;
		this.passhash = passhash;
	}

	public int getUserid() {
		return userid;
	}

	public String getPasshash() {
		return passhash;
	}

	/**
	 * Requests are logged, so the passhash is left out.
	 */
	@Override
	public String toString() {
		return "userid " + userid;
	}
}
