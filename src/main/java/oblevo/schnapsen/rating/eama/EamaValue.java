package oblevo.schnapsen.rating.eama;

import java.util.Comparator;

import oblevo.schnapsen.util.LaTeXable;

/**
 * Represents a vector with three value-types of estimation as components:<br>
 * a) Average result of card value points difference, assuming value-minimax play in the tree<br>
 * b) Relative frequency of this minimax not giving a (wrong) positive card points difference<br>
 * c) Min result of card value point difference after a positive result,
 * if there was a choice to make in the positively ending subtree (min-max),<br>
 * Which is an indicator of possible smooth alternative.
 *
 */
public class EamaValue implements Comparable<EamaValue>, LaTeXable{
  /**
   * Interpretation of values up to this threshold as equally good!
   */
  public static final double INDIFFERENCE_TRESHOLD=1e-5;

  /**
   * Comparator for ascending expected value, then ascending error frequency.
   */
  public static final Comparator<EamaValue> EXPECTED_VALUE_COMPARATOR=
      new ExpectedValueComparator();
      
  /**
   * Comparator for ascending weighted expected value, then ascending error frequency.
   */
  public static final Comparator<EamaValue> WEIGHTED_EXPECTED_VALUE_COMPARATOR=
      new WeightedExpectedValueComparator();
  
  /**
   * Immutable. The getter for relFreqOfError is named getRelativeFrequencyOfMinimum.
   */
  private final double average,relFreqOfError,minGainOnError;
  
  /**
   * Constructor of the value vector.
   * @param average average value of card value points
   * @param relativeFrequencyOfError relative frequency of error
   * @param minGainOnError minimal gain on error
   */
  public EamaValue(double average,double relativeFrequencyOfError,double minGainOnError){
    this.average=average;
    this.relFreqOfError=relativeFrequencyOfError;
    this.minGainOnError=minGainOnError;
  }

    
  /**
   * Constructor of the value vector.
   * @param eamaValue another EamaValue to copy
   */
  public EamaValue(EamaValue eamaValue){
    this.average=eamaValue.average;
    this.relFreqOfError=eamaValue.relFreqOfError;
    this.minGainOnError=eamaValue.minGainOnError;
  }
  
  /**
   * Returns the average.
   * @return the average
   */
  public double getAverage(){
    return average;
  }
  
  /**
   * Returns the relFreqOfError.
   * @return the relFreqOfError
   */
  public double getRelativeFrequencyOfMinimum(){
    return relFreqOfError;
  }
  
  /**
   * Returns the minGainOnError.
   * @return the minGainOnError
   */
  public double getMinGainOnError(){
    return minGainOnError;
  }
  
  /**
   * For mapping EamaValue to SimplePlayersAction use by PlayersAction#setWeight.
   * @param factorForRelativeFrequencyOfMinimum weighting factor being multiplied with
   * the relativeFrequencyOfMinimum
   * @param factorForMinimalGainOnError weighting factor being multiplied with
   * the minGainOnError
   * @return the mapped weight
   */
  public double mapToSimpleWeight(double factorForRelativeFrequencyOfMinimum,
      double factorForMinimalGainOnError){
    // Linear mix. EamaRater uses factors 0.1 and 0.01, so the average dominates.
    return average + relFreqOfError*factorForRelativeFrequencyOfMinimum +
        minGainOnError*factorForMinimalGainOnError;
  }
  
  @Override
  public int compareTo(EamaValue eamaValue){
    // Lexicographic by average, then error frequency, then minimal gain, and differences up to
    // 1e-5 count as equal. This tolerance is not transitive: averages 0, 0.000008 and 0.000016
    // make the first equal the second and the second equal the third, but the first below the
    // third.
    if(average-eamaValue.average>INDIFFERENCE_TRESHOLD){
      return 1;
    }
    if(eamaValue.average-average>INDIFFERENCE_TRESHOLD){
      return -1;
    }
    if(relFreqOfError-eamaValue.relFreqOfError>INDIFFERENCE_TRESHOLD){
      return 1;
    }
    if(eamaValue.relFreqOfError-relFreqOfError>INDIFFERENCE_TRESHOLD){
      return -1;
    }
    if(minGainOnError-eamaValue.minGainOnError>INDIFFERENCE_TRESHOLD){
      return 1;
    }
    if(eamaValue.minGainOnError-minGainOnError>INDIFFERENCE_TRESHOLD){
      return -1;
    }
    return 0;
  }
  
