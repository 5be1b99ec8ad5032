package oblevo.schnapsen;

/**
 * something that carries a weight and can be compared by it
 */
public interface Weight extends Comparable <Weight> {
	public double getWeight();
}
