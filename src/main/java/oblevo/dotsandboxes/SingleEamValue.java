package oblevo.dotsandboxes;

import java.text.DecimalFormat;

import oblevo.schnapsen.rating.eama.EamaConf;
import oblevo.schnapsen.util.LaTeXable;

/**
 * A SingleEamValue consists of three values:
 * 
 * payoff             the difference between own and opponent score          (usual minimax value)
 * relFreqOfError     the relative frequency of an error
 * minGainOnError     the minimum gain on an error
 * 
 * Allowed values for payoff are in {-MAX_PAYOFF..MAX_PAYOFF},
 * for relFreqOfError in [0, 1] and for minGainOnError in {0..10}.
 * 
 * Two SingleEamValues are compared (differences of relFreqOfError below INDIFFERENCE_TRESHOLD counting as 0)
 * - first by payoff
 * - then by relFreqOfError
 * - then by minGainOnError
 */
public class SingleEamValue implements Comparable<SingleEamValue>, LaTeXable {
/** Format for frequencies with up to 10 digits to the right of the decimal point. */
public static final DecimalFormat freqFormat = new DecimalFormat("#.##########");

/** The EamValue indicating that this position could not be reached (i.e. it cannot be entered from the root position). */
public static final SingleEamValue UNREACHABLE = new SingleEamValue((byte)-9, 1, (byte)0);

/** Two frequencies are counted to be the same if they differ only by INDIFFERENCE_TRESHOLD */
public static final double INDIFFERENCE_TRESHOLD = 1e-10;

/** payoff 1 and the value of the deterministic branch */
public static final SingleEamValue ONE       = new SingleEamValue((byte)1, 0, (byte)0);
/** payoff -1 and the value of the deterministic branch */
public static final SingleEamValue MINUS_ONE = new SingleEamValue((byte)-1, 0, (byte)0);
/** the best possible payoff and the value of the deterministic branch */
public static final SingleEamValue MAX_VALUE = new SingleEamValue((byte)5, 0, (byte)0);
/** the smallest payoff and the value of the deterministic branch */
public static final SingleEamValue MIN_VALUE = new SingleEamValue((byte)-5, 0, (byte)0);

public static final byte NO_PAYOFF_HIGH = 2;

/** The maximum payoff for the side to move. */
public static final byte MAX_PAYOFF = 5;

private final byte payoff;
private final double relFreqOfError;
private final byte minGainOnError;

/**
 * Basic constructor, without validity checks.
 *
 * @param payoff
 * @param relFreqOfError
 * @param minGainOnError
 */
private SingleEamValue(byte payoff, double relFreqOfError, byte minGainOnError) {
// No checks here, which the constants rely on. UNREACHABLE has payoff -9, and fromValues would
// reject that as outside ±MAX_PAYOFF.
this.payoff        = payoff;
this.relFreqOfError = relFreqOfError;
this.minGainOnError = minGainOnError;
}

/**
 * Factory method, which checks for validity.
 * @param payoff
 * @param relFreqOfError
 * @param minGainOnError
 * @return
 */
public static SingleEamValue fromValues(byte payoff, double relFreqOfError, byte minGainOnError) {
if (payoff >= -MAX_PAYOFF && payoff <= MAX_PAYOFF &&
    relFreqOfError >= -INDIFFERENCE_TRESHOLD && relFreqOfError <= 1.0000000001 &&
    minGainOnError >= 0 && minGainOnError <= 10)
return new SingleEamValue(payoff, relFreqOfError, minGainOnError);
throw new IllegalStateException("SingleValue is not allowed to take the values  ("+ payoff+", "+relFreqOfError+", "+minGainOnError+")");
}

public byte        getPayoff        () {return payoff;}
public double        getRelFreqOfError() {return relFreqOfError;}
public byte        getMinGainOnError() {return minGainOnError;}

/**
 * returns the higher range of the two EamValues.
 * @param a
 * @param b
 * @return
 */
public static SingleEamValue max(SingleEamValue a, SingleEamValue b) {
// On a tie returns a.
if (a.compareTo(b) < 0) return b;
return a;
}

/**
 * returns the smaller range of the two EamValues.
 * @param a
 * @param b
 * @return
 */
public static SingleEamValue min(SingleEamValue a, SingleEamValue b) {
// On a tie returns b, the opposite of max.
if (a.compareTo(b) < 0) return a;
return b;
}

/**
 * implements the ordering of the EamValues.
 * @param eamValue
 * @return
 */
public int compareTo(SingleEamValue eamValue) {
// greatest payoff is good
if (payoff != eamValue.payoff) return payoff - eamValue.payoff;

  // this is a deterministic gain of MAX_PAYOFF 
  if(payoff == MAX_PAYOFF) return 0;
  // a higher relative frequency of error ranks higher
  if(relFreqOfError - eamValue.relFreqOfError > INDIFFERENCE_TRESHOLD) return 1;
  // Reached only for equal payoffs below MAX_PAYOFF. Frequencies differing by at most
  // INDIFFERENCE_TRESHOLD fall through to minGainOnError.
  if(eamValue.relFreqOfError - relFreqOfError > INDIFFERENCE_TRESHOLD) return -1;

  // if frequencies are equal a higher minimum gain on error ranks higher
  return minGainOnError - eamValue.minGainOnError;
}

public int hashCode() {
int result = 17;
    
result = 31 * result + payoff;
// Equal values may differ in frequency, and at MAX_PAYOFF also in minGainOnError, so these are not hashed then.
if (payoff == MAX_PAYOFF) return result;
result = 31 * result + minGainOnError;
return result;
}

public boolean equals(Object o) {
if (!(o instanceof SingleEamValue)) return false;
    
// Equality follows compareTo, so frequencies within INDIFFERENCE_TRESHOLD count as equal. At
// payoff MAX_PAYOFF only the payoff matters.
return compareTo((SingleEamValue)o) == 0;
}

/**
 * string for debug output.
 */
public String toString() {
StringBuilder ret = new StringBuilder();
ret.append(payoff);
ret.append(",");
// Up to ten decimals, so 1/3 prints as 0.3333333333.
ret.append(freqFormat.format(relFreqOfError));
ret.append(",");
ret.append(minGainOnError);
return ret.toString();
}

/**
 * string for debug output.
 */
public String toLaTeXString() {
// Identity check: another value with the same fields still prints as numbers.
if (this == UNREACHABLE) return "\\phi";
return toString();
}

/**
 * string for debug output.
 */
public String toDotString() {
StringBuilder ret = new StringBuilder();
// Same layout as toString, but frequencies use EamaConf.freqTinyFormat.
if (this == UNREACHABLE ) ret.append("-");
   else {
   ret.append(payoff);
   ret.append(",");
   ret.append(EamaConf.freqTinyFormat.format(relFreqOfError));
   ret.append(",");
   ret.append(minGainOnError);
   }
return ret.toString();
}
}