  /**
   * @param eamaValue the value to compare with
   * @return different, but with equal average
   */
  public boolean differentAsEamOnly(EamaValue eamaValue){
    // True, for example, for averages 1.0 and 1.0000001 with error frequencies 0.2 and 0.4.
    return compareTo(eamaValue)!=0 && Math.abs(average-eamaValue.average)<=INDIFFERENCE_TRESHOLD;
  }
  
  /**
   * @param eamaValue the value to compare with
   * @return different by the expected value comparator, but with equal average
   */
  public boolean differentAsEamExpectedValueOnly(EamaValue eamaValue){
    // Like differentAsEamOnly, but the minimal gain is not looked at.
    return EXPECTED_VALUE_COMPARATOR.compare(this, eamaValue)!=0 && Math.abs(average-eamaValue.average)<=INDIFFERENCE_TRESHOLD;
  }
  
  @Override
  public int hashCode() {
    // equals uses a tolerance that is not transitive, so no component-based hash can agree
    // with it; a constant keeps equal values at equal hash codes.
    return 17;
  }
  
  @Override
  public boolean equals(Object o){
    if(!(o instanceof EamaValue)){
      return false;
    }
    // Equality follows compareTo, so it uses the same tolerance.
    return compareTo((EamaValue)o)==0;
  }
  
  /**
   * Textual representation for method EamaNode#writeDotNodeAndEval
   * 
   * @return String representation of average, freq. of minimum, and minimal gain on error
   */
  public String toDotRootString(){
    StringBuilder ret=new StringBuilder();
    ret.append(EamaConf.avgLongFormat.format(average));
    ret.append(",");
    ret.append(EamaConf.freqLongFormat.format(relFreqOfError));
    ret.append(",");
    ret.append(EamaConf.gainLongFormat.format(minGainOnError));
    return ret.toString();
  }
  
  @Override
  public String toString(){
    StringBuilder ret=new StringBuilder();
    ret.append(EamaConf.avgFormat.format(average));
    ret.append(",");
    ret.append(EamaConf.freqFormat.format(relFreqOfError));
    ret.append(",");
    ret.append(EamaConf.gainFormat.format(minGainOnError));
    return ret.toString();
  }
  
  @Override  
  public String toLaTeXString(){
    return toString();
  }
  
  /**
   * For ascending expected value, then ascending error frequency.
   */
  private static class ExpectedValueComparator implements Comparator<EamaValue>{
    @Override
    public int compare(EamaValue eamaValue1,
        EamaValue eamaValue2){
      // The minimal gain on error plays no part in this order.
      double diff = eamaValue1.average - eamaValue2.average;
      if (diff > INDIFFERENCE_TRESHOLD) {
        return 1;
      } else if (diff < -INDIFFERENCE_TRESHOLD) {
        return -1;
      } else {
        diff = eamaValue1.relFreqOfError - eamaValue2.relFreqOfError;
        if (diff > INDIFFERENCE_TRESHOLD) {
          return 1;
        } else if (diff < -INDIFFERENCE_TRESHOLD) {
          return -1;
        } else {      
          return 0;
        }
      }
    }
  }

  /**
   * For ascending weighted expected value, then ascending error frequency.
   */
  private static class WeightedExpectedValueComparator implements Comparator<EamaValue>{
    /**
     * At the default 0 this gives the same order as ExpectedValueComparator.
     */
    private double expectedValueWeight=0;
    
    public WeightedExpectedValueComparator(){
      this.expectedValueWeight=0;
    }
    
    public void setExpectedValueWeight(double expectedValueWeight){
      this.expectedValueWeight=expectedValueWeight;
    }
    
    @Override
    public int compare(EamaValue eamaValue1,
        EamaValue eamaValue2){
      // With weight 2, averages 1.0 and 1.2 and error frequencies 0.3 and 0.1 give 1.6 against
      // 1.4, so the first ranks higher.
      double diff = eamaValue1.average + eamaValue1.relFreqOfError*expectedValueWeight
                  - (eamaValue2.average + eamaValue2.relFreqOfError*expectedValueWeight);
      if (diff > INDIFFERENCE_TRESHOLD) {
        return 1;
      } else if (diff < -INDIFFERENCE_TRESHOLD) {
        return -1;
      } else {
        diff = eamaValue1.relFreqOfError - eamaValue2.relFreqOfError;
        if (diff > INDIFFERENCE_TRESHOLD) {
          return 1;
        } else if (diff < -INDIFFERENCE_TRESHOLD) {
          return -1;
        } else {
          return 0;
        }
      }
    }
  }
}
