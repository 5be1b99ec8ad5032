/*
 * Holds a list of knowledge values for one identifier (in practice a player's action) and turns
 * them into three win-probability scores that the two nested comparators use to rank actions. A
 * caller first sets the scores with one of the calculateProbabilities overloads, which map each
 * value's payoff and error gain to match states and look them up in a statistics list. Until then
 * all three scores stay NaN, and NaN differences compare as equal in every comparator. The
 * readable-string writers and fromHumanReadablePlayersActionString share a layout: id, ';', then
 * values joined by ':'.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import at.softwisdom.eam.EamKnowledgeValue;
import at.softwisdom.eam.EamKnowledgeVector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.util.HumanReadable;
import oblevo.schnapsen.util.bummerlstats.BummerlState;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

/**
 * The unchecked warning comes from the cast of the getter's list to ArrayList in
 * fromEamK4BVectorPlayersAction.
 */
@SuppressWarnings({"unchecked"})
public class EamK4BVector<T extends HumanReadable> extends EamKnowledgeVector<T> implements HumanReadable {
    // Two scores whose difference is within this tolerance count as equal, so tiny floating-point
    // noise from the averaging cannot decide an order.
    public static final double INDIFFERENCE_THRESHOLD = 0.0000001;
    // The comparators hold no fields, so one shared instance of each serves every caller.
    public static final PresumedValueBummerlStateComparator PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR = new PresumedValueBummerlStateComparator();
    public static final PresumedValueTiebreakingComparator PRESUMED_VALUE_TIEBREAKING_COMPARATOR = new PresumedValueTiebreakingComparator();
    private static final Logger DEBUG = null;
    // Mean over the values of the after-payoff probability alone, ignoring knowledge and error
    // frequency; NaN until a calculation runs.
    private double minimalProbability;
    // Mean of the knowledge-weighted blend of error-free and error outcomes; the primary key of
    // both comparators.
    private double presumedProbability;
    // Mean of the blend that ignores knowledge and weights only by error frequency; the last
    // tie-breaker of the tiebreaking comparator.
    private double tiebreakingProbability;

    public EamK4BVector(T id) {
        super(id);
        this.minimalProbability = Double.NaN;
        this.presumedProbability = Double.NaN;
        this.tiebreakingProbability = Double.NaN;
    }

    public EamK4BVector(T id, ArrayList<EamKnowledgeValue> eamKnowledgeValues) {
        super(id, eamKnowledgeValues);
        this.minimalProbability = Double.NaN;
        this.presumedProbability = Double.NaN;
        this.tiebreakingProbability = Double.NaN;
    }

    // Used only by the copy factory, so a copy keeps already calculated scores instead of
    // resetting them to NaN.
    private EamK4BVector(T id, ArrayList<EamKnowledgeValue> eamKnowledgeValues, double minimalProbability, double presumedProbability, double tiebreakingProbability) {
        super(id, eamKnowledgeValues);
        this.minimalProbability = minimalProbability;
        this.presumedProbability = presumedProbability;
        this.tiebreakingProbability = tiebreakingProbability;
    }

    @Override
    public String toHumanReadableString() {
        // Writes "id;v1:v2:…" using each value's own readable form; ':' goes only between values,
        // never after the last.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(id.toHumanReadableString());
        stringBuilder.append(";");

        for (Iterator<EamKnowledgeValue> iterator = this.getEamKnowledgeValues().iterator(); iterator.hasNext(); ) {
            EamKnowledgeValue eamKnowledgeValue = iterator.next();

            stringBuilder.append(eamKnowledgeValue.toHumanReadableString());

            if (iterator.hasNext()) stringBuilder.append(":");
        }

        return stringBuilder.toString();
    }

    public String toHumanReadableString(DecimalFormat doubleFormat) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(id.toHumanReadableString());
        stringBuilder.append(";");

        for (Iterator<EamKnowledgeValue> iterator = this.getEamKnowledgeValues().iterator(); iterator.hasNext(); ) {
            EamKnowledgeValue eamKnowledgeValue = iterator.next();

            // Each value becomes "payoff,relFreqOfError,minGainOnError,knowledge"; only the two
            // doubles pass through the given format.
            stringBuilder.append(eamKnowledgeValue.getPayoff() + "," + doubleFormat.format(eamKnowledgeValue.getRelFreqOfError()) + "," + eamKnowledgeValue.getMinGainOnError() + "," + doubleFormat.format(eamKnowledgeValue.getKnowledge()));

            if (iterator.hasNext()) stringBuilder.append(":");
        }

