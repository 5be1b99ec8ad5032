package oblevo.schnapsen.rating.eama;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.rating.Product;

/**
 * One leaf state of one world of the EAMA tree. Once rated, put() stores the rating as payoff in
 * the leaf's vector under the world's index.
 */
public class EamaProduct extends Product {

	private final SparseSingleValueVector singleValueVector;
	private final int world;

	public EamaProduct(FiSchnapsen s, SparseSingleValueVector singleValueVector, int world, long id) {
		this.s = s;
		this.singleValueVector = singleValueVector;
		this.world = world;
		this.id = id;
	}

	public void put() {
		singleValueVector.put(world, (byte) rating);
	}

	@Override
	public String toString() {
		return world + ": " + rating;
	}
}
