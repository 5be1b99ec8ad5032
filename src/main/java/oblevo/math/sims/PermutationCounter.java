/*
 * Steps through the values of a MixedRadixNumber whose radices come from the constructor, with
 * nrof their product. Each next() writes the index act into the digits and advances act by incr
 * modulo nrof. Counting stops after nrof calls, so every value appears once only when incr and
 * nrof are coprime.
 */
package oblevo.math.sims;

import java.math.BigInteger;

public class PermutationCounter implements Counter{

	long nrof;
	long done;
	long act;
	long start;
	long incr;
	MixedRadixNumber val;

	public PermutationCounter(){
		int[] radices = new int[1];
		radices[0] = 1;
		val = new MixedRadixNumber(radices);
		nrof = val.getMaxValue();
		done = 0;
		start = 0;
		act = 0;
		incr = 1;
	}

	public PermutationCounter(int[] radix){
		val = new MixedRadixNumber(radix);
		nrof = val.getMaxValue();
		done = 0;
		start = 0;
		act = 0;
		incr = 1;
	}

	@Override
	public Counter clone() {
		PermutationCounter ret = new PermutationCounter();
		ret.val = (MixedRadixNumber)val.clone();
		ret.nrof = nrof;
		ret.done = done;
		ret.start = start;
		ret.act = act;
		ret.incr = incr;
		return ret;
	}

	public long numberDone(){
		return done;
	}
	
	public double percentDone(){
		return ((double)done / nrof) * 100;
	}
	
	public boolean hasNext(){
		if (done < nrof) return true;
		return false;
	}

	public void next(){
		val.setValue(act);
		act += incr;
		act = act % nrof;
		done++;
	}

	public void reset(){
		init(start,incr);
	}

	/**
	 * A negative start picks a random position on every init and reset. A negative incr takes a
	 * random value and steps it up until it is coprime with nrof, zero starts that search at
	 * nrof/5, and a positive incr is used modulo nrof.
	 */
	public void init(long start, long incr){
		this.start = start % nrof;
		if (this.start<0){
			act = Math.abs(Conf.rnd.nextLong()) % nrof;
		}else{
			act = this.start;
		}
		if (incr<0){
			BigInteger nrofbi = new BigInteger(Long.toString(nrof));
			long i = Math.abs(Conf.rnd.nextLong()) % nrof;
			while (nrofbi.gcd(new BigInteger(Long.toString(i))).longValue()>1){
				i++;
			}
			this.incr = i;
		}else{
			if (incr == 0){
				BigInteger nrofbi = new BigInteger(Long.toString(nrof));
				long i = nrof/5;
				while (nrofbi.gcd(new BigInteger(Long.toString(i))).longValue()>1){
					i++;
				}
				this.incr = i;
			}else{
				this.incr = (incr % nrof);
			}
		}
		done = 0;
	}

	public long totalNumber(){
		return nrof;
	}
	
	public int getDigit(int i){
		return val.getDigit(i);
	}
	
	public long getStart(){
		return start;
	}
	
	public long getIncrement(){
		return incr;
	}
	
	public long getCurrentDecimalValue(){
		return act;
	}
	
	public String toString(){
		return val.toString();
	}

}
