/*
 * Walks through the C(radix+digits-1, radix-1) digit sequences whose values never fall from index
 * 0 upward, in an order set by init. Each next() unranks the index act into val, flips every digit
 * to radix-1-d, and then steps act by incr modulo nrof. All sequences appear once in nrof calls
 * only when incr and nrof are coprime.
 */
package oblevo.math.sims;

import java.math.BigInteger;

public class CombinationCounter implements Counter{
	
	int radix;
	int digits;
	MixedRadixNumber val;
	long nrof;
	long done;
	long act;
	long start;
	long incr;
	
	public CombinationCounter(){
		radix = 1;
		digits = 1;
		nrof = LongMath.binomial(radix+digits-1,radix-1);
		done = 0;
		act = 0;
		start = 0;
		incr = 1;
		int[] radices = new int[digits];
		for(int i=0;i<digits; i++)
			radices[i] = radix;
		val = new MixedRadixNumber(radices);
	}
	
	public CombinationCounter(int radix, int digits){
		this.radix = radix;
		this.digits = digits;
		nrof = LongMath.binomial(radix+digits-1,radix-1);
		done = 0;
		act = 0;
		start = 0;
		incr = 1;
		int[] radices = new int[digits];
		for(int i=0;i<digits; i++)
			radices[i] = radix;
		val = new MixedRadixNumber(radices);
	}
	
	@Override
	public Counter clone() {
		CombinationCounter ret = new CombinationCounter();
		ret.val = (MixedRadixNumber)val.clone();
		ret.radix = radix;
		ret.digits = digits;
		ret.nrof = nrof;
		ret.done = done;
		ret.act = act;
		ret.start = start;
		ret.incr = incr;
		return ret;
	}

	/**
	 * Unranks n mod nrof by filling digits from the top index down, each at least the digit above
	 * it; a value is taken once the running count of its completions passes the remaining rank.
	 * With radix 2 and two digits, ranks 0, 1 and 2 give top/bottom digits 0/0, 0/1 and 1/1.
	 */
	private void calculateNumber(long n){
		long vall = n % nrof;
		int j = 0;
		int max = 0;
		for (j=0;j<digits;j++) {
			int i=max;
			long sum = 0;
			long lsum = 0;
			while (vall>=sum) {
				lsum = LongMath.binomial(radix-i+digits-j-2,radix-i-1);
				sum += lsum;
				i++;
			}
			val.setDigit(digits-j-1,--i);
			max=val.getDigit(digits-j-1);
			vall = vall -sum + lsum;
		}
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
		calculateNumber(act);
		val.invertPerDigit();
		act = (act + incr) % nrof;
		done++;
	}
	
	public void init(long start, long incr){
		this.start = start % nrof;
		done = 0;
		// A negative start leaves this.start negative, so every reset() draws a new random
		// position.
		if (this.start<0){
			act = Math.abs(Conf.rnd.nextLong()) % nrof;
		}else{
			act = this.start;
		}
		// A negative incr takes a random value and steps it up until it is coprime with nrof, and
		// zero starts that search at nrof/5; reset() reuses the step chosen here.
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
	}
	
	public void reset(){
		init(start,incr);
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
