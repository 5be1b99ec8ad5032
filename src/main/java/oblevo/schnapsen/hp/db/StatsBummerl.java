/*
 * Collects bummerl results from database fetches into counters and turns them into win rates,
 * interval bounds from Stat.agrestiCoullCI and small HTML tables. addResults counts complete
 * bummerls as whole units and adds aborted or open ones with at least one game as fractions of a
 * bummerl. addAgeingResults keeps separate counters that weight each fetched bummerl by its age
 * against a reference time passed in by the caller. The bounds and HTML methods only read the
 * counters, so they reflect everything added so far.
 */
package oblevo.schnapsen.hp.db;

import java.util.List;

import oblevo.math.misc.Stat;

/** This class is a container for the results in a bummerl.
 * All relevant statistics can be generated from it.
 * addResults() cumulates results from db fetches.
 * It is fairly ignorant of the bummerl, which it aims to describe as of its end, except for
 * the bummerl ageing, which requires a reference time that has to be supplied from outside.
 * */
public class StatsBummerl {
   
	/**
	 * The int product is 86,400,000, which fits in an int; multiplying it with an int day count
	 * later is done in long because this field is long.
	 */
	public static long millisecondsPerDay = 1000 * 60 * 60 * 24;
	
   private int bummerlComplete = 0;
   private int completeWon = 0;
   /**
    * Sums fractions played of aborted and open bummerls, so it need not be a whole number.
    */
   private double bummerlAborted = 0.0;
   private double abortedWon = 0.0;
   /**
    * Age-weighted played fractions; filled only by addAgeingResults and cleared only by
    * resetAgeing.
    */
   private double bummerlAgeing = 0.0;
   private double ageingWon = 0.0;
   
   /**
    * Clears just the ageing counters; complete and aborted totals are kept.
    */
   public void resetAgeing() {
      bummerlAgeing = 0;
      ageingWon = 0;
   }
   
   /**
    * Accumulates, so passing the same list twice counts it twice; bummerls whose result was not
    * fetched, and aborted or open ones with no game played, add nothing.
    */
   public void addResults(List<DrsBummerl> bummerlList) {
      for (DrsBummerl b : bummerlList) {
         if (b.resultFetched()) {
        	if (b.complete()) {
        	   bummerlComplete++;
        	   if (b.webWon())
        		   completeWon++;
        	} else if (b.aborted() && b.oneGamePlayed()) {
               bummerlAborted += b.fractionPlayed();
               abortedWon += b.fractionWebWon();  
        	} else if (b.open() && b.oneGamePlayed()) {
               // Open bummerls are counted exactly like aborted ones.
               bummerlAborted += b.fractionPlayed();
               abortedWon += b.fractionWebWon();  
            }
         }
      }
   }
   
   /**
    * Weight is 1 - age/limit, falling linearly to zero at the limit: with a 30-day limit, a
    * bummerl started 15 days before nowtime gets 0.5, so fractionPlayed 1 adds 0.5 and
    * fractionWebWon 0.4 adds 0.2. Unlike addResults it uses fractions for complete bummerls too.
    */
   public void addAgeingResults(List<DrsBummerl> bummerlList, int ageingLimitDays, long nowtime) {
      for (DrsBummerl b : bummerlList) {
         if (b.resultFetched()) {
        	 long bummerlAge = nowtime - b.getStartdate().getTime();
            // Bummerls at or beyond the limit are skipped; a start after nowtime gives a negative
            // age and a weight above 1.
            if (bummerlAge < (ageingLimitDays * millisecondsPerDay)) {
               bummerlAgeing += (1-((double)bummerlAge / (ageingLimitDays * millisecondsPerDay))) * b.fractionPlayed();
               ageingWon += (1-((double)bummerlAge / (ageingLimitDays * millisecondsPerDay))) * b.fractionWebWon();
            }
         }
      }
   }
   
   /**
    * Replaces rather than accumulates the ageing figures.
    */
   public void setAgeingResults(List<DrsBummerl> bummerlList, int ageingLimitDays, long nowtime) {
      resetAgeing();
      addAgeingResults(bummerlList, ageingLimitDays, nowtime);
   }

   /**
    * Mixes whole complete bummerls with fractional aborted ones.
    */
   public double totalBummerl() {return bummerlAborted + bummerlComplete;}
   public double totalWon() {return abortedWon + completeWon;}
   
   public double[] boundsAll() {
      return Stat.agrestiCoullCI(completeWon + abortedWon, bummerlComplete + bummerlAborted, Stat.Type.TWO_SIDED_0_95);
   }

   /**
    * Same counts as boundsAll, only the confidence type differs.
    */
   public double[] boundsAll98() {
      return Stat.agrestiCoullCI(completeWon + abortedWon, bummerlComplete + bummerlAborted, Stat.Type.TWO_SIDED_0_98);
   }
   
