package oblevo.schnapsen.util;

/**
 * Holds one value, or null while nothing is put.
 */
public class Box<T> {

	private T value;

	public void put(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}
}
