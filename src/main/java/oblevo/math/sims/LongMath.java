/*
 * Exact combinatorics built from factorials held in long values.
 */
package oblevo.math.sims;

public class LongMath{
	
	
    private LongMath(  ) {
    	
    }
	
	public static long binomial(int a, int b){
		// Out-of-range arguments count as zero ways.
		if (a < b || a < 0 || b < 0) return 0;
		if (b==0) return 1;
		return factorial(a)/(factorial(b)*factorial(a-b));
	}
	
	public static double inversBinomial(int a, int b){
		// Returns 1/C(a,b), and returns 1.0 when the arguments are invalid or b is 0.
		if (a < b || a < 0 || b <= 0) return 1.0d;
		return ((double)factorial(b) * factorial(a-b))/factorial(a);
	}
	
	public static long factorial(int a){
		//max a = 20 (!!!)
		if (a < 0) return -1;
		if (a==0) return 1;
		if (a==1) return 1;
		return a * factorial(a-1);
	}

	public static long nrOutOf(int a, int b){
		if (a < b) return 0;
		if (b == 0) return 1;
		return factorial(a)/factorial(b);
	}

}
