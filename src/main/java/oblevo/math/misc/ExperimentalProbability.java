/*
 * Simulates sequences of trials and tallies in runs how often each length of consecutive successes
 * occurs. The tally accumulates across calls for the life of the object, and toString prints it as
 * a map from length to count.
 */
package oblevo.math.misc;

import java.util.HashMap;
import java.util.Random;

public class ExperimentalProbability
{
	private Random rnd = new Random();
	private HashMap<Integer, Integer> runs = new HashMap<Integer, Integer>();
	
	public ExperimentalProbability()
	{
	}

	private void addRun(int length)
	{
		if (runs.containsKey(length)) {
			runs.put(length, runs.get(length) + 1);
		}
		else {
			runs.put(length, 1);
		}
	}
	
	public void runCoinFlip(int runLength)
	{
		boolean wasHeads = false;
		int length = 0;
		boolean heads = false;
		for (int i = 0; i < runLength; i++) {
			wasHeads = heads;
			heads = rnd.nextBoolean();
			if (heads) {
				if (wasHeads) {
					length++;
				}
				else {
					length = 1;
				}
			}
			else {
				// A run is counted only when a failure ends it, so a run still going at the last
				// trial is not recorded; e.g. heads, heads, tails adds one run of length 2.
				if (length > 0) {
					addRun(length);
					length = 0;
				}
			}
		}
	}
	
	public void runSchnapsenFlip(int runLength)
	{
		boolean wasHeads = false;
		int length = 0;
		boolean heads = false;
		for (int i = 0; i < runLength; i++) {
			wasHeads = heads;
			heads = schnapsenHeads();
			if (heads) {
				if (wasHeads) {
					length++;
				}
				else {
					length = 1;
				}
			}
			else {
				if (length > 0) {
					addRun(length);
					length = 0;
				}
			}
		}
	}
	
	public boolean schnapsenHeads()
	{
		// 0,1,2 = I win 1-3 points, 3,4,5 = other player wins 1-3 points
		int myPoints = 0;
		int herPoints = 0;
		while (myPoints < 7 && herPoints < 7) {
			int game = rnd.nextInt(6); 
			if (game >= 3) {
				// her game
				herPoints += game - 2;
			}
			else {
				// my game
				myPoints += game + 1;
			}
		}
		// Only one side can have reached 7, since the loop stops as soon as either does.
		if (myPoints >= 7) {
			// my game
			return true;
		}
		else {
			// her game
			return false;
		}
	}
	
	public String toString()
	{
		return runs.toString();
	}
}
