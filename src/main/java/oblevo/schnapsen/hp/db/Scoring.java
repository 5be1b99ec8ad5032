/*
 * Holds a won/played count with a Stat.Type and ranks it by the lower bound of
 * Stat.agrestiCoullCI. forTheLead counts how many further straight wins reach another score's
 * bound, and compareTo orders two scores under the later of their two styles.
 */
package oblevo.schnapsen.hp.db;

import oblevo.math.misc.Stat;
import oblevo.math.misc.Stat.Type;

public class Scoring implements Comparable<Scoring> {
    final double won;
    final double played;
    final Type scoringStyle;

    public Scoring ( double won, double played, Type scoringStyle) {
        this.won = won;
        this.played = played;
        this.scoringStyle = scoringStyle;
    }

    // adds won bummerl until the lower bound reaches that of toBeat
    public Scoring forTheLead (Scoring toBeat) {
        double w = won;
        double p = played;
        
        if (toBeat != null) {
        	
        	double[] i = Stat.agrestiCoullCI(w, p, scoringStyle);
        	// The target bound is recomputed on each pass; each step adds one game both won and
        	// played, so the returned copy holds p - played extra wins.
        	while (i[0] < Stat.agrestiCoullCI(toBeat.won, toBeat.played, scoringStyle)[0]) {
        		w += 1.0;
        		p += 1.0;
        		i = Stat.agrestiCoullCI(w, p, scoringStyle);
        	}
        }
        return new Scoring(w, p, scoringStyle);
    }

    @Override
    public int compareTo(Scoring o) {
        // Enum compareTo follows declaration order, so both sides use whichever Type is declared
        // later; signum maps the difference to -1, 0 or 1.
        Type styleUsed = o.scoringStyle;
        
        if (scoringStyle.compareTo(styleUsed) > 0) {
            styleUsed = scoringStyle;
        }
        
        double diff = Stat.agrestiCoullCI(won, played, styleUsed)[0]
                      - Stat.agrestiCoullCI(o.won, o.played, styleUsed)[0];
        return (int) Math.signum(diff);
    }

    @Override
    public String toString () {
        return Conf.bummerlFormat.format(won) +" aus " +Conf.bummerlFormat.format(played);
    }
}
