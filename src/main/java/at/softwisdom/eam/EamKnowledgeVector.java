package at.softwisdom.eam;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The EamKnowledgeValues of one id (e.g. a players action), one for each world rated.
 *
 * The knowledge based presumed value (KBPSV) of a value is its payoff where the situation was
 * known, and its fake expected value payoff + relFreqOfError * minGainOnError where it was not:
 * knowledge * payoff + (1 - knowledge) * ((1 - relFreqOfError) * payoff + relFreqOfError *
 * (payoff + minGainOnError)). The vector's KBPSV is its average over all values.
 * EamK4BVector does the same with Bummerl win probabilities in place of payoffs.
 */
@SuppressWarnings("rawtypes")
public class EamKnowledgeVector<T> {

	/**
	 * Orders ascending by the knowledge based presumed value (result +-2), then by the payoff
	 * average (result +-1). Differences up to INDIFFERENCE_THRESHOLD count as equal.
	 */
	public static final KnowledgeBasedPresumedValueComparator KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR = new KnowledgeBasedPresumedValueComparator();

	public static final double INDIFFERENCE_THRESHOLD = 0.0000001;

	protected final T id;

	/** The list given to or made by the constructor itself; getEamKnowledgeValues hands it out. */
	private final List<EamKnowledgeValue> eamKnowledgeValues;

	public EamKnowledgeVector(T id) {
		this(id, new ArrayList<EamKnowledgeValue>());
	}

	public EamKnowledgeVector(T id, ArrayList<EamKnowledgeValue> eamKnowledgeValues) {
		this.id = id;
		this.eamKnowledgeValues = eamKnowledgeValues;
	}

	public T getId() {
		return id;
	}

	public void add(EamKnowledgeValue eamKnowledgeValue) {
		eamKnowledgeValues.add(eamKnowledgeValue);
	}

	public int size() {
		return eamKnowledgeValues.size();
	}

	/**
	 * The live list, an ArrayList: changes to it change this vector.
	 */
	public List<EamKnowledgeValue> getEamKnowledgeValues() {
		return eamKnowledgeValues;
	}

	/** NaN for an empty vector, which then compares as equal to any other. */
	public double knowledgeAverage() {
		double sum = 0;
		for (EamKnowledgeValue eamKnowledgeValue : eamKnowledgeValues) {
			sum += eamKnowledgeValue.getKnowledge();
		}
		return sum / size();
	}

	private double payoffAverage() {
		double sum = 0;
		for (EamKnowledgeValue eamKnowledgeValue : eamKnowledgeValues) {
			sum += eamKnowledgeValue.getPayoff();
		}
		return sum / size();
	}

	private double knowledgeBasedPresumedValue() {
		double sum = 0;
		for (EamKnowledgeValue v : eamKnowledgeValues) {
			sum += v.getKnowledge() * v.getPayoff() + (1 - v.getKnowledge()) * ((1 - v.getRelFreqOfError()) * v.getPayoff() + v.getRelFreqOfError() * (v.getPayoff() + v.getMinGainOnError()));
		}
		return sum / size();
	}

	/**
	 * (id, KBPSV, payoff average, knowledge average, [the first nrOfDisplayed values, ..])
	 */
	public String toString(int nrOfDisplayed, DecimalFormat decimalFormat) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(" + id + ", " + decimalFormat.format(knowledgeBasedPresumedValue()) + ", " + decimalFormat.format(payoffAverage()) + ", " + decimalFormat.format(knowledgeAverage()) + ", [");
		for (Iterator<EamKnowledgeValue> iterator = eamKnowledgeValues.subList(0, Math.min(nrOfDisplayed, size())).iterator(); iterator.hasNext(); ) {
			stringBuilder.append(iterator.next().toString(decimalFormat));
			if (iterator.hasNext()) stringBuilder.append(", ");
		}
		if (nrOfDisplayed < size()) stringBuilder.append(", ..");
		stringBuilder.append("])");
		return stringBuilder.toString();
	}

	/**
	 * (id, KBPSV, payoff average, knowledge average)
	 */
	public String toString(DecimalFormat decimalFormat) {
		return "(" + id + ", " + decimalFormat.format(knowledgeBasedPresumedValue()) + ", " + decimalFormat.format(payoffAverage()) + ", " + decimalFormat.format(knowledgeAverage()) + ")";
	}

	@Override
	public String toString() {
		return "(" + id + ", " + eamKnowledgeValues + ")";
	}

	/**
	 * The magnitude shows which key decided (2 for the KBPSV, 1 for the payoff average), but
	 * Comparator callers use only the sign.
	 */
	public static class KnowledgeBasedPresumedValueComparator implements Comparator<EamKnowledgeVector> {
		@Override
		public int compare(EamKnowledgeVector eamKnowledgeVector1, EamKnowledgeVector eamKnowledgeVector2) {
			int retval = compareKnowledgeBasedPresumedValue(eamKnowledgeVector1, eamKnowledgeVector2);
			if (retval != 0) return retval;
			return comparePayoffAverage(eamKnowledgeVector1, eamKnowledgeVector2);
		}

		public int compareKnowledgeBasedPresumedValue(EamKnowledgeVector eamKnowledgeVector1, EamKnowledgeVector eamKnowledgeVector2) {
			double diff = eamKnowledgeVector1.knowledgeBasedPresumedValue() - eamKnowledgeVector2.knowledgeBasedPresumedValue();
			if (diff > INDIFFERENCE_THRESHOLD) return +2;
			if (diff < -INDIFFERENCE_THRESHOLD) return -2;
			return 0;
		}

		public int comparePayoffAverage(EamKnowledgeVector eamKnowledgeVector1, EamKnowledgeVector eamKnowledgeVector2) {
			double diff = eamKnowledgeVector1.payoffAverage() - eamKnowledgeVector2.payoffAverage();
			if (diff > INDIFFERENCE_THRESHOLD) return +1;
			if (diff < -INDIFFERENCE_THRESHOLD) return -1;
			return 0;
		}

		@Override
		public String toString() {
			return "KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR";
		}
	}
}
