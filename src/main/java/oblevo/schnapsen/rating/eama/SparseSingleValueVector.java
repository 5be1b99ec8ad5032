/*
 * Stores SingleValue entries under integer indices, with gaps allowed, and reduces a list of such
 * vectors index by index into a new vector. Each static reducer takes the largest upperIndexBound
 * in the list as its range. For each index it uses rowOfSparseSingleValueVectors to gather the
 * entries at that index across the vectors. It then folds that row into one SingleValue with one
 * of the instance reductions. Indices that no vector holds stay gaps, and a result with no entries
 * becomes null.
 */
package oblevo.schnapsen.rating.eama;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oblevo.schnapsen.util.LaTeXable;

public class SparseSingleValueVector implements LaTeXable {

    /**
     * This map is the only state; a missing key is a gap, not a zero.
     */
    private Map<Integer, SingleValue> singleValueMap = new HashMap<Integer, SingleValue>();

    /**
     * Keys of the returned row are positions in columns, so a column without the index leaves a
     * gap there; for example, columns holding index 3 at positions 0 and 2 give row keys {0,2}.
     * Returns null when no column holds the index.
     */
    public static SparseSingleValueVector rowOfSparseSingleValueVectors(int index, List<SparseSingleValueVector> columns) {
        if(columns == null) { return null; }
        SparseSingleValueVector ret = new SparseSingleValueVector();
        int rowIndex = 0;
        for(SparseSingleValueVector columnOfAction : columns) {
            SingleValue singleValue;
            if((singleValue = columnOfAction.get(index)) != null) {
                ret.put(rowIndex, singleValue);
            }
            rowIndex++;
        }
        if(ret.size() < 1) { return null; }
        return ret;
    }

    public void put(Integer index, SingleValue singleValue) {
        singleValueMap.put(index, singleValue);
    }

    /**
     * fromValues throws for a payoff outside -3..3 rather than returning null.
     */
    public void put(Integer index, byte payoff) {
        SingleValue singleValue = SingleValue.fromValues(payoff, 0, (byte)0);
        if(singleValue != null) {
            singleValueMap.put(index, singleValue);
        }
    }

    /**
     * Appends one past the largest key, at 0 when empty; earlier gaps stay unfilled.
     */
    public void add(SingleValue singleValue) {
        singleValueMap.put(upperIndexBound(), singleValue);
    }

    /**
     * Returns this so calls can be chained; the int is cut to a byte before the range check.
     */
    public SparseSingleValueVector manPut(Integer index, int payoff) {
        put(index,(byte)payoff);
        return this;
    }


    /**
     * Counts positions, not entries: keys {0,5} give 6.
     */
    public int upperIndexBound() {
        if(size() < 1) { return 0; }
        return Collections.max(singleValueMap.keySet()) + 1;
    }

    public SingleValue get(int i) {
        return singleValueMap.get(i);
    }

    /**
     * Uses the natural order, so payoff first, then the higher frequency, then minGainOnError.
     */
    public SingleValue max() {
        if(size() < 1) { return null; }
        return Collections.max(singleValueMap.values());
    }

    public SingleValue maxForExpectedValue() {
        if(size() < 1) { return null; }
        return Collections.max(singleValueMap.values(), SingleValue.EXPECTED_VALUE_COMPARATOR);
    }


    public int size() {
        return singleValueMap.size();
    }

    /**
     * Gives the share of entries with this payoff, e.g. payoffs {1,1,-2} and payoff 1 give 2/3; an
     * empty vector gives 0.
     */
    public double relativeFrequency(byte payoff) {
        Set<Integer> keySet = singleValueMap.keySet();
        if(keySet.size() < 1) { return 0; }
        int occurences = 0;
        for(Integer index : keySet) {
            if(get(index).getPayoff() == payoff) { occurences++; }
        }
        return (double)occurences / (double)(keySet.size());
    }

    /**
     * Finds the smallest and next distinct payoff in one pass, with NOT_A_RESULT as a start above
     * any valid payoff. For {2,-1,3,-1}: the minimum becomes 2 and then -1, with next at 2, so the
     * result is 3. All-equal payoffs or an empty vector give 0.
     */
    public byte minimalGainOnError() {
        byte minimalValue = SingleValue.NOT_A_RESULT;
        byte nextToMinimalValue = SingleValue.NOT_A_RESULT;
        Set<Integer> keySet = singleValueMap.keySet();
        for(Integer index : keySet) {
            byte val;
            if(( val = get(index).getPayoff() ) < minimalValue) { nextToMinimalValue = minimalValue; minimalValue = val; }
            else if((val < nextToMinimalValue) && (val > minimalValue)) { nextToMinimalValue = val; }
        }
        if(nextToMinimalValue < SingleValue.NOT_A_RESULT) { return (byte)(nextToMinimalValue - minimalValue); }
        return 0;
    }

