package oblevo.math.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Generates data ready to be plotted by gnuplot. Reads lines "k n" and
 * writes k/n and the two bounds of the two-sided 0.98 Agresti-Coull
 * interval, all in percent.
 */
public class GnuplotReadyAgrestiCoull98
{
	public GnuplotReadyAgrestiCoull98()
	{
	}

	/**
	 * Main method.
	 */
	public static void main(String[] args) throws IOException
	{
		gnuplotReadyAgrestiCoull98();
	}

	/**
	 * Reads the data from stdin. 
	 */
	public static void gnuplotReadyAgrestiCoull98() throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			// Exactly one space must separate k and n; a double space or a missing field throws.
			String[] part = line.split(" ");
			int k = Integer.parseInt(part[0]);
			int n = Integer.parseInt(part[1]);
			double[] ac98 = Stat.agrestiCoullCI(k, n, Stat.Type.TWO_SIDED_0_98);
			// With n = 0 the double division gives Infinity or NaN rather than an exception.
			System.out.println(""+((double)k / (double)n * 100.0)+" "+
								(ac98[0]*100)+" "+(ac98[1]*100));
		}
	}
}
