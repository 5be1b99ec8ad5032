package oblevo.math.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates different kinds of noise. At the moment this includes white and
 * red noise, where these are named after similarity to colours of the visible
 * spectrum.
 */
public class NoiseGenerator
{
	private Random rnd = new Random();
	
	/** 
	 * Generates white noise. The White noise returned consists of Integer
	 * values in [@param lower, @param upper] with no connection between two
	 * succeeding samples.
	 */
	public List<Integer> whiteNoise(int samples, int lower, int upper)
	{
		List<Integer> retval = new ArrayList<Integer>();
		for (int i = 0; i < samples; i++) {
			// Both bounds are included; upper must not be below lower, or nextInt throws. Example:
			// lower 2, upper 5 gives nextInt(4) + 2, so 2 to 5.
			Integer val = rnd.nextInt(upper - lower + 1) + lower;
			retval.add(val);
		}
		return retval;
	}
	
	/**
	 * Generates red noise: a random walk starting at initVal, where each
	 * sample moves up or down by a uniformly chosen step in
	 * [-@param maxStep, maxStep].
	 */
	public List<Integer> redNoise(int initVal, int samples, int maxStep)
	{
		List<Integer> retval = new ArrayList<Integer>();
		int val = initVal;
		for (int i = 0; i < samples; i++) {
			// The first step is applied before the first add, so initVal itself is never in the
			// list. Example: maxStep 2 gives steps -2 to 2.
			retval.add(val += rnd.nextInt(2*maxStep+1) - maxStep);
		}
		return retval;
	}
	
	/**
	 * Prints @param samples values of white noise on stdout, one decimal
	 * value per line, generated in chunks of 100.
	 */
	public void whiteNoiseToStdout(int samples, int lower, int upper)
	{
		int samplesDone = 0;
		while (samplesDone < samples) {
			List<Integer> values = whiteNoise(Math.min(100, 
						samples-samplesDone), lower, upper);
			for (Integer value : values) {
				System.out.println(value);
			}
			// Adding 100 after a short last chunk overshoots samples and ends the loop.
			samplesDone += 100;
		}
	}
	
	/**
	 * Prints @param samples values of red noise on stdout, one decimal
	 * value per line, generated in chunks of 100 that continue from the
	 * last value; @param upper is the maximum step.
	 */
	public void redNoiseToStdout(int initVal, int samples, int upper)
	{
		int samplesDone = 0;
		int lastVal = initVal;
		while (samplesDone < samples) {
			List<Integer> values = redNoise(lastVal, Math.min(100, 
						samples-samplesDone), upper);
			for (Integer value : values) {
				System.out.println(value);
			}
			// The list is never empty, because the loop only runs while samples remain; carrying
			// its last value on makes each chunk continue the walk.
			lastVal = values.get(values.size()-1);
			samplesDone += 100;
		}
	}
}
