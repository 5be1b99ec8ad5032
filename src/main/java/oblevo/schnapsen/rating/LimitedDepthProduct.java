package oblevo.schnapsen.rating;

import oblevo.schnapsen.FiSchnapsen;

/**
 * One leaf state of one world of the limited depth tree. Once rated, put() stores the rating in
 * the leaf's payoff map under the world's index.
 */
public class LimitedDepthProduct extends Product {

	private final PayoffDoubleMap pdm;
	private final int world;

	public LimitedDepthProduct(FiSchnapsen s, PayoffDoubleMap pdm, int world, long id) {
		this.s = s;
		this.pdm = pdm;
		this.world = world;
		this.id = id;
	}

	public void put() {
		pdm.put(world, (double) rating);
	}

	@Override
	public String toString() {
		return world + ": " + rating;
	}
}