        return stringBuilder.toString();
    }

    public String toHumanReadableStringNoKnowledge(DecimalFormat doubleFormat) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(id.toHumanReadableString());
        stringBuilder.append(";");

        for (Iterator<EamKnowledgeValue> iterator = this.getEamKnowledgeValues().iterator(); iterator.hasNext(); ) {
            EamKnowledgeValue eamKnowledgeValue = iterator.next();

            // Same layout as the full form minus knowledge, so parsing it back takes knowledge
            // from the caller's parameter.
            stringBuilder.append(eamKnowledgeValue.getPayoff() + "," + doubleFormat.format(eamKnowledgeValue.getRelFreqOfError()) + "," + eamKnowledgeValue.getMinGainOnError());

            if (iterator.hasNext()) stringBuilder.append(":");
        }

        return stringBuilder.toString();
    }

    public String toHumanReadableStringPlayersActionKnowledge(DecimalFormat doubleFormat) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(id.toHumanReadableString());
        stringBuilder.append(";");

        // Only the first value's knowledge is written, once, before the values; an empty list
        // makes get(0) throw. The result has three ';' parts, the form the parser reads knowledge
        // from.
        stringBuilder.append(this.getEamKnowledgeValues().get(0).getKnowledge());
        stringBuilder.append(";");

        for (Iterator<EamKnowledgeValue> iterator = this.getEamKnowledgeValues().iterator(); iterator.hasNext(); ) {
            EamKnowledgeValue eamKnowledgeValue = iterator.next();

            stringBuilder.append(eamKnowledgeValue.getPayoff() + "," + doubleFormat.format(eamKnowledgeValue.getRelFreqOfError()) + "," + eamKnowledgeValue.getMinGainOnError());

            if (iterator.hasNext()) stringBuilder.append(":");
        }

        return stringBuilder.toString();
    }

    public static EamK4BVector<PlayersAction> fromEamK4BVectorPlayersAction(EamK4BVector<PlayersAction> ek4bv) {
        // Builds the id as a new PlayersAction from the source id and reuses whatever list the
        // getter returns, cast to ArrayList, so the cast fails if the list is of another type. The
        // three scores are carried over so the copy sorts the same without recalculating.
        return new EamK4BVector<PlayersAction>(new PlayersAction(ek4bv.getId()), (ArrayList<EamKnowledgeValue>) ek4bv.getEamKnowledgeValues(), ek4bv.minimalProbability, ek4bv.presumedProbability, ek4bv.tiebreakingProbability);
    }

    public static EamK4BVector<PlayersAction> fromHumanReadablePlayersActionString(String evalAction, double knowledge) {
        ArrayList<EamKnowledgeValue> eamKnowledgeValues = new ArrayList<EamKnowledgeValue>();

        // With three parts the middle one overrides the knowledge argument: "A;0.5;x:y" gives
        // knowledge 0.5 for both x and y. With two parts, every value gets the argument's
        // knowledge.
        String[] parts = evalAction.split(";");

        PlayersAction id = PlayersAction.fromHumanReadableString(parts[0]);

        String[] values;
        if (parts.length == 3) { // kb?p;srt6,0.851,26:sgt4,0.790,30
            knowledge = Double.parseDouble(parts[1]);
            values = parts[2].split(":");
        } else { // kb?p;srt6:sgt4:sk3:dgt2:sr7:sz2:dk4:sgt8:sk2:e9:dr7:cr3
            values = parts[1].split(":");
        }

        for (String value : values) {
            eamKnowledgeValues.add(EamKnowledgeValue.fromHumanReadableString(value, knowledge));
        }

        // The public constructor is used, so the parsed vector starts with NaN scores and needs
        // calculateProbabilities before it is compared.
        return new EamK4BVector<PlayersAction>(id, eamKnowledgeValues);
    }

    public double getMinimalProbability() {
        return minimalProbability;
    }

    public double getPresumedProbability() {
        return presumedProbability;
    }

    public double getTiebreakingProbability() {
        return tiebreakingProbability;
    }

    // isMax picks the viewpoint: true reads the measured probability of the derived state
    // directly, false takes 1 minus the probability of the swapped state. This expresses the other
    // side's measured chance from this side's view.
    public void calculateProbabilities(BummerlState bummerlState, BummerlStateStatisticList bummerlStateStatisticList, boolean isMax) {
        // Resetting to 0 makes repeated calls replace the scores instead of adding to the previous
        // sums.
        minimalProbability = 0;
        presumedProbability = 0;
        tiebreakingProbability = 0;

        for (EamKnowledgeValue eamKnowledgeValue : getEamKnowledgeValues()) {
            // Two outcomes per value: the state after the plain payoff, and the state after payoff
            // plus minGainOnError, which is the outcome when the opponent errs.
            BummerlState bummerlStateAfterPayoff = BummerlState.derivedByPayoff(eamKnowledgeValue.getPayoff(), bummerlState);
            BummerlState bummerlStateAfterError = BummerlState.derivedByPayoff(eamKnowledgeValue.getPayoff() + eamKnowledgeValue.getMinGainOnError(), bummerlState);

            double probabilityAfterPayoff;
            double probabilityAfterError;

            if (isMax) {
                probabilityAfterPayoff = bummerlStateStatisticList.probability(bummerlStateAfterPayoff, BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
                probabilityAfterError = bummerlStateStatisticList.probability(bummerlStateAfterError, BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
            }
            else {
                probabilityAfterPayoff = 1 - bummerlStateStatisticList.probability(BummerlState.swappedState(bummerlStateAfterPayoff), BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
                probabilityAfterError = 1 - bummerlStateStatisticList.probability(BummerlState.swappedState(bummerlStateAfterError), BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
            }

            minimalProbability += probabilityAfterPayoff;
            // Example: knowledge 0.6, error frequency 0.2, after-payoff 0.5, after-error 0.9. The
            // error blend is 0.8·0.5+0.2·0.9=0.58, and presumed adds 0.6·0.5+0.4·0.58=0.532.
            // Minimal adds 0.5 and tiebreaking adds 0.58.
            presumedProbability += (eamKnowledgeValue.getKnowledge() * probabilityAfterPayoff + (1 - eamKnowledgeValue.getKnowledge()) * ((1 - eamKnowledgeValue.getRelFreqOfError()) * probabilityAfterPayoff + eamKnowledgeValue.getRelFreqOfError() * probabilityAfterError));
            tiebreakingProbability += (1 - eamKnowledgeValue.getRelFreqOfError()) * probabilityAfterPayoff + eamKnowledgeValue.getRelFreqOfError() * probabilityAfterError;

            if ( (null != DEBUG) && ((probabilityAfterPayoff < -0.1) || (probabilityAfterPayoff > 1.1) || Double.isNaN(probabilityAfterPayoff) || (probabilityAfterError < -0.1) || (probabilityAfterError > 1.1) || Double.isNaN(probabilityAfterError)) ) {
                DEBUG.log(Level.INFO, "probabilityAfterPayoff: "+ probabilityAfterPayoff + ", probabilityAfterError: " + probabilityAfterError);
            }
        }

        if ( (null != DEBUG) && (0 >= this.size()) ) DEBUG.log(Level.INFO, "size(): " + this.size());

        // Turns the sums into means over all values; with no values each sum is 0 and 0.0/0 gives
        // NaN.
        minimalProbability /= this.size();
        presumedProbability /= this.size();
        tiebreakingProbability /= this.size();

        if ( (null != DEBUG) && ((minimalProbability < -0.1) || (minimalProbability > 1.1) || Double.isNaN(minimalProbability) || (presumedProbability < -0.1) || (presumedProbability > 1.1) || Double.isNaN(presumedProbability)) ) {
            DEBUG.log(Level.INFO, "minimalProbability: "+ minimalProbability + ", presumedProbability: " + presumedProbability);
        }
    }

    /* Calculate Probabilities only for top N EamKnowledge values. */
    public void calculateProbabilities(BummerlState bummerlState, BummerlStateStatisticList bummerlStateStatisticList, boolean isMax, int upTo) {
        List<EamKnowledgeValue> extEamVals = this.getEamKnowledgeValues();
        // Caps upTo at the list size: 12 values and upTo 20 average over 12, while upTo 5 averages
        // over the first 5.
        upTo = Math.min(upTo, extEamVals.size());

        minimalProbability = 0;
        presumedProbability = 0;
        tiebreakingProbability = 0;

        for (int i = 0; i < upTo; i++) {
            EamKnowledgeValue eamKnowledgeValue = extEamVals.get(i);
            BummerlState bummerlStateAfterPayoff = BummerlState.derivedByPayoff(eamKnowledgeValue.getPayoff(), bummerlState);
            BummerlState bummerlStateAfterError = BummerlState.derivedByPayoff(eamKnowledgeValue.getPayoff() + eamKnowledgeValue.getMinGainOnError(), bummerlState);

            double probabilityAfterPayoff;
            double probabilityAfterError;

            if (isMax) {
                probabilityAfterPayoff = bummerlStateStatisticList.probability(bummerlStateAfterPayoff, BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
                probabilityAfterError = bummerlStateStatisticList.probability(bummerlStateAfterError, BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
            }
            else {
                probabilityAfterPayoff = 1 - bummerlStateStatisticList.probability(BummerlState.swappedState(bummerlStateAfterPayoff), BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
                probabilityAfterError = 1 - bummerlStateStatisticList.probability(BummerlState.swappedState(bummerlStateAfterError), BummerlStateStatisticList.ProbabilityCalculation.MEASURED);
            }

            minimalProbability += probabilityAfterPayoff;
            presumedProbability += (eamKnowledgeValue.getKnowledge() * probabilityAfterPayoff + (1 - eamKnowledgeValue.getKnowledge()) * ((1 - eamKnowledgeValue.getRelFreqOfError()) * probabilityAfterPayoff + eamKnowledgeValue.getRelFreqOfError() * probabilityAfterError));
            tiebreakingProbability += (1 - eamKnowledgeValue.getRelFreqOfError()) * probabilityAfterPayoff + eamKnowledgeValue.getRelFreqOfError() * probabilityAfterError;

            if ( (null != DEBUG) && ((probabilityAfterPayoff < -0.1) || (probabilityAfterPayoff > 1.1) || Double.isNaN(probabilityAfterPayoff) || (probabilityAfterError < -0.1) || (probabilityAfterError > 1.1) || Double.isNaN(probabilityAfterError)) ) {
                DEBUG.log(Level.INFO, "probabilityAfterPayoff: "+ probabilityAfterPayoff + ", probabilityAfterError: " + probabilityAfterError);
            }
        }

        if ( (null != DEBUG) && (0 >= upTo) ) DEBUG.log(Level.INFO, "upTo: " + upTo);

        // Divides by the capped count, not the list size; upTo 0 leaves 0.0/0, so every score
        // becomes NaN.
        minimalProbability /= upTo;
        presumedProbability /= upTo;
        tiebreakingProbability /= upTo;

        if ( (null != DEBUG) && ((minimalProbability < -0.1) || (minimalProbability > 1.1) || Double.isNaN(minimalProbability) || (presumedProbability < -0.1) || (presumedProbability > 1.1) || Double.isNaN(presumedProbability)) ) {
            DEBUG.log(Level.INFO, "minimalProbability: "+ minimalProbability + ", presumedProbability: " + presumedProbability);
        }
    }

    // Orders by presumed score, then by minimal score, ascending, so a sort puts the best-scored
    // action last. The result's magnitude tells which key decided: ±2 for presumed, ±1 for
    // minimal.
    public static class PresumedValueBummerlStateComparator implements Comparator<EamK4BVector<PlayersAction>> {
        @Override
        public int compare(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            int retval;
            // Example: presumed 0.53 versus 0.52 gives +2 at once. A presumed gap of 5e-8 gives 0,
            // and the minimal scores decide.
            retval =  comparePresumedProbability(eamK4BVector1, eamK4BVector2);
            if ( 0 != retval ) return retval;
            retval = compareMinimalProbability(eamK4BVector1, eamK4BVector2);
            return retval;
        }

        /**
         * Applies the same tolerance to two plain doubles and returns ±1 or 0; compare does not
         * call it.
         */
        public int compareByValue(double probability1, double probability2) {
            double diff = probability1 - probability2;
            if ( diff > INDIFFERENCE_THRESHOLD ) return +1;
            if ( diff < (-INDIFFERENCE_THRESHOLD) ) return -1;
            return 0;
        }

        public int comparePresumedProbability(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            // A NaN on either side makes diff NaN, both tests fail, and 0 is returned, so unscored
            // vectors tie here.
            double diff = eamK4BVector1.presumedProbability - eamK4BVector2.presumedProbability;
            if ( diff > INDIFFERENCE_THRESHOLD ) return +2;
            if ( diff < (-INDIFFERENCE_THRESHOLD) ) return -2;
            return 0;
        }

        public int compareMinimalProbability(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            double diff = eamK4BVector1.minimalProbability - eamK4BVector2.minimalProbability;
            if ( diff > INDIFFERENCE_THRESHOLD ) return +1;
            if ( diff < (-INDIFFERENCE_THRESHOLD) ) return -1;
            return 0;
        }
    }

    // Three keys in turn: presumed (±3), then minimal (±2), then tiebreaking (±1), each within the
    // tolerance. Ties at one level fall through to the next, and 0 means all three tie.
    public static class PresumedValueTiebreakingComparator implements Comparator<EamK4BVector<PlayersAction>> {
        @Override
        public int compare(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            int retval = comparePresumedValue(eamK4BVector1, eamK4BVector2);
            if (retval != 0) return retval;
            retval = compareAverageValue(eamK4BVector1, eamK4BVector2);
            if (retval != 0) return retval;
            retval = compareTiebreakingValue(eamK4BVector1, eamK4BVector2);
            return retval;
        }

        public int comparePresumedValue(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            double diff = eamK4BVector1.presumedProbability - eamK4BVector2.presumedProbability;
            if ( diff > INDIFFERENCE_THRESHOLD ) return +3;
            if ( diff < (-INDIFFERENCE_THRESHOLD) ) return -3;
            return 0;
        }

        /**
         * Compares minimalProbability, which is the mean after-payoff probability computed in
         * calculateProbabilities.
         */
        public int compareAverageValue(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            double diff = eamK4BVector1.minimalProbability - eamK4BVector2.minimalProbability;
            if ( diff > INDIFFERENCE_THRESHOLD ) return +2;
            if ( diff < (-INDIFFERENCE_THRESHOLD) ) return -2;
            return 0;
        }

        public int compareTiebreakingValue(EamK4BVector<PlayersAction> eamK4BVector1, EamK4BVector<PlayersAction> eamK4BVector2) {
            double diff = eamK4BVector1.tiebreakingProbability - eamK4BVector2.tiebreakingProbability;
            if ( diff > INDIFFERENCE_THRESHOLD ) return +1;
            if ( diff < (-INDIFFERENCE_THRESHOLD) ) return -1;
            return 0;
        }
    }

    @Override
    public String toString(int nrOfDisplayed, DecimalFormat decimalFormat) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("(" + id.toString() + ", ");
        stringBuilder.append(decimalFormat.format(presumedProbability) + ", ");
        stringBuilder.append(decimalFormat.format(minimalProbability) + ", ");
        stringBuilder.append(decimalFormat.format(this.knowledgeAverage()) + ", ");

        stringBuilder.append("[");

        List<EamKnowledgeValue> eamKnowledgeValueList = this.getEamKnowledgeValues();
        for (Iterator<EamKnowledgeValue> iterator = eamKnowledgeValueList.subList(0, Math.min(nrOfDisplayed, eamKnowledgeValueList.size())).iterator(); iterator.hasNext(); ) {
            EamKnowledgeValue eamKnowledgeValue = iterator.next();

            stringBuilder.append(eamKnowledgeValue.toString(decimalFormat));

            if (iterator.hasNext()) stringBuilder.append(", ");
        }
        
        // ", .." marks that values were cut off: with 12 values and nrOfDisplayed 3, three are
        // shown and then ", ..".
        if ( nrOfDisplayed < eamKnowledgeValueList.size() ) stringBuilder.append(", ..");

        stringBuilder.append("])");

        return stringBuilder.toString();
    }

    @Override
    public String toString(DecimalFormat decimalFormat) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("(" + id.toString() + ", ");
        stringBuilder.append(decimalFormat.format(presumedProbability) + ", ");
        stringBuilder.append(decimalFormat.format(minimalProbability) + ", ");
        // The short form shows only the three scores in the order presumed, minimal, tiebreaking,
        // without the values.
        stringBuilder.append(decimalFormat.format(tiebreakingProbability) + ")");

        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Starts from the superclass hash and folds in each score with the usual 31-multiplier and
        // 64-to-32-bit fold of its bits.
        result = super.hashCode();
        // NaN scores are skipped, so a vector that was never scored hashes the same as its
        // superclass part. Calculating the scores changes the hash, which matters if the vector
        // already sits in a hash-based collection.
        if (!Double.isNaN(presumedProbability)) {
            temp = Double.doubleToLongBits(presumedProbability);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
        }
        if (!Double.isNaN(minimalProbability)) {
            temp = Double.doubleToLongBits(minimalProbability);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
        }
        if (!Double.isNaN(tiebreakingProbability)) {
            temp = Double.doubleToLongBits(tiebreakingProbability);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
        }

        return result;
    }

    @Override
    public String toString() {
        // Prints the raw doubles without formatting, so unscored vectors show "NaN" for all three
        // scores.
        return "(" + id.toString() + ", " + presumedProbability + ", " + minimalProbability + ", " + tiebreakingProbability + ", " + this.getEamKnowledgeValues() + ")";
    }
}
