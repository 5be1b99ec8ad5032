package oblevo.math.misc;

import java.util.Random;

/**
 * Prints a random number in [0, sides), sides given as first argument
 * (default 6).
 */
public class PerfectDie
{
	public PerfectDie()
	{
	}
	
	public static void main(String[] args)
	{
		Random r = new Random();
		int s = 6;
		if (args.length > 0) {
			try {
				s = Integer.parseInt(args[0]);
			}
			catch (NumberFormatException ex) {
				System.err.println(ex);
				System.err.println("Usage: PerfectDie sidesOfDie");
				System.exit(1);
			}
		}
		// nextInt needs a positive bound, so s < 1 is rejected here; the result lies in [0, s).
		if (s < 1) {
			System.err.println("Number of sides must be > 0");
			System.exit(1);
		}
		System.out.println(r.nextInt(s));
	}
}
