package at.softwisdom.math.simstable;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Walks totalNumber() items once each. numberDone() counts the calls of next(), so after a call
 * numberDone()-1 is the index of the item it returned.
 */
public interface Cycle extends Serializable {

	public boolean hasNext();

	public Object next();

	public BigInteger numberDone();

	public BigInteger totalNumber();
}