    /**
     * Entries at the lowest payoff add 1 minus their frequency to fsum and add their positive
     * minGainOnError to aHat. Higher entries add nothing to fsum and add their payoff distance to
     * aHat. For example, (-1,0,0), (-1,0.5,2) and (1,0,0) give fsum 1.5 over k 3, a frequency of
     * 0.5 and a gain of min{2,2} = 2.
     */
    public SingleValue minErrorAllowing() {
        if(singleValueMap.size() == 0) { return null; }
        int k = singleValueMap.size();
        // The natural minimum has the lowest payoff, which is all that is used here.
        byte minPayoff = Collections.min(singleValueMap.values()).getPayoff();
        List<Byte> aHat = new ArrayList<Byte>();
        double fsum = 0;
        for(Integer index : singleValueMap.keySet()) {
            SingleValue singleValue = get(index);
            if(singleValue.getPayoff() == minPayoff) {
                if(singleValue.getMinGainOnError() > 0) {
                    aHat.add(singleValue.getMinGainOnError());
                }
                fsum += 1.0 - singleValue.getRelFreqOfError();
            } else {
                aHat.add((byte)(singleValue.getPayoff() - minPayoff));
            }
        }
        byte minGainOnError = 0;
        if(!aHat.isEmpty()) { minGainOnError = Collections.min(aHat); }
        return SingleValue.fromValues(minPayoff, 1.0 - fsum / k, minGainOnError);
    }

    /**
     * Every entry adds its payoff distance above the minimum plus its frequency, and the average
     * becomes the second part. For example, (-1,0.2) and (1,0.4) give (0.2 + 2.4) / 2 = 1.3.
     */
    public SingleValue minErrorAllowingForExpectedValue() {
        if(singleValueMap.size() == 0) { return null; }
        int k = singleValueMap.size();
        byte minPayoff = Collections.min(singleValueMap.values(), SingleValue.EXPECTED_VALUE_COMPARATOR).getPayoff();
        double fsum = 0.0;
        for(Integer index : singleValueMap.keySet()) {
            SingleValue singleValue = get(index);
            fsum += singleValue.getPayoff() - minPayoff + singleValue.getRelFreqOfError();
        }
        return SingleValue.fromValuesForExpectedValue(minPayoff, fsum / k);
    }

    /**
     * For payoffs {-1,-1,2} this gives payoff -1, frequency 1 - 2/3 = 1/3 and a gain of 3 up to
     * the next payoff.
     */
    public SingleValue minValueOneLevelErrorAllowing() {
        if(size() < 1) { return null; }
        byte payoff = Collections.min(singleValueMap.values()).getPayoff();
        return SingleValue.fromValues(payoff, 1.0 - relativeFrequency(payoff), minimalGainOnError());
    }

    /**
     * Passes the plain means of the three parts, in that order, to EamaValue; returns null when
     * empty.
     */
    public EamaValue average() {
        if(size() < 1) { return null; }
        double sumOfPayoffs = 0;
        double sumOfRelFreqOfError = 0;
        double sumOfMinGainOnError = 0;
        Set<Integer> keySet = singleValueMap.keySet();
        int length = keySet.size();
        for(Integer index : keySet) {
            SingleValue singleValue = get(index);
            sumOfPayoffs += (double)singleValue.getPayoff();
            sumOfRelFreqOfError += singleValue.getRelFreqOfError();
            sumOfMinGainOnError += (double)singleValue.getMinGainOnError();
        }
        return new EamaValue(sumOfPayoffs/(double)length, sumOfRelFreqOfError/(double)length, sumOfMinGainOnError/(double)length);
    }

    /**
     * Returns 0 for an empty list, so the reducers then loop zero times.
     */
    public static int maxUpperIndexBound(List<SparseSingleValueVector> list) {
        int ret = 0;
        for(SparseSingleValueVector sparseSingleValueVector : list) {
            ret = Math.max(ret, sparseSingleValueVector.upperIndexBound());
        }
        return ret;
    }

    /**
     * Each index some vector holds gets the one-level reduction of its row; the other indices stay
     * gaps.
     */
    public static SparseSingleValueVector minOneLevelErrorAllowing(List<SparseSingleValueVector> list) {
        if(list == null || list.size() < 1) { return null; }
        SparseSingleValueVector ret = new SparseSingleValueVector();
        int maxUpperIndexBound = SparseSingleValueVector.maxUpperIndexBound(list);
        for(int i = 0; i < maxUpperIndexBound; i++) {
            SparseSingleValueVector rowOfWorld;
            if((rowOfWorld = SparseSingleValueVector.rowOfSparseSingleValueVectors(i, list)) != null) {
                ret.put(i, rowOfWorld.minValueOneLevelErrorAllowing());
            }
        }
        if(ret.size() < 1) { return null; }
        return ret;
    }