   public double[] boundsAll99() {
      return Stat.agrestiCoullCI(completeWon + abortedWon, bummerlComplete + bummerlAborted, Stat.Type.TWO_SIDED_0_99);
   }

   public double[] boundsComplete() {
      return Stat.agrestiCoullCI(completeWon, bummerlComplete, Stat.Type.TWO_SIDED_0_95);
   }

   /**
    * The weighted, usually non-integer, ageing sum serves as the trial count.
    */
   public double[] boundsAgeing() {
      return Stat.agrestiCoullCI(ageingWon, bummerlAgeing, Stat.Type.TWO_SIDED_0_95);
   }
   
   public String htmlResultsAll() {
       StringBuffer ret = new StringBuffer();
       ret.append("<table>\n");
       ret.append("   <tr><th colspan=\"2\">Alle Bummerl</th></tr>");
       ret.append("   <tr>\n      <td>Gesamt</td>\n      <td>"
          + Conf.bummerlFormat.format(bummerlComplete + bummerlAborted) + "</td>\n   </tr>\n");
       ret.append("   <tr>\n      <td>Gewonnen</td>\n      <td>"
          + Conf.bummerlFormat.format(completeWon + abortedWon)  + "</td>\n   </tr>\n");
       // The numerator is a double, so this divides in floating point; with no bummerls it prints
       // 0.0/0.0, which is NaN.
       ret.append("   <tr>\n      <td>Prozent</td>\n      <td>"
          + Conf.percentFormat.format((completeWon + abortedWon) / (bummerlComplete + bummerlAborted)) 
          + "</td>\n   </tr>\n");
       double[] bounds = boundsAll();
       // The score shown is the lower bound, and the uncertainty is the interval width.
       ret.append("   <tr>\n      <td>Wertung</td>\n      <td>"
          + Conf.scoreFormat.format(bounds[0]) + "</td>\n   </tr>\n");
       ret.append("   <tr>\n      <td>Unsicherheit</td>\n      <td>"
          + Conf.scoreFormat.format(bounds[1] - bounds[0]) + "</td>\n   </tr>\n");
       ret.append("</table>\n");
       return ret.toString();
   }
   
   public String htmlResultsComplete() {
      StringBuffer ret = new StringBuffer();
      ret.append("<table>\n");
      ret.append("   <tr><th colspan=\"2\">Beendete Bummerl</th></tr>");
      ret.append("   <tr>\n      <td>Gesamt</td>\n      <td>"
         + Conf.bummerlFormat.format(bummerlComplete) + "</td>\n   </tr>\n");
      ret.append("   <tr>\n      <td>Gewonnen</td>\n      <td>"
         + Conf.bummerlFormat.format(completeWon)  + "</td>\n   </tr>\n");
      ret.append("   <tr>\n      <td>Prozent</td>\n      <td>"
         + Conf.percentFormat.format((double)completeWon / bummerlComplete) + "</td>\n   </tr>\n");
      double[] bounds = boundsComplete();
      ret.append("   <tr>\n      <td>Wertung</td>\n      <td>"
         + Conf.scoreFormat.format(bounds[0]) + "</td>\n   </tr>\n");
      ret.append("   <tr>\n      <td>Unsicherheit</td>\n      <td>"
         + Conf.scoreFormat.format(bounds[1] - bounds[0]) + "</td>\n   </tr>\n");
      ret.append("</table>\n");
      return ret.toString();
   }

   /**
    * Shows no totals, only the weighted rate and bounds, under the caller's title.
    */
   public String htmlResultsAgeing(String title) {
      StringBuffer ret = new StringBuffer();
      ret.append("<table>\n");
      ret.append("   <tr><th colspan=\"2\">"+ title + "</th></tr>");
      ret.append("   <tr>\n      <td>Prozent</td>\n      <td>"
         + Conf.percentFormat.format((double)ageingWon / bummerlAgeing) + "</td>\n   </tr>\n");
      double[] bounds = boundsAgeing();
      ret.append("   <tr>\n      <td>Wertung</td>\n      <td>"
         + Conf.scoreFormat.format(bounds[0]) + "</td>\n   </tr>\n");
      ret.append("   <tr>\n      <td>Unsicherheit</td>\n      <td>"
         + Conf.scoreFormat.format(bounds[1] - bounds[0]) + "</td>\n   </tr>\n");
      ret.append("</table>\n");
      return ret.toString();
   }

   /**
    * Places the all and complete tables side by side; the ageing table is not included.
    */
   public String htmlResults() {
      StringBuffer ret = new StringBuffer();
      ret.append("<table><tr><td>\n");
      ret.append(htmlResultsAll());
      ret.append("</td><td>\n");
      ret.append(htmlResultsComplete());
      ret.append("</td></tr></table>\n");
      return ret.toString();
   }
   
}
