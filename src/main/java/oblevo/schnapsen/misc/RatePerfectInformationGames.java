/*
 * Benchmarks two ways of rating stored perfect-information games. readGames deserializes n
 * FiSchnapsen objects from games/ng0 onward into the games array. rateGames then times each game
 * with rate() and with the error-allowing alpha-beta hybrid on an EamNodeFiSchnapsen, printing
 * per-game and summed CPU milliseconds. readGames must run before rateGames, with n no larger than
 * the array size.
 */
package oblevo.schnapsen.misc;

import at.softwisdom.eam.EamValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.DecimalFormat;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.rating.pieamc.EamNodeFiSchnapsen;

public class RatePerfectInformationGames {
	
	public FiSchnapsen[] games;
	
	
	public RatePerfectInformationGames(int n) {
		games=new FiSchnapsen[n];
	}



	public static void main(String[] args) {
		int n = 50;
		try {
			// A missing or non-numeric argument leaves the default of 50, and values below 1 are
			// also reset to 50.
			n = Integer.parseInt(args[0]);
		} catch (Exception e) {
		} 
		if (n < 1) n = 50;

		RatePerfectInformationGames rpig= new RatePerfectInformationGames(n);
		rpig.readGames(n);
		rpig.rateGames(n);
	}
	
	public void rateGames(int n) {
		ThreadMXBean tb = ManagementFactory.getThreadMXBean();
		// A pattern ending in "." prints whole milliseconds followed by a point; for example, 12.7
		// ms prints as "13.".
		DecimalFormat msFormat= new DecimalFormat("########.");
		long time;
		int r;

		double sumAlfabeta=0;
		double sumEamhyb=0;
		for (int i = 0; i < n; i=i+1) {
			time = tb.getCurrentThreadCpuTime();
			r=games[i].rate();
			// Both timings use the current thread's CPU time in nanoseconds, divided by 1e6 to
			// give milliseconds.
			time = tb.getCurrentThreadCpuTime() - time;
			System.out.println(msFormat.format(time/1000000.)+"ms, "+games[i].maxPlyLeft()+", "+ i + ", " + r);
			sumAlfabeta+=(time/1000000.);
			
			time = tb.getCurrentThreadCpuTime();
		
			// Each game is wrapped in a new node and rated with the full int window as bounds.
			EamValue eamValue = new EamNodeFiSchnapsen(games[i]).errorAllowingAlphabetaHybrid(Integer.MIN_VALUE, Integer.MAX_VALUE, 5, Integer.MAX_VALUE);
			time = tb.getCurrentThreadCpuTime() - time;
			System.out.println(msFormat.format(time/1000000.)+"ms, "+games[i].maxPlyLeft()+", "+ i + ", " + eamValue);
			sumEamhyb+=(time/1000000.);
			
		}
		System.out.println("rate(): "+sumAlfabeta+", errorAllowingAlfabetaHybrid(): "+sumEamhyb);
	}
	
	public void readGames(int n) {
		String filename=null;
		FiSchnapsen game=null;
		FileInputStream fis=null;
		ObjectInputStream in=null;
		for(int i=0; i<n; i++) {
			filename="games/ng"+i;
			try {
				fis = new FileInputStream(filename);
				in = new ObjectInputStream(fis);
				game = (FiSchnapsen)in.readObject();
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				// The first unreadable file aborts the whole load with an IllegalStateException.
				throw new IllegalStateException("Cannot read game file "+filename, ex);
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
				throw new IllegalStateException("Cannot read game file "+filename, ex);
			} finally {
				// fis is closed here even when the ObjectInputStream constructor or readObject has
				// failed.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ex) {
					}
				}
			}
			
			games[i]=game;
		}
	}
	
}
