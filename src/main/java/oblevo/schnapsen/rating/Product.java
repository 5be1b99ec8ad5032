/*
 * Abstract holder for a game state, a numeric id, a timing value and an integer rating; subclasses
 * supply toString.
 */
package oblevo.schnapsen.rating;

import oblevo.schnapsen.FiSchnapsen;

public abstract class Product {

	protected FiSchnapsen s;
	protected long id;
	protected long timing;
	protected int rating;
	
	public long getID() {
		return id;
	}
	
	public FiSchnapsen getFiSchnapsen() {
		return s;
	}
	
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public int getRating() {
		return rating;
	}
	
	public void setTiming(long timing) {
		this.timing = timing;
	}
	
	public long getTiming() {
		return timing;
	}
	
	/**
	 * Compares ids only and, taking a Product, overloads rather than overrides Object.equals.
	 */
	public boolean equals(Product p) {
		if (id == p.id) {
			return true;
		}
		return false;
	}
	
	@Override
	public abstract String toString();
}