    /**
     * Same index walk, folding each row with minErrorAllowing.
     */
    public static SparseSingleValueVector minErrorAllowing(List<SparseSingleValueVector> list) {
        if(list == null || list.size() < 1) { return null; }
        SparseSingleValueVector ret = new SparseSingleValueVector();
        int maxUpperIndexBound = SparseSingleValueVector.maxUpperIndexBound(list);
        for(int i = 0; i < maxUpperIndexBound; i++) {
            SparseSingleValueVector rowOfWorld;
            if((rowOfWorld = SparseSingleValueVector.rowOfSparseSingleValueVectors(i, list)) != null) {
                ret.put(i, rowOfWorld.minErrorAllowing());
            }
        }
        if(ret.size() < 1) { return null; }
        return ret;
    }

    /**
     * Same index walk, folding each row with minErrorAllowingForExpectedValue.
     */
    public static SparseSingleValueVector minErrorAllowingForExpectedValue(List<SparseSingleValueVector> list) {
        if(list == null || list.size() < 1) { return null; }
        SparseSingleValueVector ret = new SparseSingleValueVector();
        int maxUpperIndexBound = SparseSingleValueVector.maxUpperIndexBound(list);
        for(int i = 0; i < maxUpperIndexBound; i++) {
            SparseSingleValueVector rowOfWorld;
            if((rowOfWorld = SparseSingleValueVector.rowOfSparseSingleValueVectors(i, list)) != null) {
                ret.put(i, rowOfWorld.minErrorAllowingForExpectedValue());
            }
        }
        if(ret.size() < 1) { return null; }
        return ret;
    }

    /**
     * Same index walk, keeping the natural maximum of each row.
     */
    public static SparseSingleValueVector maxPointwise(List<SparseSingleValueVector> list) {
        if(list == null || list.size() < 1) { return null; }
        SparseSingleValueVector ret = new SparseSingleValueVector();
        int maxUpperIndexBound = SparseSingleValueVector.maxUpperIndexBound(list);
        for(int i = 0; i < maxUpperIndexBound; i++) {
            SparseSingleValueVector rowOfWorld;
            if((rowOfWorld = SparseSingleValueVector.rowOfSparseSingleValueVectors(i, list)) != null) {
                ret.put(i, rowOfWorld.max());
            }
        }
        if(ret.size() < 1) { return null; }
        return ret;
    }

    /**
     * Same index walk, keeping the maximum under EXPECTED_VALUE_COMPARATOR.
     */
    public static SparseSingleValueVector maxPointwiseForExpectedValue(List<SparseSingleValueVector> list) {
        if(list == null || list.size() < 1) { return null; }
        SparseSingleValueVector ret = new SparseSingleValueVector();
        int maxUpperIndexBound = SparseSingleValueVector.maxUpperIndexBound(list);
        for(int i = 0; i < maxUpperIndexBound; i++) {
            SparseSingleValueVector rowOfWorld;
            if((rowOfWorld = SparseSingleValueVector.rowOfSparseSingleValueVectors(i, list)) != null) {
                ret.put(i, rowOfWorld.maxForExpectedValue());
            }
        }
        if(ret.size() < 1) { return null; }
        return ret;
    }


    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        // Keys {0,2} print as "(v0,-,v2)", since each gap up to the bound prints as a dash.
        int s = upperIndexBound();
        ret.append("(");
        for(int i = 0; i < s; i++) {
            SingleValue singleValue;
            if((singleValue = get(i)) != null) {
                ret.append(singleValue);
            } else {
                ret.append("-");
            }
            if(i < (s-1)) { ret.append(","); }
        }
        ret.append(")");
        return ret.toString();
    }

    @Override
    public String toLaTeXString() {
        StringBuilder ret = new StringBuilder();
        int s = upperIndexBound();
        // Builds a column pmatrix whose rows are separated by a double backslash, with \bot
        // marking gaps.
        ret.append("{$\\begin{pmatrix}");
        for(int i = 0; i < s; i++) {
            SingleValue singleValue;
            if((singleValue = get(i)) != null) {
                ret.append(singleValue.toLaTeXString());
            } else {
                ret.append("\\bot");
            }
            if(i < (s-1)) { ret.append("\\\\"); }
        }
        ret.append("\\end{pmatrix}$}");
        return ret.toString();
    }

}
