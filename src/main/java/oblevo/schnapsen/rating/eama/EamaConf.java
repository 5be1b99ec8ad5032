/*
 * Holds shared DecimalFormat patterns for printing averages, frequencies, gains and other doubles;
 * the private constructor leaves the class as a holder of static constants only.
 */
package oblevo.schnapsen.rating.eama;

import java.text.DecimalFormat;

public class EamaConf {

    private EamaConf(){
    
    }
    
    /**
     * A leading 0 forces at least one integer digit, and each # after the point is an optional
     * fraction digit, so trailing zeros are dropped: 2.500000 prints as 2.5.
     */
    public static final DecimalFormat doubleFormat = new DecimalFormat("0.######");
    public static final DecimalFormat avgFormat    = new DecimalFormat("0.##");
    public static final DecimalFormat avgLongFormat = new DecimalFormat("0.####");
    public static final DecimalFormat avgTinyFormat = new DecimalFormat("0.#");
    public static final DecimalFormat freqFormat   = new DecimalFormat("0.###");
    public static final DecimalFormat freqLongFormat = new DecimalFormat("0.#####");
    /**
     * Unlike the other patterns this one has no forced integer digit, so 0.5 prints as .5.
     */
    public static final DecimalFormat freqTinyFormat = new DecimalFormat("#.##");
    public static final DecimalFormat gainFormat   = new DecimalFormat("0.#");
    public static final DecimalFormat gainLongFormat = new DecimalFormat("0.###");
    public static final DecimalFormat gainTinyFormat = new DecimalFormat("0.#");

}
