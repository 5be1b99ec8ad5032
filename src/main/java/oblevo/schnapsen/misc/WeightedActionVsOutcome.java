/*
 * Holds one player action with its weight, an outcome value and a lower and upper bound. It is
 * built either from separate values or by splitting one delimited line, and toString joins the
 * action's parse-friendly text, the outcome and the bounds with commas.
 */
package oblevo.schnapsen.misc;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;

/*
 * Store a weighted SimplePlayersAction and outcome together
 */
public class WeightedActionVsOutcome 
{
	private SimplePlayersAction spa;
	private int outcome;
	private int lowerbound;
	private int upperbound;
	
	WeightedActionVsOutcome(String pa, double weight, int outcome, int lowerbound, int upperbound)
	{
		this.spa=new SimplePlayersAction(pa);
		spa.setWeight(weight);
		this.outcome=outcome;
		this.lowerbound=lowerbound;
		this.upperbound=upperbound;
	}
	
	WeightedActionVsOutcome(String in, String regex /* e.g. "," */)
	{
		// regex goes to String.split, so it is a regular expression. Fields are read by position
		// as action, weight, outcome, lower and upper. Fewer than five fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
		String[] sa=in.split(regex);
		this.spa=new SimplePlayersAction(sa[0]);
		spa.setWeight(Double.parseDouble(sa[1]));
		this.outcome=Integer.parseInt(sa[2]);
		this.lowerbound=Integer.parseInt(sa[3]);
		this.upperbound=Integer.parseInt(sa[4]);
	}
	
	public PlayersAction getPlayersAction(){return spa.cloneToPlayersAction();}
	public double getRating(){return spa.getWeight();}
	public int getOutcome(){return outcome;}
	public int getLowerBound(){return lowerbound;}
	public int getUpperBound(){return upperbound;}

	@Override
	public String toString() 
	{
		return spa.toParsefriendlyString()+","+outcome+","+lowerbound+","+upperbound;
	}
}
