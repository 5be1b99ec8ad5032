package at.softwisdom.eam;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oblevo.schnapsen.rating.eama.EamaConf;
import oblevo.schnapsen.rating.eama.EamaValue;

/**
 * The EamValues of one id (e.g. a players action), one for each world rated, and their averages.
 *
 * The fake expected value of an EamValue is payoff + relFreqOfError * minGainOnError: what the
 * maximizing player gets if the opponent errs as often as the frequency says and then gives away
 * no more than the minimal gain. It is "fake" because the frequency is a share of moves, not a
 * probability, and the gain a lower bound.
 *
 * The comparators order ascending and read the averages stored by calculateAllAverages, which
 * must run after the last add and before sorting.
 */
@SuppressWarnings("rawtypes")
public class EamVector<T> {

	/** Lexicographic: payoff average, then fake expected value average, then error frequency and gain. */
	public static final Comparator<EamVector> LEXICOGRAPHIC_FAKE_EXP_VAL_COMPARATOR = new NamedComparator("LEXICOGRAPHIC_FAKE_EXP_VAL_COMPARATOR") {
		@Override
		public int compare(EamVector eamVector1, EamVector eamVector2) {
			return eamVector1.fakeExpValEamaAverage.compareTo(eamVector2.fakeExpValEamaAverage);
		}
	};

	/** The payoff average alone, as a plain alpha-beta player would rate. */
	public static final Comparator<EamVector> AVERAGE_ONLY_COMPARATOR = new NamedComparator("AVERAGE_ONLY_COMPARATOR") {
		@Override
		public int compare(EamVector eamVector1, EamVector eamVector2) {
			return compareDiff(eamVector1.eamaAverage.getAverage() - eamVector2.eamaAverage.getAverage(), 1);
		}
	};

	/** EamaValue order of the averages: payoff, then error frequency, then gain. */
	public static final Comparator<EamVector> SIMPLE_EAMA_AVERAGE_COMPARATOR = new NamedComparator("SIMPLE_EAMA_AVERAGE_COMPARATOR") {
		@Override
		public int compare(EamVector eamVector1, EamVector eamVector2) {
			return eamVector1.eamaAverage.compareTo(eamVector2.eamaAverage);
		}
	};

	/**
	 * lambda * fake expected value average + mu * payoff average, ties broken lexicographically.
	 * One shared object: setLambdaMu changes it for every player holding it.
	 */
	public static final WeightedFakeExpValEamaAverageComparator WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR = new WeightedFakeExpValEamaAverageComparator();

	private final T id;

	private final List<EamValue> eamValues = new ArrayList<EamValue>();

	/** Set by calculateAllAverages, null before. */
	private EamaValue eamaAverage;

	private FakeExpValEamaAverage fakeExpValEamaAverage;

	public EamVector(T id) {
		this.id = id;
	}

	public T getId() {
		return id;
	}

	public void add(EamValue eamValue) {
		eamValues.add(eamValue);
	}

	public int size() {
		return eamValues.size();
	}

	/**
	 * Averages payoff, error frequency, gain and fake expected value over all values. An empty
	 * vector gets NaN averages, which compare as equal to anything.
	 */
	public void calculateAllAverages() {
		double payoffs = 0, freqs = 0, gains = 0, fakeExpVals = 0;
		for (EamValue eamValue : eamValues) {
			payoffs += eamValue.getPayoff();
			freqs += eamValue.getRelFreqOfError();
			gains += eamValue.getMinGainOnError();
			fakeExpVals += eamValue.getPayoff() + eamValue.getRelFreqOfError() * eamValue.getMinGainOnError();
		}
		int n = size();
		eamaAverage = new EamaValue(payoffs / n, freqs / n, gains / n);
		fakeExpValEamaAverage = new FakeExpValEamaAverage(eamaAverage, fakeExpVals / n);
	}

	public FakeExpValEamaAverage getFakeExpValEamaAverage() {
		return fakeExpValEamaAverage;
	}

