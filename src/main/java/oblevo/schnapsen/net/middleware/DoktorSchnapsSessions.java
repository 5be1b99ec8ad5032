/*
 * Tracks one entry per logged-in user ID, each holding the HttpSession that user currently uses.
 * The skip-list set orders and deduplicates entries by userID alone, so a second add for the same
 * ID returns false. setSession binds or replaces the session for an existing entry, and
 * validateSession and getSession accept a caller only when its session ID matches the stored one.
 * Every lookup is a linear scan that stops at the first entry with the requested userID.
 */
package oblevo.schnapsen.net.middleware;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.servlet.http.HttpSession;

/**
 * Keeps track of the logged-in users and the {@link HttpSession} each of them currently uses.
 */
public class DoktorSchnapsSessions {
	
	private ConcurrentSkipListSet<DoktorSchnapsSession> doktorSchnapsSessions;

	
	private DoktorSchnapsSessions(){
		
		doktorSchnapsSessions = new ConcurrentSkipListSet<>();
	}
	
	public static DoktorSchnapsSessions fromDatabase(WpDbHandler wpDbHandler){
		
		DoktorSchnapsSessions ret = new DoktorSchnapsSessions();
		
		return ret;
	}

	public boolean add(int userID, WpDbHandler wpDbHandler) throws SQLException{
		// The display name is read from the database before the set checks for a duplicate, so a
		// SQLException leaves the set unchanged.
		return doktorSchnapsSessions.add(DoktorSchnapsSession.fromUserID(userID, wpDbHandler));
	}
	
	public boolean remove(int userID){
		for(Iterator<DoktorSchnapsSession> iterator = doktorSchnapsSessions.iterator(); iterator.hasNext(); ){
			// The set holds at most one entry per userID, so removing the first match removes the
			// user completely.
			if(iterator.next().userID == userID){
				iterator.remove();
				return true;
			}
		}
	
		return false;
	}
	
	public boolean setSession(int userID, HttpSession httpSession){
		
		for(Iterator<DoktorSchnapsSession> iterator = doktorSchnapsSessions.iterator(); iterator.hasNext(); ){
			final DoktorSchnapsSession doktorSchnapsSession;
			
			if((doktorSchnapsSession = iterator.next()).userID == userID){
				// A previously bound session is invalidated when it is cleared with null or
				// replaced by one with a different ID. For example, stored ID "A" and new ID "B"
				// invalidates A and stores B, while rebinding "A" keeps it alive.
				if(doktorSchnapsSession.httpSession != null
						&& (httpSession == null || !doktorSchnapsSession.httpSession.getId().equals(httpSession.getId()))){
					doktorSchnapsSession.httpSession.invalidate();
				}
				
				doktorSchnapsSession.httpSession = httpSession;
				
				return true;
			}
		}
		
		return false;		
	}
	
	public boolean validateSession(int userID, HttpSession httpSession){
		
		for(Iterator<DoktorSchnapsSession> iterator = doktorSchnapsSessions.iterator(); iterator.hasNext(); ){
			final DoktorSchnapsSession doktorSchnapsSession;
			
			if((doktorSchnapsSession = iterator.next()).userID == userID){
				// A stored session is compared against httpSession.getId(), so callers must pass a
				// non-null session.
				if(doktorSchnapsSession.httpSession != null && doktorSchnapsSession.httpSession.getId().equals(httpSession.getId())){
					return true;
				}else{
					return false;
					// This user is still logged in, but cannot prove him/herself capable of reading the messages
				}
			}
		}
		
		return false; // This user is not logged in at all
	}

	
	private DoktorSchnapsSession getSession(int userID, HttpSession httpSession){
		for(Iterator<DoktorSchnapsSession> iterator = doktorSchnapsSessions.iterator(); iterator.hasNext(); ){
			final DoktorSchnapsSession doktorSchnapsSession;
			
			if((doktorSchnapsSession = iterator.next()).userID == userID){
				if(doktorSchnapsSession.httpSession != null && doktorSchnapsSession.httpSession.getId().equals(httpSession.getId())){
					return doktorSchnapsSession;
				}else{
					return null;
					// This user is still logged in, but cannot prove him/herself capable of reading the messages
				}
			}
		}
		
		return null; // This user is not logged in at all
	}
	
	public Response<?> answerGameingRequest(int userID, HttpSession httpSession, Request<?> request){
		
		getSession(userID, httpSession);

		return null;
	}
	

	/**
	 * Identity is the userID only; equals, hashCode and compareTo all agree on it, which the
	 * skip-list set relies on for ordering and deduplication.
	 */
	static class DoktorSchnapsSession implements Comparable<DoktorSchnapsSession>{
		
		private final int userID;
		private final String userName;

		/**
		 * Stays null until setSession binds a session, and while null, validateSession and
		 * getSession reject every caller.
		 */
		private HttpSession httpSession;
		
		private DoktorSchnapsSession(int userID, String userName){
			
			this.userID = userID;
			this.userName = userName;
			
			httpSession = null;
		}
		
		public static DoktorSchnapsSession fromUserID(int userID, WpDbHandler wpDbHandler) throws SQLException{
			
			String userName = wpDbHandler.getDisplaynameByID(userID);
			
			return new DoktorSchnapsSession(userID, userName);
		}
		
		@Override
		public boolean equals(Object o){
			
			// Sessions with equal userID-fields are equal!
			
			if(!(o instanceof DoktorSchnapsSession)){
				return false;
			}
			
			return userID == ((DoktorSchnapsSession)o).userID;
		}
		
		@Override
		public int hashCode(){
			return userID;
		}

		@Override
		public int compareTo(DoktorSchnapsSession doktorSchnapsSession){
			return new Integer(userID).compareTo(new Integer(doktorSchnapsSession.userID));
		}
	}
	
}
