package oblevo.schnapsen.net.middleware;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

public class RequestHandler extends Thread implements Comparable<RequestHandler>, HvarskiProtocol{

	private final int userid;
	
	private final AnswerMachine ansmac;
	
	private final AtomicReference<Status> status;
	@GuardedBy("this")
	private boolean askedToTerminate;
	@GuardedBy("this")
	private IOTriple askedToRun;
	
	private final Logger lg;
	
	private volatile IOTriple iot;
	
	/**
	 * A timestamp -- as identified by a call to {@link System#currentTimeMillis()}<br><br>
	 * 
	 * If that timestamp is in the past, the User is put to sleep by a call to {@link #selfSuspend()}<br><br>
	 */
	private long suspendAfter;
	
	public enum Status {
		RUNNING, SUSPENDED, TERMINATED;
	}
	
	RequestHandler(int userid, WpDbHandler dbHandler){
		
		this.userid = userid;
		
		ansmac = new AnswerMachine(userid, dbHandler);
		lg = Logger.getLogger("oblevo.schnapsen.net.middleware");
		status = new AtomicReference<>(Status.SUSPENDED);
		askedToTerminate = false;
		askedToRun = null;
		iot = null;
		
		setSuspendAfter();
		
		setName("RequestHandler-" + userid);
	}
	
	int getUserid(){
		
		return userid;
	}
	
	boolean endOfThread(){
		
		return status.get().equals(Status.TERMINATED);
	}
	
	void wakeUp(){
		
		synchronized(this){
			this.notify();
		}
	}
	
	void askToTerminate(){
		
		synchronized(this){
			askedToTerminate = true;
			this.notify();
		}
	}
	
	boolean askToRun(IOTriple iot){
		
		lg.log(Level.FINEST, "About to set IOTriple " + iot + " for " + toString());
		
		if(!status.get().equals(Status.SUSPENDED)){
			lg.log(Level.INFO, "Refusing to set new IOTriple for " + toString());
			return false;
		}
		
		boolean ret = false;
		
		synchronized(this){
			if(askedToRun == null){
				askedToRun = iot;
				ret = true;
				this.notify();
			}
		}
		lg.log(Level.FINEST, "Set IOtriple and notified " + toString());
		return ret;
	}
	
	/**
	 * This function is a bit more brutal than {@link #askToTerminate()} as it does not wait for the thread to check that field.
	 * It sets the status to TERMINATED, wakes the thread and immediately shuts down the currently running {@link #iot}.
	 */
	void forceTermination(){
		
		status.set(Status.TERMINATED);
		wakeUp();
		IOTriple current = iot;
		if(current != null){
			current.forceImmediateShutdown();
		}
	}
	
	/**
	 * Sets iot to the value of askedToRun<br>
	 * askedToRun to null<br>
	 * Sets status to RUNNING<br>
	 * Should only be called inside a synchronized-statement upon this, see {@link #run()}.<br><br>
	 * Returns <b>true</b> if askedToRun was <b>not null</b>, otherwise <b>false</b>!
	 */
	private boolean selfResume(){
		
		if(askedToRun != null){
			if(iot != null){
				iot.close();
			}
			
			iot = askedToRun;
			askedToRun = null;
			
			iot.setTimeout(ApplicationServer.CONFIG.socketReadTimeout);
			
			iot.write(ACK_AUTHENTICATION);
			
			setSuspendAfter();
			
			status.set(Status.RUNNING);
			
			return true;
		}
			
		return false;
	}
	
	/**
	 * Tries to close iot<br>
	 * Sets iot to null<br>
	 * Sets status to SUSPENDED unless it is already TERMINATED
	 */
	private void selfSuspend(){
		
		if(iot != null){
			iot.close();
			iot = null;
		}
		
		status.compareAndSet(Status.RUNNING, Status.SUSPENDED);
	}
	
	/**
	 * Tries to close iot<br>
	 * Sets iot to null<br>
	 * Sets status to TERMINATED
	 */
	private void selfTerminate(){
		
		if(iot != null){
			iot.close();
			iot = null;
		}
		
		status.set(Status.TERMINATED);
	}
	
	/**
	 * Runs as long as status is not TERMINATED<br><br>
	 * 
	 * While RUNNING, reads requests from the iot and writes the responses back, suspending
	 * once {@link #suspendAfter} has passed or the connection fails.<br>
	 * While SUSPENDED, waits until it is asked to run or to terminate.
	 */
	@Override
	public void run(){
		
		while(!status.get().equals(Status.TERMINATED)){
			
			if(status.get().equals(Status.RUNNING)){
				
				synchronized(this){
					if(askedToTerminate){
						selfTerminate();
						continue;
					}
				}
				
				if(System.currentTimeMillis() > suspendAfter){
					selfSuspend();
					continue;
				}
				
				ansmac.reset();
				
				try{
					ansmac.setRequest(iot.readRequest());
				}catch(IOException e){
					lg.log(Level.INFO, "IOException receiving request. Suspending " + toString(), e);
					selfSuspend();
				}catch(ClassNotFoundException e){
					lg.log(Level.SEVERE, "Class Request was not found! Terminating " + toString() + "!", e);
					selfTerminate();
				}
				
				if(ansmac.createResponse()){
					if(iot.write(ansmac.getResponse())){
						
						if(ansmac.getRequest().isGameingRequest()){
							setSuspendAfter();
						}
						
						if(ansmac.getResponse().getType() == Response.Type.TERMINAL_ERROR){
							selfSuspend();
						}
					}else{ // Something went wrong with writing the response
						selfSuspend();
					}

				}
				
			}else if(status.get().equals(Status.SUSPENDED)){

				synchronized(this){
					if(askedToTerminate){
						selfTerminate();
					}else if(askedToRun != null){
						selfResume();
					}else{
						try{
							this.wait();
						}catch(InterruptedException e){
							// Nothing
						}
					}
				}
			}
		}
	}
	
	private void setSuspendAfter(){
		
		suspendAfter = System.currentTimeMillis() + ApplicationServer.CONFIG.suspendAfter;
	}

	@Override
	public int compareTo(RequestHandler rh) {
		
		if(userid < rh.userid){
			return -1;
		}else if(userid == rh.userid){
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public boolean equals(Object o){
		
		if(!(o instanceof RequestHandler)){
			return false;
		}
		
		return userid == ((RequestHandler)o).userid;
	}
	
	@Override
	public int hashCode(){
		
		return userid;
	}
	
	@Override
	public String toString(){
		
		return "(" + userid + "," + 
				   status.get().toString().substring(0, 1) + ")";
	}
}
