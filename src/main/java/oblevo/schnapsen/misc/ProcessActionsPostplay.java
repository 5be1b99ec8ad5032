/*
 * Loads a text file of WeightedActionVsOutcome records, one per line, and prints records whose
 * rating lies outside their own bounds and a table of outcomes by rating band. main takes the path
 * from the first argument; fromFile splits each line at a colon and parses the second field with
 * commas. Each counting method rescans the whole list and keeps ratings in the half-open range
 * from loThresh up to but excluding hiThresh.
 */
package oblevo.schnapsen.misc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProcessActionsPostplay extends ArrayList<WeightedActionVsOutcome> {
   private static final long serialVersionUID = 1L;
   /**
    * Zero-padded patterns keep the printed columns aligned; DecimalFormat adds a minus sign to
    * negatives.
    */
   public static final DecimalFormat onepointtwosigned = new DecimalFormat("#0.00");
   public static final DecimalFormat two = new DecimalFormat("00");
   public static final DecimalFormat three = new DecimalFormat("000");
   public static final DecimalFormat four = new DecimalFormat("0000");
   public static final DecimalFormat threesigned = new DecimalFormat("#000");
   
   public static void main(String[] args) {
      ProcessActionsPostplay pap = ProcessActionsPostplay.fromFile(args[0]);
      pap.printIllRatedLines();
      pap.printPointsScoredDistribution();
   }
   
   /**
    * Only the field at index 1 is used; a line without the separator throws
    * ArrayIndexOutOfBoundsException.
    */
   public void addLine(String line, String regex) {
      String[] l = line.split(regex);
      this.add(new WeightedActionVsOutcome(l[1], ","));
   }
   
   /** Prints the lines whose rating lies outside their lower and upper bound.
    * Slight sanity check. */
   public void printIllRatedLines() {
      for (WeightedActionVsOutcome w : this)
         if (w.getRating() < w.getLowerBound()
         || w.getRating() > w.getUpperBound())
            System.out.println(w);
   }
   
   public int pointsScoredByActionsRatedBetween(double loThresh, double hiThresh) {
      int ret = 0;
      for (WeightedActionVsOutcome w : this)
         if (w.getRating() >= loThresh && w.getRating() < hiThresh)
            ret += w.getOutcome();
      return ret;
   }
   
   /**
    * Only positive outcomes count as wins; zero outcomes count as neither win nor loss.
    */
   public int gamesWonByActionsRatedBetween(double loThresh, double hiThresh) {
      int ret = 0;
      for (WeightedActionVsOutcome w : this)
         if (w.getRating() >= loThresh && w.getRating() < hiThresh && w.getOutcome() > 0)
            ret ++;
      return ret;
   }
   
   public int gamesLostByActionsRatedBetween(double loThresh, double hiThresh) {
      int ret = 0;
      for (WeightedActionVsOutcome w : this)
         if (w.getRating() >= loThresh && w.getRating() < hiThresh && w.getOutcome() < 0)
            ret ++;
      return ret;
   }
   
   public void printPointsScoredDistribution() {
      // Steps about 62 bands of width 0.1 from -3.05; the repeated double addition lets band edges
      // drift slightly. Each row prints cumulative points and wins:losses=net from the band up to
      // 3.1, then the band's own points, wins:losses and points per decided game, e.g. 6 points
      // over 2 wins and 1 loss prints 2.00; a band with no decided games divides by zero.
      for (double loThresh = -3.05; loThresh < 3.06; loThresh += 0.1)
         System.out.println(ProcessActionsPostplay.onepointtwosigned.format(loThresh) + ":\t"
            + four.format(pointsScoredByActionsRatedBetween(loThresh, 3.1))
            + "\t" 
            + three.format(gamesWonByActionsRatedBetween(loThresh, 3.1))
            + ":" + three.format(gamesLostByActionsRatedBetween(loThresh, 3.1))
            + "=" + three.format(gamesWonByActionsRatedBetween(loThresh, 3.1)
            - gamesLostByActionsRatedBetween(loThresh, 3.1))
            + "\t"
            +  threesigned.format(pointsScoredByActionsRatedBetween(loThresh, loThresh+0.1))
            + "\t" 
            + two.format(gamesWonByActionsRatedBetween(loThresh, loThresh+0.1))
            + ":" + two.format(gamesLostByActionsRatedBetween(loThresh, loThresh+0.1))
            + "\t" 
            + ProcessActionsPostplay.onepointtwosigned
               .format((double)pointsScoredByActionsRatedBetween(loThresh, loThresh+0.1)
               / (gamesWonByActionsRatedBetween(loThresh, loThresh+0.1)
               + gamesLostByActionsRatedBetween(loThresh, loThresh+0.1))));
   }
   
   @Override
   public String toString() {
      StringBuilder ret = new StringBuilder();
      for (WeightedActionVsOutcome i : this)
         ret.append(i + "\n");
      return ret.toString();
   }
   
   /**
    * Returns null if the file cannot be opened, because the list is created only after the reader;
    * on a later read error the lines read so far are returned.
    */
   public static ProcessActionsPostplay fromFile(String file) {
      BufferedReader in = null;
      String l;
      ProcessActionsPostplay ret = null;
      try {
         in = new BufferedReader(new FileReader(file));
         ret = new ProcessActionsPostplay();
         while ((l = in.readLine()) != null)
            ret.addLine(l, ":");
         in.close();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         // Closes the reader on every path, including after an exception.
         if (in != null)
            try { in.close(); } catch (IOException e) { e.printStackTrace(); }
      }
      return ret;
   }
}
