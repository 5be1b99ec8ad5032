/*
 * Wraps one session id, which is empty by default or read from the feu_sessionid cookie.
 */
package oblevo.schnapsen.hp.db;

public class CmsSession {
	private String sessionid;
	
	CmsSession (String sessionid) {
		this.sessionid = sessionid;
	}
	
	public CmsSession () {
		this.sessionid = "";
	}
	
	public String getSessionid() {
		return sessionid;
	}

	public void setSessionByCookie(DrsCookies cookies) {
		sessionid = cookies.getValueByName("feu_sessionid");
	}
}
