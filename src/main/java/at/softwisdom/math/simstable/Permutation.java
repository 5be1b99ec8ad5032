package at.softwisdom.math.simstable;

/**
 * A permutation as handed out by the cycles; p[i] is the image of i.
 */
public class Permutation extends oblevo.math.sims.Permutation {

	private static final long serialVersionUID = 1L;

	public Permutation(int[] p){
		super(p);
	}
}