	/** "id,fake expected value average" */
	public String actionAndFakeExpValString(DecimalFormat decimalFormat) {
		return id + "," + decimalFormat.format(fakeExpValEamaAverage.fakeExpVal);
	}

	/**
	 * (id, averages, [the first nrOfDisplayed values, ..])
	 */
	public String toString(int nrOfDisplayed) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(" + id + ", " + fakeExpValEamaAverage + ", [");
		for (Iterator<EamValue> iterator = eamValues.subList(0, Math.min(nrOfDisplayed, size())).iterator(); iterator.hasNext(); ) {
			stringBuilder.append(iterator.next());
			if (iterator.hasNext()) stringBuilder.append("; ");
		}
		if (nrOfDisplayed < size()) stringBuilder.append("; ..");
		stringBuilder.append("])");
		return stringBuilder.toString();
	}

	/** (id, averages) */
	@Override
	public String toString() {
		return "(" + id + ", " + fakeExpValEamaAverage + ")";
	}

	/** +-magnitude for a difference beyond EamaValue.INDIFFERENCE_TRESHOLD, else 0. */
	private static int compareDiff(double diff, int magnitude) {
		if (diff > EamaValue.INDIFFERENCE_TRESHOLD) return magnitude;
		if (diff < -EamaValue.INDIFFERENCE_TRESHOLD) return -magnitude;
		return 0;
	}

	/**
	 * The averages of an EamVector, ordered by payoff average, then fake expected value average,
	 * then the EamaValue order of error frequency and gain. compareTo tells which key decided:
	 * +-3 the payoff average, +-2 the fake expected value, +-1 frequency or gain.
	 */
	public static final class FakeExpValEamaAverage implements Comparable<FakeExpValEamaAverage> {
		private final EamaValue eamaAverage;
		private final double fakeExpVal;

		private FakeExpValEamaAverage(EamaValue eamaAverage, double fakeExpVal) {
			this.eamaAverage = eamaAverage;
			this.fakeExpVal = fakeExpVal;
		}

		@Override
		public int compareTo(FakeExpValEamaAverage o) {
			int ret = compareDiff(eamaAverage.getAverage() - o.eamaAverage.getAverage(), 3);
			if (ret != 0) return ret;
			ret = compareDiff(fakeExpVal - o.fakeExpVal, 2);
			if (ret != 0) return ret;
			return eamaAverage.compareTo(o.eamaAverage);
		}

		/** "payoff average,fake expected value average,frequency average,gain average" */
		@Override
		public String toString() {
			return EamaConf.avgFormat.format(eamaAverage.getAverage()) + "," + EamaConf.avgFormat.format(fakeExpVal) + "," + EamaConf.freqFormat.format(eamaAverage.getRelativeFrequencyOfMinimum()) + "," + EamaConf.gainFormat.format(eamaAverage.getMinGainOnError());
		}
	}

	public static final class WeightedFakeExpValEamaAverageComparator extends NamedComparator {
		private volatile double lambda = 0.5;
		private volatile double mu = 0.5;

		private WeightedFakeExpValEamaAverageComparator() {
			super("WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR");
		}

		/**
		 * @param lambda weight of the fake expected value average
		 * @param mu weight of the payoff average
		 */
		public void setLambdaMu(double lambda, double mu) {
			this.lambda = lambda;
			this.mu = mu;
		}

		@Override
		public int compare(EamVector eamVector1, EamVector eamVector2) {
			int ret = compareDiff(weighted(eamVector1) - weighted(eamVector2), 1);
			if (ret != 0) return ret;
			return eamVector1.fakeExpValEamaAverage.compareTo(eamVector2.fakeExpValEamaAverage);
		}

		private double weighted(EamVector eamVector) {
			return lambda * eamVector.fakeExpValEamaAverage.fakeExpVal + mu * eamVector.eamaAverage.getAverage();
		}

		@Override
		public String toString() {
			return super.toString() + "(" + lambda + ", " + mu + ")";
		}
	}

	/** A comparator whose toString, shown in the players' self descriptions, is its name. */
	private abstract static class NamedComparator implements Comparator<EamVector> {
		private final String name;

		NamedComparator(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
