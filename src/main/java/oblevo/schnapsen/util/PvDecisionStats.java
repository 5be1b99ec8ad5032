package oblevo.schnapsen.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import oblevo.schnapsen.Conf;

/**
 * Class intended to analyse defective pv decisions.
 * 
 *
 */
public class PvDecisionStats {

	private int nrOfDecision = 0;
	private int nrOfPvInvertsAv = 0;
	private int nrOfPvTiebreaksAv = 0;
	private int nrOfOvInvertsAndTiebreaksAv = 0;
	private int nrOfTvTiebreaksAv = 0;

	

	/**
	 * Classifies one decision. Actions are separated by "|", each as "name,pv,av,tv". The first
	 * action is compared with every other one.
	 */
	public void processLine(String line) {
		String type = "-";
		String[] actions = line.split("\\|");
		try {
			boolean isPvInvertsAv = false;
			boolean isPvTiebreaksAv = false;
			boolean isTvTiebreaksAv = false;
			String[] d1 = actions[0].split(",");
			double pv1 = Double.parseDouble(d1[1]);
			double av1 = Double.parseDouble(d1[2]);
			double tv1 = Double.parseDouble(d1[3]);
			for (int i = 1; i < actions.length; i++) {
				String[] dn = actions[i].split(",");
				double pvn = Double.parseDouble(dn[1]);
				double avn = Double.parseDouble(dn[2]);
				double tvn = Double.parseDouble(dn[3]);
				// Values within 1E-7 count as equal. For example, av1 = 0.5 and avn = 0.50000005
				// is a tie, not an inversion.
				if (avn - av1 > 1E-7) { // av of 1 is smaller than av of some other
					isPvInvertsAv = true;
				}
				// For one other action, tv is considered only when pvn is not below pv1.
				if ((Math.abs(avn-av1) < 1E-7) && pvn < pv1) { // av of 1 is equal to av of the other and pv of 1 is higher
					isPvTiebreaksAv = true;
				} else if ((Math.abs(avn-av1) < 1E-7) && tvn < tv1) { // av of 1 is equal to av of the other and tv of 1 is higher
					isTvTiebreaksAv = true;
				}
			}
			// Counted only when every field parses. A decision lands in at most one of the invert,
			// pv-tiebreak and tv-tiebreak counts, and inversion wins. The invert-and-tiebreak
			// count is a subset of the invert count.
			nrOfDecision++;
			if (isPvInvertsAv) {
				nrOfPvInvertsAv++;
				type = "I"; // indicating that it was inverted
				if (isPvTiebreaksAv) {
					nrOfOvInvertsAndTiebreaksAv++;
				}
			} else if (isPvTiebreaksAv) { // pv just tiebreaks among actions with the same AV
				nrOfPvTiebreaksAv++;
				type = "P"; // indicating that it's broken by pv among equal AV
			} else if (isTvTiebreaksAv) {
				nrOfTvTiebreaksAv++;
				type = "T"; // indicating that it's broken by tv among equal AV
			} 
		} catch (NumberFormatException nfe) {
			System.err.println(nfe+" on line:\n"+line);
			String[] d1 = actions[0].split(",");
			System.err.println("Values of action "+d1[0]+": "+d1[1]+","+d1[2]+","+d1[3]);
		}

	}
	
	/**
	 * Reads the file named by the first argument, otherwise stdin. Only lines starting with "R:"
	 * are used, and only the text between the first and second colon. With zero decisions the
	 * double divisions give NaN instead of throwing.
	 */
	public static void main(String args[]) throws FileNotFoundException {
		PvDecisionStats pvDecisionStats = new PvDecisionStats();
		Scanner input;
		if (args.length > 0) {
			input = new Scanner(new File(args[0]));
		} else {
			input = new Scanner(System.in);
		}
		while (input.hasNextLine()) {
			String line = input.nextLine();
			if (line.matches("^R:.*")) {
				pvDecisionStats.processLine(line.split(":")[1]);
			}
		}
		input.close();
		System.out.println("total:"+pvDecisionStats.nrOfDecision+", pvInverts:"+pvDecisionStats.nrOfPvInvertsAv+" ("+Conf.realpercf.format((double)pvDecisionStats.nrOfPvInvertsAv/(double)pvDecisionStats.nrOfDecision)+") andTiebreaks:"+pvDecisionStats.nrOfOvInvertsAndTiebreaksAv+" ("+Conf.realpercf.format((double)pvDecisionStats.nrOfOvInvertsAndTiebreaksAv/(double)pvDecisionStats.nrOfDecision)+"), pvTiebreaks:"+pvDecisionStats.nrOfPvTiebreaksAv+" ("+Conf.realpercf.format((double)pvDecisionStats.nrOfPvTiebreaksAv/(double)pvDecisionStats.nrOfDecision)+"), tvTiebreaks:"+pvDecisionStats.nrOfTvTiebreaksAv+" ("+Conf.realpercf.format((double)pvDecisionStats.nrOfTvTiebreaksAv/(double)pvDecisionStats.nrOfDecision)+")");
	}
}
