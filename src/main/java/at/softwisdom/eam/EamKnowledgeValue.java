package at.softwisdom.eam;

import java.text.DecimalFormat;

/**
 * An EamValue together with the knowledge the rating player has of the situation it was found
 * in: 1 means the position was fully known (the opponent's cards too), 0 means nothing was known.
 * The less is known, the more the opponent's errors count (see EamKnowledgeVector).
 */
public class EamKnowledgeValue extends EamValue {

	private final double knowledge;

	private EamKnowledgeValue(int payoff, double relFreqOfError, int minGainOnError, double knowledge) {
		super(payoff, relFreqOfError, minGainOnError);
		this.knowledge = knowledge;
	}

	public static EamKnowledgeValue fromEamValueAndKnowledge(EamValue eamValue, double knowledge) {
		return new EamKnowledgeValue(eamValue.getPayoff(), eamValue.getRelFreqOfError(), eamValue.getMinGainOnError(), knowledge);
	}

	/**
	 * Factory method, which checks the frequency and gain like EamValue.fromValues.
	 */
	public static EamKnowledgeValue fromValues(int payoff, double relFreqOfError, int minGainOnError, double knowledge) {
		checkValues(relFreqOfError, minGainOnError);
		return new EamKnowledgeValue(payoff, relFreqOfError, minGainOnError, knowledge);
	}

	/**
	 * Reads "payoff,relFreqOfError,minGainOnError,knowledge" as written by toHumanReadableString,
	 * or "payoff,relFreqOfError,minGainOnError", which takes defaultKnowledge.
	 */
	public static EamKnowledgeValue fromHumanReadableString(String s, double defaultKnowledge) {
		String[] parts = s.trim().split(",");
		double knowledge = parts.length > 3 ? Double.parseDouble(parts[3]) : defaultKnowledge;
		return fromValues(Integer.parseInt(parts[0]), Double.parseDouble(parts[1]), Integer.parseInt(parts[2]), knowledge);
	}

	public double getKnowledge() {
		return knowledge;
	}

	/**
	 * "payoff,relFreqOfError,minGainOnError,knowledge", with the doubles written in full, so
	 * fromHumanReadableString reads back the same value. It holds none of the separators ";", ":"
	 * and "|" of the lists around it.
	 */
	public String toHumanReadableString() {
		return getPayoff() + "," + getRelFreqOfError() + "," + getMinGainOnError() + "," + knowledge;
	}

	public String toString(DecimalFormat decimalFormat) {
		return "(" + getPayoff() + ", " + decimalFormat.format(getRelFreqOfError()) + ", " + getMinGainOnError() + ", " + decimalFormat.format(knowledge) + ")";
	}

	@Override
	public String toString() {
		return super.toString() + "," + knowledge;
	}
}
