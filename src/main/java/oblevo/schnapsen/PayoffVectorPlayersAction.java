/*
 * Pairs one PlayersAction with a new, empty PayoffVector that callers fill through
 * getPayoffVector. avgString then shows the action next to the vector's average.
 */
package oblevo.schnapsen;

import oblevo.schnapsen.rating.PayoffVector;

public class PayoffVectorPlayersAction
{
  private PlayersAction pa;
  private PayoffVector pv;


  public PayoffVectorPlayersAction(final PlayersAction pa)
  {
    this.pa = pa;
    pv = new PayoffVector();
  }

  public PlayersAction getPlayersAction()
  {
    return pa;
  }

  public PayoffVector getPayoffVector()
  {
    return pv;
  }

  public String avgString()
  {
    StringBuilder ret=new StringBuilder();
    ret.append("(");
    ret.append(pa.toString());
    ret.append(", ");
    ret.append(pv.average());
    ret.append(")");
    return ret.toString();
  }

  @Override
  public String toString()
  {
    return "("+pa+", "+pv+")";
  }
}
