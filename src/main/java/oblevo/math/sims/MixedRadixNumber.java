/*
 * Holds a number as digits that each have their own radix, with index 0 least significant and
 * maxValue the product of all radices. getValue and setValue convert between digits and a long,
 * and setValue wraps modulo maxValue. increment, add and invertPerDigit change the digits in
 * place.
 */
package oblevo.math.sims;

public class MixedRadixNumber implements java.io.Serializable {

    private int[] radix;

    private int[] number;

    private long maxValue;

    
    public MixedRadixNumber(int[] radix){
    	this.radix = new int[radix.length];
		System.arraycopy(radix, 0, this.radix,  0,  radix.length);
		number = new int[radix.length];
    	for (int i=0; i<radix.length; i++){
    		number[i] = 0;
    	}
    	setMaxValue();
    }
    
    /**
     * Reads each radix from a character via Character.getNumericValue, reversed so the last
     * character becomes digit 0; null or empty input yields one digit of radix 1.
     */
    public MixedRadixNumber(String radices){
    	if (radices == null || radices.length()==0){
    		radix = new int[1];
        	number = new int[1];
        	radix[0] = 1;
        	number[0] = 0;
    	}else{
	    	radix = new int[radices.length()];
	    	number = new int[radices.length()];
	    	for (int i=radices.length()-1; i >= 0; i--){
	    		radix[radices.length()-1-i] = Character.getNumericValue(radices.charAt(i));
	    		number[radices.length()-1-i] = 0;
	    	}
    	}
    	setMaxValue();
    }
    
    public Object clone(){
    	MixedRadixNumber ret = new MixedRadixNumber(radix);
    	for (int i=0; i<radix.length; i++){
    		ret.number[i] = number[i];
    	}
    	ret.maxValue = maxValue;
    	return ret;
    }
    
    public long getValue(){
    	long ret = 0;
    	long t = 1;
    	for (int i=0; i<radix.length; i++){
    		ret += number[i] * t;
    		t *= radix[i];
    	}
    	return ret;
    }
    
    /**
     * Peels digits from the top, with t the product of the radices below digit i. For radices
     * {2,3}, setValue(5) gives number[1] = 5/2 = 2 and number[0] = 1.
     */
    public void setValue(long n){
    	n = n%maxValue;
    	long t = maxValue;
    	for (int i=radix.length-1; i >= 0; i--){
    		t = t / radix[i];
    		number[i] = (int)(n / t);
    		n = n % t;
    	}
    }
    
    public int getDigit(int i){
    	return number[i];
    }
    
    private void setMaxValue(){
    	long ret = 1;
    	for (int i=0; i<radix.length; i++){
    		ret *= radix[i];
    	}
    	maxValue = ret;
    }

    /**
     * Rejects an index past the end or a value not below that digit's radix, and leaves the digit
     * unchanged.
     */
    public boolean setDigit(int digit, int val){
    	if (digit < radix.length && val < radix[digit]){
    		number[digit] = val;
    		return true;
    	}
    	return false;
    }
    
    public long getMaxValue(){
    	return maxValue;
    }
    
    public int getNrOfDigits(){
    	return radix.length;
    }
    
    public void add(long n){
		n = n%maxValue;
		setValue((getValue()+ n) % maxValue);
	}
	
	public long toOverflow(){
		return maxValue - getValue();
	}
	
	/**
	 * Odometer step: raises the lowest digit below its maximum and zeroes the digits beneath it.
	 * From the all-maximum value it wraps to zero and returns false.
	 */
	public boolean increment(){
		for (int i=0; i<radix.length; i++){
			if (number[i] < radix[i]-1){
				number[i]++;
				for (int j=0; j<i; j++){
					number[j] = 0;
				}
				return true;
			}
		}
    	for (int i=0; i<radix.length; i++){
    		number[i] = 0;
    	}
		return false;
	}

	public boolean hasNext(){
    	for (int i=0; i<radix.length; i++){
			if (number[i] < radix[i]-1){
				return true;
			}
    	}
    	return false;
    }
    
    public void invertPerDigit(){
    	for (int i=0; i<radix.length; i++){
    	    number[i] = radix[i]-1-number[i];
    	}
    }
    
    public String toString(){
    	StringBuilder buf = new StringBuilder();
    	int maxRadix = 1;
    	for (int i=radix.length-1; i >= 0; i--){
    		maxRadix = Math.max(maxRadix, radix[i]);
    	}
    	for (int i=radix.length-1; i >= 0; i--){
    		buf.append(number[i]);
    		// Commas appear only when some radix is 10 or more, since a digit may then need two
    		// characters.
    		if (maxRadix>=10 && i > 0)
    			buf.append(',');
    	}
    	return buf.toString();
    }

}
