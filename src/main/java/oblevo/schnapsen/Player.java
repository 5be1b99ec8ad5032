/*
 * Keeps one player's score and hand size without the cards themselves: the number of cards, points
 * from tricks, couple points in pfcpl, a snapshot in pb4cl taken by closePoints, the turnup and
 * the current PlayersAction. Decisions such as the card to play, closing and the trump jack
 * exchange are read from pa, which preparePlayersAction resets for each move. The notify methods
 * and applySuitBijection do nothing here and are there to be overridden.
 */
package oblevo.schnapsen;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import oblevo.schnapsen.util.MyFormatter;

public class Player implements Serializable {
  
  
  private static final long serialVersionUID = 107L;
  
  /**
   * Splits the three numbers in fromPointsstringNumberinHandTurnup and joins them in
   * parseablePointsString.
   */
  public final static char separator=',';
  
  /**
   * Only a count: addCard(Card) ignores its card, and play only decrements it.
   */
  private int nrhand;
  protected int points;
  protected int pb4cl;
  protected int pfcpl;
  protected Card turnup;
  protected PlayersAction pa;
  
  public Player()
  {
    this.nrhand=0;
    this.points=0;
    pfcpl=0;
    pb4cl=0;
    this.turnup=null;
    this.pa=new PlayersAction();
  }
  
  public Player(Card turnup)
  {
    this.nrhand=0;
    this.points=0;
    pfcpl=0;
    pb4cl=0;
    this.turnup=turnup;
    this.pa=new PlayersAction();
    
  }
  
  /**
   * This constructor leaves nrhand at 0.
   */
  public Player(final int points, final int pfcpl, final int pb4cl, final Card turnup, final PlayersAction pa)
  {
    this.points=points;
    this.pfcpl=pfcpl;
    this.pb4cl=pb4cl;
    this.turnup=turnup;
    this.pa=pa;
  }
  
  public Player(final int nrhand, final int points, final int pfcpl, final int pb4cl, final Card turnup, final PlayersAction pa)
  {
    this.nrhand=nrhand;
    this.points=points;
    this.pfcpl=pfcpl;
    this.pb4cl=pb4cl;
    this.turnup=turnup;
    this.pa=pa;
  }
  
  public Player clonePlayer()
  {
    // pa is copied, so setCard2p and the like on the clone leave this player's action alone.
    return new Player(this.nrhand, this.points,this.pfcpl,this.pb4cl,this.turnup,this.pa==null?null:this.pa.clone());
  }
  
  public PlayerWithHand cloneToPlayerWithHand()
  {
    // nrhand is not passed to the new object.
    return new PlayerWithHand(this.points,this.pfcpl,this.pb4cl,this.turnup,this.pa==null?null:this.pa.clone());
  }
  
  public static Player fromPointsstringNumberinHandTurnup(final String pointsstring, final int numberInHand, final Card turnup)  
  {
    if(turnup==null)
    {
      throw new IllegalArgumentException("Turnup must not be null!");
    }
    if(pointsstring==null)
    {
      throw new IllegalArgumentException("Argument must not be null!");
    }
    // Expects "points,pfcpl,pb4cl", the order parseablePointsString writes, so "24,20,0" gives 24
    // points, 20 couple points and a pb4cl of 0. A part that is not a number makes
    // Integer.parseInt throw NumberFormatException.
    final String []part=pointsstring.split(Character.toString(separator));
    if(part.length!=3)
    {
      throw new IllegalArgumentException("String argument must contain 3 parts separated by ','");
    }
    
    final int points=Integer.parseInt(part[0]);
    final int pfcpl=Integer.parseInt(part[1]);
    final int pb4cl=Integer.parseInt(part[2]);
    
    return new Player(numberInHand,points,pfcpl,pb4cl,turnup,new PlayersAction());
  }

  public int getNrhand() {
    return nrhand;
  }
  
