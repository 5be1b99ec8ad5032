package oblevo.schnapsen;

import java.io.Serializable;

/**
 * A class that represents a {@link Player}s current situation in
 * a Bummerl with respect to points that are still needed to win.
 * 
 */
public class PointsNeededInBummerl implements Serializable{
	
	/**
	 * The serial version UID.
	 */
	public static final long serialVersionUID = 1;
	
	private boolean mindWhatINeed = true;
	
	private boolean mindWhatOpNeed = true;
	
	/**
	 * Both start at 7 until set.
	 */
	private byte iNeed = 7;
	
	private byte opNeed = 7;

	
	// GETTERS and SETTERS
	
	
	/**
	 * @return true if we know / care what this {@link Player} needs.
	 */
	public boolean mindWhatINeed(){
		return this.mindWhatINeed;
	}//mindWhatINeed
	
	/**
	 * A value of false represents that this {@link Player} does not care /
	 * does not know what it needs.
	 * 
	 * @param mindWhatINeed
	 */
	public void mindWhatINeed(boolean mindWhatINeed){
		this.mindWhatINeed = mindWhatINeed;
		
		if(!mindWhatINeed){
			// The stored value is overwritten, so after re-enabling, getINeed returns 127 until
			// setINeed is called again.
			iNeed = Byte.MAX_VALUE;
		}
	}//mindWhatINeed
	
	/**
	 * @return true if we know / care what the opponent
	 * {@link Player} needs.
	 */
	public boolean mindWhatOpNeed(){
		return this.mindWhatOpNeed;
	}//mindWhatOpNeed
	
	/**
	 * A value of {@code false} represents that this {@link Player} does not
	 * care / does not know what the opponent {@link Player} needs.
	 * 
	 * @param mindWhatOpNeed
	 */
	public void mindWhatOpNeed(boolean mindWhatOpNeed){
		this.mindWhatOpNeed = mindWhatOpNeed;
		
		if(!mindWhatOpNeed){
			// Same as for iNeed: re-enabling returns 127 until setOpNeed is called.
			opNeed = Byte.MAX_VALUE;
		}
	}//mindWhatOpNeed
	
	/**
	 * @return the {@code byte} number of games / points still needed.
	 * If {@link #mindWhatINeed} is set to false this will return
	 * Byte.MAX_VALUE.
	 */
	public byte getINeed(){
		// Ignores the stored value while not minded, whatever setINeed stored.
		if(!mindWhatINeed){
			return Byte.MAX_VALUE;
		}
		return iNeed;
	}//getINeed
	
	/**
	 * @param iNeed set iNeed to this.
	 */
	public void setINeed(byte iNeed){
		this.iNeed = iNeed;
	}//setINeed
	
	/**
	 * @return the {@code byte} number of games / points still needed by the
	 * opponent {@link Player}.
	 * If {@link #mindWhatOpNeed} is set to false this will return
	 * Byte.MAX_VALUE.
	 */
	public byte getOpNeed(){
		if(!mindWhatOpNeed){
			return Byte.MAX_VALUE;
		}
		
		return opNeed;
	}//getOpNeed
	
	/**
	 * @param opNeed set opNeed to this.
	 */
	public void setOpNeed(byte opNeed){
		this.opNeed = opNeed;
	}//setOpNeed
	
	/**
	 * @return a {@link String} representation of this
	 * {@link PointsNeededInBummerl}.
	 */
	@Override
	public String toString(){
		return "iNeed: " + getINeed() + ", opNeed: " + getOpNeed();
	}//toString
	
}//PointsNeededInBummerl
