/*
 * Treats a map from integer index to double as a sparse vector of payoff values and offers
 * copying, clamping and averaging restricted by key bounds. Static and instance helpers combine a
 * list of such maps either pointwise (minimum, maximum or mean per key over the union of keys) or
 * by choosing the single map with the best average. The incremental methods extend this map only
 * above its current highest key, up to max. Bounds differ by method: most treat max as inclusive,
 * while getAverage(Integer) and the save* helpers exclude it.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import oblevo.schnapsen.util.NullArgumentListException;

public class PayoffDoubleMap extends HashMap<Integer,Double> implements Comparable<PayoffDoubleMap> {
    private static final long serialVersionUID = 1L;
    /**
     * Sentinel averages: reported when no key falls in range, and used as the starting best value,
     * so a map whose average is not above -100 (or below 100 for the minimum search) is never
     * chosen.
     */
    public final static double IMPOSSIBLY_LOW_AVG = -100;
    public final static double IMPOSSIBLY_HIGH_AVG = 100;
    
    public PayoffDoubleMap clonePayoffDoubleMap() {
        PayoffDoubleMap ret = new PayoffDoubleMap();
        for (Integer k : this.keySet())
            ret.put(k,this.get(k));
        return ret;
    }

    /**
     * Keeps keys up to and including max; negative keys pass too.
     */
    public PayoffDoubleMap clonePayoffDoubleMap(Integer max) {
        PayoffDoubleMap ret = new PayoffDoubleMap();
        for (Integer k : this.keySet())
            if (k<=max)
                ret.put(k,this.get(k));
        return ret;
    }

    public void copyFields(PayoffDoubleMap src,int max) {
        this.copyFields(src,0,max);
    }
    /**
     * Copies into this without clearing it, so keys outside [min, max] keep their old values.
     */
    public void copyFields(PayoffDoubleMap src,int min,int max) {
        for (Integer k : src.keySet())
            if (k>=min && k<=max)
                this.put(k,src.get(k));
    }
    public void setTo(PayoffDoubleMap src,int max) {
        this.clear();
        this.copyFields(src,0,max);
    }
    /**
     * For every key of a, this map has the key and its value is not larger than in a. Not PartiallyOrdered.
     * @param a Threshold
     * @return True if result is never larger
     */
    public boolean isLessOrEqual(PayoffDoubleMap a) {
        // Keys present here but absent from a are ignored, so an empty a always gives true.
        for (Integer k : a.keySet()) {
            if (!this.containsKey(k))
                return false;
            if (this.get(k)>a.get(k))
                return false;
        }
        return true;
    }
    
    /**
     * Bounds with min greater than max are ignored. Replacing the value of an existing key is not
     * a structural change, so the put inside the key loop does not break iteration.
     */
    public void applyBounds(double min, double max) {
        if (min>max)
            return;
        for (Integer k : this.keySet()) {
            if (this.get(k)<min)
                this.put(k, min);
            if (max<this.get(k))
                this.put(k, max);
        }
    }
    
    public double getAverage() {
        double sum = 0;
        int j=0;
        for (Integer k : this.keySet()) {
            if (get(k)!=null){
                sum +=get(k);
                j++;
            }
        }
        if (j==0)
            return 0;
        return sum/j;
    }

    public double getAverage(Integer max) {
        double sum = 0;
        int j=0;
        for (Integer k : this.keySet()) {
            // Unlike overallAverage, the bound is exclusive and the divisor is only the count of
            // present keys. Example: values 2.0 at key 1 and 4.0 at key 3, max 4 gives 3.0.
            if (get(k)!=null && k<max){
                sum +=get(k);
                j++;
            }
        }
        if (j==0)
            return 0;
        return sum/j;
    }

    // missing entries count as zero in the sum
    public double overallAverage(int max) {
        double sum = 0;
        int j=0;
        for (Integer k : this.keySet()) {
            if (get(k)!=null && k<=max){
                sum +=get(k);
                j++;
            }
        }
        if (j==0)
            return IMPOSSIBLY_LOW_AVG;
        // The divisor is max itself, not the number of keys. Example: values 2.0 at key 1 and 4.0
        // at key 3 with max 4 give 6/4 = 1.5.
        return sum/max;
    }
    public double overallAverageBetween(int min,int max) {
        if (min>max)
            return 0;
        double sum = 0;
        int j=0;
        for (Integer k : this.keySet()) {
            if (get(k)!=null && k<=max && k>=min){
                sum +=get(k);
                j++;
            }
        }
        if (j==0)
            return IMPOSSIBLY_LOW_AVG;
        // The divisor is the width of the range. Example: min 2, max 4, with 3.0 at keys 2 and 4,
        // gives 6/3 = 2.0.
        return sum/(max-min+1);
    }

    public int highestNontrivial() {
        // An empty map gives -1, which makes the incremental methods start at key 0.
        int max = -1;
        for (Integer k : this.keySet()) {
            if (k>max)
                max = k;
        }
        return max;
    }
    
    public boolean isEmpty(int max) {
        for (Integer k : this.keySet()) {
            if (k<=max)
                return false;
        }
        return true;
    }
    public boolean isEmptyBetween(int min, int max) {
        for (Integer k : this.keySet()) {
            if (k<=max && k >=min)
                return false;
        }
        return true;
    }
    
    public double getRMS() {
        double ret = 0;
        int j=0;
        double av = this.getAverage();
        for (Integer k : this.keySet()) {
            if (get(k)!=null) {
                ret += Math.pow(get(k)-av,2);
                j++;
            }
        }
        if (j<1)
            return Double.POSITIVE_INFINITY;
        // Divides by count minus one, giving the sample deviation around getAverage; an empty map
        // returns positive infinity.
        ret /= (j-1);
        return Math.sqrt(ret);
    }

    public int getNrofRatings() {
        int ret = 0;
        for (Integer k : this.keySet()) {
            if (get(k)!=null)
                ret++;
        }
        return ret;
    }
    
    public static PayoffDoubleMap maxAverage(ArrayList<PayoffDoubleMap> l) throws NullArgumentListException {
        if (l.size()==0)
            throw new NullArgumentListException();
        double bestAvg = IMPOSSIBLY_LOW_AVG;
        // The first map is the fallback, so when every map is empty or averages no more than -100,
        // a copy of the first map is returned.
        PayoffDoubleMap bpdm = l.get(0);
        
        for (PayoffDoubleMap p : l)
            if (!p.isEmpty() && p.getAverage()>bestAvg) {
                bpdm = p;
                bestAvg = p.getAverage();
            }
        return bpdm.clonePayoffDoubleMap();
    }

    public static PayoffDoubleMap saveMaxAverage(ArrayList<PayoffDoubleMap> l,Integer max) {
        // Unlike maxAverage, an empty list or no qualifying map yields a new empty map instead of
        // an exception.
        PayoffDoubleMap ret = new PayoffDoubleMap();
        double bestAvg = IMPOSSIBLY_LOW_AVG;
        for (PayoffDoubleMap p : l)
            if (!p.isEmpty(max) && p.getAverage(max)>bestAvg) {
                ret = p;
                bestAvg = p.getAverage(max);
            }
        
        return ret.clonePayoffDoubleMap(max);
    }

    public static PayoffDoubleMap newMaxAverage(ArrayList<PayoffDoubleMap> l,Integer max) {
        PayoffDoubleMap ret = new PayoffDoubleMap();
        double bestAvg = IMPOSSIBLY_LOW_AVG;
        for (PayoffDoubleMap p : l)
            if (!p.isEmpty(max) && p.overallAverage(max)>bestAvg) {
                ret = p;
                bestAvg = p.overallAverage(max);
            }
                
        return ret.clonePayoffDoubleMap(max);
    }
    public void setToMaxAverage(ArrayList<PayoffDoubleMap> l,Integer max) {
        // Clearing comes first, so a list that contains this map sees it as empty and never
        // selects it; if nothing qualifies, this map stays empty.
        this.clear();
        PayoffDoubleMap setTo = null;
        double bestAvg = IMPOSSIBLY_LOW_AVG;
        for (PayoffDoubleMap p : l)
            if (!p.isEmpty(max) && p.overallAverage(max)>bestAvg) {
                setTo = p;
                bestAvg = p.overallAverage(max);
            }

        if (setTo!=null)
            setTo(setTo,max);
    }
    public void setToMinAverage(ArrayList<PayoffDoubleMap> l, Integer max) {
        this.clear();
        PayoffDoubleMap setTo = null;
        // Starts from +100 and keeps the strictly lowest overall average; on ties the earlier map
        // wins.
        double bestAvg = -IMPOSSIBLY_LOW_AVG;
        for (PayoffDoubleMap p : l)
            if (!p.isEmpty(max) && p.overallAverage(max)<bestAvg) {
                setTo = p;
                bestAvg = p.overallAverage(max);
            }

        if (setTo!=null)
            setTo(setTo,max);
    }
    
    public void incrementalMaxAverage(ArrayList<PayoffDoubleMap> l,int max) {
        // Keys at or below the current highest key are never touched. Example: keys 0..2 with max
        // 5 gives start 3, so only keys 3..5 are compared (averaged over 3 slots) and copied from
        // the winner.
        int start = this.highestNontrivial()+1;
        double bestAvg = IMPOSSIBLY_LOW_AVG;
        PayoffDoubleMap best = null;
        for (PayoffDoubleMap p : l)
            if (!p.isEmptyBetween(start, max) && p.overallAverageBetween(start, max)>bestAvg) {
                best = p;
                bestAvg = p.overallAverageBetween(start, max);
            }
        if (best != null)
            copyFields(best,start, max);
    }
    
    public void incrementalMinPointwise(ArrayList<PayoffDoubleMap> l,int max) {
        int start = this.highestNontrivial()+1;
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l) {
            Set<Integer> tmp = (pdm.keySet());
            keyUnion.addAll(tmp);
        }
        
        // For each key in [start, max], stores the smallest value among the maps that have that
        // key; keys no map has stay absent.
        for (Integer k : keyUnion) {
            if (k<=max && k >= start) {
                double val = Double.POSITIVE_INFINITY;
                for (PayoffDoubleMap pdm :l)
                    if(pdm.get(k)!=null && pdm.get(k)<val)
                        val = pdm.get(k);
                if (val < Double.POSITIVE_INFINITY)
                    put(k,val);
            }
        }
    }

    // sums the present values per key and divides by the number of maps
    public void setToProbminPointwise(ArrayList<PayoffDoubleMap> l, int max) {
        // This map is not cleared, so keys above max or absent from every map keep their old
        // values. Example: two maps, key 0 present only in one with 4.0, stores 4.0/2 = 2.0.
        Set<Integer> keyUnion = new HashSet<Integer>();
        
        for (PayoffDoubleMap pdm :l) 
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            if (k<=max) {
                double val = Double.POSITIVE_INFINITY;
                for (PayoffDoubleMap pdm :l) {
                    if(pdm.get(k)!=null) {
                        // Positive infinity marks "no value yet", so the first present value
                        // replaces it and later ones are added.
                        if (val<Double.POSITIVE_INFINITY)
                            val+=pdm.get(k);
                        else
                            val=pdm.get(k);
                    }
                }
                if (val<Double.POSITIVE_INFINITY)
                    put(k,val/l.size());
            }
        }
    }
    public void setToMinPointwise(ArrayList<PayoffDoubleMap> l,int max) {
        // Cleared first, so the result holds only keys up to max that at least one map in l has;
        // the same holds for setToMaxPointwise.
        this.clear();
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l) 
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            if (k<=max) {
                double val = Double.POSITIVE_INFINITY;
                for (PayoffDoubleMap pdm :l) {
                    Double kd = pdm.get(k);
                    if(kd!=null && kd<val)
                        val = kd;
                }
                if (val<Double.POSITIVE_INFINITY)
                    put(k,val);
            }
        }
    }
    public void setToMaxPointwise(ArrayList<PayoffDoubleMap> l,int max) {
        this.clear();
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l) 
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            if (k<=max) {
                double val = Double.NEGATIVE_INFINITY;
                for (PayoffDoubleMap pdm :l) {
                    Double kd = pdm.get(k);
                    if(kd!=null && kd>val)
                        val = kd;
                }
                if (val>Double.NEGATIVE_INFINITY)
                    put(k,val);
            }
        }
    }

    /**
     * Same pointwise minimum as setToMinPointwise but with no key bound, returning a new map and
     * rejecting an empty list.
     */
    public static PayoffDoubleMap minPointwise(ArrayList<PayoffDoubleMap> l) throws NullArgumentListException {
        if (l.size()==0)
            throw new NullArgumentListException();
        PayoffDoubleMap ret = new PayoffDoubleMap();
        
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l)
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            double val = Double.POSITIVE_INFINITY;
            for (PayoffDoubleMap pdm :l)
                if(pdm.get(k)!=null && pdm.get(k)<val)
                    val = pdm.get(k);
            if (val<Double.POSITIVE_INFINITY)
                ret.put(k,val);
        }
        
        return ret;
    }


    /**
     * Exclusive bound and no check for an empty list, which simply yields an empty map.
     */
    public static PayoffDoubleMap saveMinPointwise(ArrayList<PayoffDoubleMap> l,Integer max) {
        PayoffDoubleMap ret = new PayoffDoubleMap();
        
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l)
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            if (k<max) {
                double val = Double.POSITIVE_INFINITY;
                for (PayoffDoubleMap pdm :l)
                    if(pdm.get(k)!=null && pdm.get(k)<val)
                        val = pdm.get(k);
                if (val<Double.POSITIVE_INFINITY)
                    ret.put(k,val);
            }
        }
        
        return ret;
    }
    
    public static PayoffDoubleMap maxPointwise(ArrayList<PayoffDoubleMap> l) throws NullArgumentListException {
        if (l.size()==0)
            throw new NullArgumentListException();
        PayoffDoubleMap ret = new PayoffDoubleMap();
        
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l) 
                keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            double val = Double.NEGATIVE_INFINITY;
            for (PayoffDoubleMap pdm :l)
                if(pdm.get(k)!=null && pdm.get(k) > val)
                    val = pdm.get(k);
            if (val>Double.NEGATIVE_INFINITY)
                ret.put(k,val);
        }
        
        return ret;
    }
    public static PayoffDoubleMap saveMaxPointwise(ArrayList<PayoffDoubleMap> l, Integer max) {
        PayoffDoubleMap ret = new PayoffDoubleMap();
        
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l)
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            if (k<max) {
                double val = Double.NEGATIVE_INFINITY;
                for (PayoffDoubleMap pdm :l)
                    if(pdm.get(k)!=null && pdm.get(k) > val)
                        val = pdm.get(k);
                if (val>Double.NEGATIVE_INFINITY)
                    ret.put(k,val);
            }
        }
        return ret;
    }

    public static PayoffDoubleMap avgPointwise(ArrayList<PayoffDoubleMap> l) throws NullArgumentListException {
        if (l.size()==0)
            throw new NullArgumentListException();
        PayoffDoubleMap ret = new PayoffDoubleMap();
        
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l) 
                keyUnion.addAll(pdm.keySet());
        
        // Each key's mean counts only maps that have that key. Example: key 1 holding 2.0 and 4.0
        // in two of three maps gives 3.0, not 2.0 as in setToProbminPointwise.
        for (Integer k : keyUnion) {
            int j=0;
            double val = 0.0;
            for (PayoffDoubleMap pdm :l)
                if(pdm.get(k)!=null) {
                    val += pdm.get(k);
                    j++;
                }
            if (j>0)
                ret.put(k,val/j);
        }
        
        return ret;
    }
    
    public static PayoffDoubleMap saveAvgPointwise(ArrayList<PayoffDoubleMap> l, Integer max) {
        PayoffDoubleMap ret = new PayoffDoubleMap();
        
        Set<Integer> keyUnion = new HashSet<Integer>();
        for (PayoffDoubleMap pdm :l)
            keyUnion.addAll(pdm.keySet());
        
        for (Integer k : keyUnion) {
            if (k<max) {
                int j=0;
                double val = 0.0;
                for (PayoffDoubleMap pdm :l)
                    if(pdm.get(k)!=null) {
                        val+=pdm.get(k);
                        j++;
                    }
                if (j>0)
                    ret.put(k,val/j);
            }
        }
        return ret;
    }

    /**
     * Replaces this with a's keys up to max only on a strictly higher overall average; ties keep
     * this map.
     */
    public void setToBetterAvg(PayoffDoubleMap a,int max) {
        if (a.overallAverage(max)>this.overallAverage(max))
            this.setTo(a, max);
    }
    
    /**
     * Only lowers values already present here; keys that exist only in bound are not added, and
     * keys above max are left as they are.
     */
    public void reduceWith(PayoffDoubleMap bound, int max) {
        for (Integer k : bound.keySet()) {
            if (k<=max && containsKey(k))
                put(k,Math.min(get(k),bound.get(k)));
        }
    }
    
    /**
     * Returns a changed copy and leaves this map unchanged. Keys of p missing here are added,
     * while keys above max in this map stay in the copy.
     */
    public PayoffDoubleMap reducedBy(PayoffDoubleMap p, int max) {
        PayoffDoubleMap ret = this.clonePayoffDoubleMap();
        for (Integer k : p.keySet()) {
            if (k<=max) {
                if (ret.containsKey(k))
                    ret.put(k,Math.min(get(k),p.get(k)));
                else
                    ret.put(k,p.get(k));
            }
        }
        return ret;
    }

    /**
     * Pointwise minimum over both key sets with no bound; each key present in just one map keeps
     * that map's value.
     */
    public static PayoffDoubleMap joinUpperBounds(PayoffDoubleMap b0, PayoffDoubleMap b1) {
        PayoffDoubleMap ret = b0.clonePayoffDoubleMap();
        for (Integer k : b1.keySet()) {
            if (ret.containsKey(k))
                ret.put(k,Math.min(b0.get(k),b1.get(k)));
            else
                ret.put(k,b1.get(k));
        }
        return ret;
    }
    
    
    
    // pointwise partial order: 0 if equal or incomparable
    @Override
    public int compareTo(PayoffDoubleMap p) {
        // Walks values over the union of keys: -1 when no value here exceeds p's and some is
        // lower, 1 for the reverse, and 0 when all are equal or the maps differ in both
        // directions.
        Set<Integer> keyUnion = new HashSet<Integer>();
        boolean smaller = true;
        boolean bigger = true;
        keyUnion.addAll(this.keySet());
        keyUnion.addAll(p.keySet());
        Double a, b;
        for (Integer k : keyUnion) {
            a = this.get(k);
            b = p.get(k);
            if (a<b)
                bigger=false;
            if (a>b)
                smaller = false;
            if (!smaller && !bigger)
                return 0;
        }
        if (smaller) {
            if (bigger)
                return 0;
            else
                return -1;
        }
        else if (bigger)
            return 1;
        else
            return 0;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this ==o)
            return true;
        if (!(o instanceof PayoffDoubleMap))
            return false;
        PayoffDoubleMap pdm = (PayoffDoubleMap)o;
        // Key sets must match exactly before values are compared with Objects.equals, so a null
        // value matches only a null value.
        if (!pdm.keySet().equals(this.keySet()))
            return false;
        for (Integer k : this.keySet()) {
            if (!Objects.equals(pdm.get(k),this.get(k)))
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        int max = -1;
        if (this.keySet().size()!=0)
            max=Collections.max(this.keySet());
        
        // Prints every index from 0 to the highest key and writes NaN for gaps; negative keys are
        // not printed. Example: {0: 1.0, 2: 3.0} gives (1.0, NaN, 3.0), and an empty map gives ().
        for (int j=0;j<=max;j++) {
            if (this.get(j)!=null)
                sb.append(this.get(j));
            else
                sb.append("NaN");
            if (j<max)
                sb.append(", ");
        }
        sb.append(')');
        return sb.toString();
    }
}