  public int numCards() {
    return nrhand;
  }

  
  public Card turnup()
  {
    return turnup;
  }
  public void setTurnup(final Card turnup)
  {
    this.turnup=turnup;
  }

  public void setPlayersAction(final PlayersAction pa) {
    this.pa=pa;
  }
  
  public PlayersAction getPlayersAction() {
    return pa;
  }
  
  public void setCard2p(final Card card2p) {
    pa.setCard(card2p);
  }

  public void setCl2p(final boolean cl2p) {
    pa.setClose(cl2p);
  }

  public void setEx2p(final boolean ex2p) {
    pa.setExtj(ex2p);
  }

  public boolean exchangeTrumpJack() {
    return pa.exTJ();
  }
  
  public Card play()
  {
    // The card comes from pa, so the action must be filled before this call.
    nrhand--;
    return pa.card();
  }
  
  
  public boolean close() {
    return pa.close();
  }

  public void playCouple(final Card koq)
  {
    // The couple's value comes from Couple.getValue with the turnup, so the turnup must be set
    // first.
    pfcpl += Couple.getValue(koq,turnup);
  }

  public boolean askToPlayCouple(final Card koq)
  {
    // The answer comes only from pa, and koq is not used.
    return pa.mariage();
  }
  
  public boolean hasNoCards()
  {
    if (nrhand == 0) 
    {
      return true;
    }
    return false;
  }

  
  public void addCard() {
    nrhand++;
  }
  
  public void addCard(final Card c)
  {
    nrhand++;
  }

  public void addCards(final int n) {
    nrhand += n;
  }
  
  
  public  PlayersAction preparePlayersAction()
  {
    // Returns the same object after resetting it, so the caller fills the action that play, close
    // and checkout will read.
    pa.reset();
    return pa;
  }

  
  public void addPoints(final Trick t) {
    points += t.getTrickValue();
  }
  
  public boolean has66() {
    // Uses getPoints, so couple points count toward 66, but only once a trick has been won.
    if (getPoints() >= 66) {
      return true;
    }
    
    return false;
  }
  
  public boolean checkout() {
    return pa.checkout();
  }
  
  public boolean lastTrickCheckout()
  {
    return has66();
  }
  public boolean has33()
  {
    if(getPoints()>=33)
    {
      return true;
    }
    
    return false;
  }
  
  public boolean has1() {
    // Checks raw trick points, so couple points alone never count.
    if (points > 0) {
      return true;
    }
    
    return false;
  }
  
  public int getPfcpl() {
    return pfcpl;
  }

  // couple points only count once a trick has been won
  public  int getPoints()
  {
    // With 0 trick points and 20 couple points this gives 0, and with 3 trick points it gives 23.
    if(points==0){
      return 0;
    }
    return points+pfcpl;
  }

  
  public void closePoints() {
    // Saves the score the player had when closing, by the same rule as getPoints. had33 and had1
    // read this value.
    if(points==0)
    {
      pb4cl=0;
    }
    else
    {
      pb4cl=points+pfcpl;
    }
  }
  
  public  boolean had33()
  {
    if(pb4cl>=33)
    {
      return true;
    }
    
    return false;
  }

  public  boolean had1()
  {
    if(pb4cl>0)
    {
      return true;
    }
    
    return false;
  }

   public void reset()
  {
    this.nrhand=0;
    this.points=0;
    pb4cl=0;
    pfcpl=0;
    this.turnup=null;
    this.pa=new PlayersAction();
  }
  
  
   /**
    * The notify hooks are empty here and are meant to be overridden.
    */
   public void notifyLeader()
   {
   }
   
   // about playersAction which was just executed
   public void notifyAction(final PlayersAction pa) 
   {
   }
   
   public void notifyLastTrick()
   {
   }
   
   public void notifyPointsScored(final int p)
   {
   }
   
   public void notifyRemainingCards(final List< Card > cards) {
   }
   
   
   public void end()
   {
   }
    
   public void applySuitBijection(final Map<Character, Character> bijection)
   {
   }
   

  // Two Digits Only
  
