/*
 * Carries a situation and the client's AiOptions in one serialized object; the server reads
 * options directly from that map, and optionSet tells unset keys apart from set ones.
 */
package oblevo.schnapsen.net.rating;

import java.io.Serializable;

import oblevo.schnapsen.SituationExtended;

public class RatingRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private SituationExtended sit;
	private AiOptions opts;

	public RatingRequest(SituationExtended sit, AiOptions opts) {
		this.sit = sit;
		this.opts = opts;
	}

	public SituationExtended getSit() {
		return sit;
	}

	public Number getOption(String key) {
		return opts.hashMap.get(key);
	}
	
	public boolean optionSet(String key){
		return opts.hashMap.containsKey(key);
	}
}
