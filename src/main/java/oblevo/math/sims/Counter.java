/*
 * Common contract for the counters SimsTable steps through: init sets the start and step, and
 * next() runs while hasNext() holds.
 */
package oblevo.math.sims;

public interface Counter extends java.io.Serializable{
	public void init(long start, long incr);
	public boolean hasNext();
	public void next();
	public void reset();
	public long numberDone();
	public double percentDone();
	public long totalNumber();
	public int getDigit(int i);
	public long getStart();
	public long getIncrement();
	public long getCurrentDecimalValue();
	public Counter clone();

}