  public String get2digitPoints()
  {
    return get2digitPoints(true);
  }
  public String get2digitPoints(boolean show)
  {
    // Shows "PP" when hidden and otherwise pads one digit with a zero, so 7 becomes "07". Scores
    // of three digits stay three characters long.
    if(! show) return "PP";
    
    String pts = Integer.toString(getPoints());
    if (pts.length() == 1) {
      return "0" + pts;
    }
    return pts;
  }
  
  public String get8digitPointString()
  {
    return  Conf.twoDigitPositiveInteger.format(getPoints())+","
    +Conf.twoDigitPositiveInteger.format(pb4cl)
    +","+Conf.twoDigitPositiveInteger.format(pfcpl);
  }

  
  public String get2digitPb4cl()
  {
    String pts = Integer.toString(pb4cl);
    if (pts.length() == 1) {
      return "0" + pts;
    }
    return pts;
  }
  
  public String get2digitPfcpl()
  {
    String pts = Integer.toString(pfcpl);
    if (pts.length() == 1) {
      return "0" + pts;
    }
    return pts;
  }

  public String get4digitName()
  {
    // The name comes from hashCode, which depends on the scores, so it changes as points change.
    return MyFormatter.padTo(Integer.toString(this.hashCode()),4);
  }
  
  
  public String get14digitHand(boolean show) {
    // show is ignored, and the hand is always shown hidden.
    return get14digitHand();
  }
  public String get14digitHand() {
    // Prints one "XX" for each card, padded to 14 characters. Any count other than 0 to 4,
    // including a negative one, prints five.
    if(nrhand == 0)
    {
      return "              ";
    }
    if(nrhand == 1)
    {
      return "XX            ";
    }
    if(nrhand == 2)
    {
      return "XX XX         ";
    }
    if(nrhand == 3)
    {
      return "XX XX XX      ";
    }
    if(nrhand == 4)
    {
      return "XX XX XX XX   ";
    }
    
    return "XX XX XX XX XX";
  }
  
  
  public String parseablePointsString()
  {
    StringBuilder ret = new StringBuilder();
    // Writes raw trick points, not getPoints, so fromPointsstringNumberinHandTurnup restores the
    // same fields.
    ret.append(points);
    ret.append(separator);
    ret.append(pfcpl);
    ret.append(separator);
    ret.append(pb4cl);
    return ret.toString();
  }

  @Override
  public String toString()
  {
    StringBuilder ret = new StringBuilder();
    ret.append(get4digitName());
    ret.append(" "+nrhand);

    ret.append(" <"+turnup+">");

    ret.append(" |");
    // Pads each value under 10 with a zero so that the columns line up.
    if (points < 10) {
      ret.append("0" + points + "|");
    } else {
      ret.append(points + "|");
    }
    
    if (pb4cl < 10) {
      ret.append("0" + pb4cl + "|");
    } else {
      ret.append(pb4cl + "|");
    }
    
    if (pfcpl < 10) {
      ret.append("0" + pfcpl + "|");
    } else {
      ret.append(pfcpl + "|");
    }
    
    
    if(pa == null)
    {
      ret.append("------");
    }
    else
    {
      ret.append(pa.toString());
    }
    return ret.toString();
  }

  @Override
  public boolean equals(final Object o)
  {
    if(!(o instanceof Player))
    {
      return false;
    }
    Player player=(Player)o;
    // pa is left out of the comparison, and hashCode uses the same five fields.
    return nrhand==player.nrhand&&
        points==player.points&&
        pfcpl==player.pfcpl&&
        pb4cl==player.pb4cl&&
        (turnup==null ? player.turnup==null : turnup.equals(player.turnup));
  }

  @Override
  public int hashCode()
  {
    int result=17;
    result=31*result+nrhand;
    result=31*result+points;
    result=31*result+pfcpl;
    result=31*result+pb4cl;
    result=31*result+(turnup==null ? 0 : turnup.hashCode());
    return result;
  }
}
