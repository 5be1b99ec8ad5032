/*
 * Holds the shared Random, seeded with 1234 so runs repeat unless reseeded.
 */
package oblevo.math.sims;

import java.util.Random;

public class Conf{

	public static Random rnd = new Random(1234);

	public static void setRandomSeed(int seed){
		rnd = new Random(seed);
	}

	public static void setRandomSeed(){
		rnd = new Random();
	}

}
