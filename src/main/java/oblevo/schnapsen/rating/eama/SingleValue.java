/*
 * Holds one immutable rating entry made of a payoff, a relative error frequency and a minimal gain
 * on error, and orders these entries so that collections of them can be maximised or minimised.
 * The factories check the ranges; only UNREACHABLE is built with the private constructor. The
 * natural order compares all three parts, while EXPECTED_VALUE_COMPARATOR ignores the third.
 */
package oblevo.schnapsen.rating.eama;

import java.util.Comparator;

import oblevo.schnapsen.util.LaTeXable;

public class SingleValue implements Comparable<SingleValue>, LaTeXable {

    /**
     * Lies just above the accepted payoff range of -3..3; negated, it gives UNREACHABLE's payoff.
     */
    public static final byte NOT_A_RESULT = 9;
    /**
     * A payoff of -9 is below anything the factories accept, so this sorts lowest in both orders;
     * fromValues would throw for it.
     */
    public static final SingleValue UNREACHABLE = new SingleValue((byte)(-NOT_A_RESULT), 1, (byte)0);

    /**
     * Two error frequencies closer than this count as equal in both orders, and the range checks
     * allow this much slack at each end.
     */
    public static final double INDIFFERENCE_TRESHOLD = 0.001;

    public static final ExpectedValueComparator EXPECTED_VALUE_COMPARATOR = new ExpectedValueComparator();

    private final byte payoff;
    private final double relFreqOfError;
    private final byte minGainOnError;

    private SingleValue(byte payoff, double relFreqOfError, byte minGainOnError) {
        this.payoff = payoff;
        this.relFreqOfError = relFreqOfError;
        this.minGainOnError = minGainOnError;
    }


    /**
     * Throws IllegalStateException unless payoff is in -3..3, the frequency is in about 0..1 and
     * minGainOnError is in 0..6, so it never returns null.
     */
    public static SingleValue fromValues(byte payoff, double relFreqOfError, byte minGainOnError){
        if (payoff >= -3 && payoff <= 3 && relFreqOfError >= -INDIFFERENCE_TRESHOLD
                                        && relFreqOfError <= 1+INDIFFERENCE_TRESHOLD
                                        && minGainOnError >= 0 && minGainOnError <= 6) {
            return new SingleValue(payoff, relFreqOfError, minGainOnError);
        } else {
            throw new IllegalStateException("SingleValue is not allowed to take the values " + " (" + payoff + ", " + relFreqOfError + ", " + minGainOnError + ")");
        }
    }

    /**
     * Here the second part is a payoff distance plus a frequency, so it may reach about 6 rather
     * than 1; minGainOnError is fixed at 0.
     */
    public static SingleValue fromValuesForExpectedValue(byte payoff, double relFreqOfError){
        if (payoff >= -3 && payoff <= 3 && relFreqOfError >= -INDIFFERENCE_TRESHOLD
                                        && relFreqOfError <= 6+INDIFFERENCE_TRESHOLD) {
            return new SingleValue(payoff, relFreqOfError, (byte)0);
        } else {
            throw new IllegalStateException("SingleValue is not allowed to take the values " + " (" + payoff + ", " + relFreqOfError + ")");
        }
    }

    

    public byte getPayoff(){
        return payoff;
    }

    public double getRelFreqOfError() {
        return relFreqOfError;
    }

    public byte getMinGainOnError(){
        return minGainOnError;
    }

    @Override
    public int compareTo(SingleValue singleValue) {
        // The payoff decides first, then the higher frequency ranks higher; only within tolerance
        // does minGainOnError decide, e.g. (1,0.5,2) against (1,0.5005,3) gives -1.
        if (payoff != singleValue.payoff) return payoff - singleValue.payoff;
        if ((relFreqOfError - singleValue.relFreqOfError) > INDIFFERENCE_TRESHOLD) return 1;
        if ((singleValue.relFreqOfError - relFreqOfError) > INDIFFERENCE_TRESHOLD) return -1;
        return minGainOnError - singleValue.minGainOnError;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + payoff;
        // relFreqOfError is left out: equals allows it a tolerance.
        result = 31 * result + minGainOnError;
        return result;
    }
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof SingleValue)) {
            return false;
        }
        // Frequencies within the tolerance count as equal here, which is why hashCode leaves them
        // out.
        return (compareTo((SingleValue)o) == 0);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append(payoff);
        ret.append(",");
        ret.append(EamaConf.freqFormat.format(relFreqOfError));
        ret.append(",");
        ret.append(minGainOnError);
        return ret.toString();
    }

    @Override
    public String toLaTeXString() {
        // This is an identity check, so only the constant itself prints as phi.
        if(this == UNREACHABLE) { return "\\phi"; } //\u03D5
        return toString();
    }

    public String toDotString() {
        StringBuilder ret = new StringBuilder();
        if(this == UNREACHABLE) { ret.append("-"); }
        else {
            ret.append(payoff);
            ret.append(",");
            ret.append(EamaConf.freqTinyFormat.format(relFreqOfError));
            ret.append(",");
            ret.append(minGainOnError);
        }
        return ret.toString();
    }

    /**
     * Two values with the same payoff and near frequencies, such as (1,0.2,0) and (1,0.2,4),
     * compare equal here.
     */
    private static class ExpectedValueComparator implements Comparator<SingleValue> {

        @Override
        public int compare(SingleValue singleExpectedValue1, SingleValue singleExpectedValue2) {
            if(singleExpectedValue1.payoff != singleExpectedValue2.payoff) return (singleExpectedValue1.payoff - singleExpectedValue2.payoff);
            double diff = singleExpectedValue1.relFreqOfError - singleExpectedValue2.relFreqOfError;
            if(diff > INDIFFERENCE_TRESHOLD) return 1;
            if(diff < -INDIFFERENCE_TRESHOLD) return -1;
            return 0;
        }

    }

}
