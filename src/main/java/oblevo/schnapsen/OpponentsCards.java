/*
 * Tracks which cards the opponent may hold, from one player's view: seen holds cards known to be
 * in the opponent's hand, and unseen holds cards that could be in that hand or in the stock.
 * initCycle picks a way to step through possible deals: combinations, a permutation cycle over a
 * Sims table, a lexicographic list cycle, or random shuffles. Each makeNext call then builds hand
 * from all seen cards plus the first cardsInHand-seen.size() cards of the permuted unseen list,
 * and the remaining unseen cards go to deck. initCycle must run before makeNext, hasNext,
 * getPercentDone and numberDone, and it must run again after any change to seen, unseen or
 * cardsInHand.
 */
package oblevo.schnapsen;

import at.softwisdom.math.simstable.CombinationCycleIdFirst;
import at.softwisdom.math.simstable.Cycle;
import at.softwisdom.math.simstable.ListCycle;
import at.softwisdom.math.simstable.Permutation;
import at.softwisdom.math.simstable.PermutationCycle;
import at.softwisdom.math.simstable.SimsTable;
import at.softwisdom.math.simstable.SymmetricGeneratorTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class OpponentsCards implements Serializable
{
  private static final long serialVersionUID = 101L;

  private final static int DEBUG = 0;


  /**
   * Splits the unseen and seen lists in fromCardliststringsInt and joins them in
   * parseableUnseenSeenString.
   */
  public final static char separator=',';



  // Sims tables, transpositions only, identity first in set

  public final static int CYCSTYLE_SSIMS_START=0;
  /**
   * Values from CYCSTYLE_SSIMS_START to CYCSTYLE_SSIMS_END build a transpositions-only Sims table
   * with the identity first in each set, and the exact value then picks how the cycle starts. For
   * example, 0 (STRAIGHT) falls in that range and gets the standard cycle.
   */
  public final static int CYCSTYLE_SSIMS_STRAIGHT=0;
  public final static int CYCSTYLE_SSIMS_RANDOM=1;

  public final static int CYCSTYLE_SSIMS_DISPMAX=2;


  public final static int CYCSTYLE_SSIMS_DISPMAX_1069=3;


  /**
   * 100 and 101 also fall in the first range, so they use the same table but a manually
   * initialized cycle with the fixed arguments given in initCycle.
   */
  public static final int CYCSTYLE_SSIMS_STRAIGHT_12100_1 = 100;


  public static final int CYCSTYLE_SSIMS_STRAIGHT_1600_1 = 101;

  public static final int CYCSTYLE_SSIMS_END=49999;

  // Sims tables, transpositions only, random order in set

  public final static int CYCSTYLE_TRANSONLY_RSIMS_START=50000;


  /**
   * The range 50000 to 99999 builds a transpositions-only table in random set order, and only the
   * value 50000 picks a cycle for it, the max-dispersion one.
   */
  public final static int CYCSTYLE_TRANSONLY_RSIMS_DISPMAX=50000;

  public final static int CYCSTYLE_TRANSONLY_RSIMS_END=99999;



  // Sims tables, not restricted to transpositions
  public final static int CYCSTYLE_RSIMS_START=100000;
  /**
   * The range 100000 to 199999 builds a table that is not limited to transpositions.
   */
  public final static int CYCSTYLE_RSIMS_STRAIGHT=100000;
  public final static int CYCSTYLE_RSIMS_RANDOM=100001;

  public final static int CYCSTYLE_RSIMS_DISPMAX=100002;
  public final static int CYCSTYLE_RSIMS_END=199999;

  /**
   * Lies outside every table range, so nrof stays 0 and makeNext shuffles unseen on each call.
   */
  public final static int CYCSTYLE_MONTE_CARLO_SAMPLING=200000;

  /**
   * Also lies outside the table ranges, so nrof stays 0, and the cycle comes from ListCycle
   * instead.
   */
  public final static int CYCSTYLE_IN_LEX_ORDER=200001;

  private ArrayList< Card > unseen;
  private ArrayList< Card > seen;
  /**
   * Number of cards currently in the opponent's hand, both seen and hidden.
   */
  private int cardsInHand;

  private Cycle permutationCycle;
  private ArrayList< Card > hand;
  /**
   * hand and deck hold the last situation built by makeNext and stay null until its first call.
   */
  private ArrayList< Card > deck;
  /**
   * Number of situations the chosen scheme represents, as set by initCycle.
   */
  private long nrof;


   // For all but my cards:
   // unseen holds the cards that have not been seen by the player for whom this object is used,
   // seen holds the cards known to be in the opponent's hand.

   // seen cards are known to be in the hand
   // and are filled ahead of any selections from the unseen set of cards.
   public OpponentsCards(final List< Card > myHand, final Card turnup)
   {
     seen=new ArrayList< Card >();
     // Every card except the player's own hand and the turnup could still be anywhere, and the
     // opponent starts with five hidden cards.
     unseen=FiDeck.getFullDeck();
     unseen.removeAll(myHand);
     unseen.remove(turnup);
     cardsInHand=5;
     permutationCycle=null;
     hand=null;
     deck=null;
     nrof=0;
   }

   public OpponentsCards(final ArrayList< Card > unseen, final ArrayList< Card > seen, final int cardsInHand)
   {
     // The clones keep later changes to this object from reaching the caller's lists.
     this.unseen=(ArrayList< Card >)unseen.clone();
     this.seen=(ArrayList< Card >)seen.clone();
     this.cardsInHand=cardsInHand;
     permutationCycle=null;
     hand=null;
     deck=null;
   }

   public OpponentsCards cloneOpponentsCards()
   {
     // Only the card sets and the hand size are copied, so the copy has no cycle or current
     // situation until initCycle and makeNext run on it.
     return new OpponentsCards(unseen,seen,cardsInHand);
   }

   // note that the returned OpponentsCards object, even though it should be consistent,
   // might not correspond to any situation in a real game
   public static OpponentsCards fromCardliststringsInt(final String s, final int cardsInHand)
   {
     if(s==null)
     {
       throw new IllegalArgumentException("Argument must not be null!");
     }
     // "A,B" gives unseen A and seen B, and a string with no comma gives only unseen. String.split
     // drops trailing empty parts, so "A," also gives one part and an empty seen list.
     final String []part=s.split(Character.toString(separator));
     if(part.length!=2&&part.length!=1)
     {

       throw new IllegalArgumentException("Argument must be of the form UnseenCardList"+separator+"SeenCardList");
     }
     final ArrayList< Card > unseen=Deck.cardArrayListFromString(part[0]);
     ArrayList< Card > seen=new ArrayList< Card >();

     if(part.length==2)
     {
       seen=Deck.cardArrayListFromString(part[1]);
     }

     // The hand must fit the seen cards and hold no more than five, so three seen cards with
     // cardsInHand 2 throws.
     if(cardsInHand<seen.size()||cardsInHand>5)
     {
       throw new IllegalArgumentException("Improper number of cards in hand! cardsInHand: "+cardsInHand);
     }

     return new OpponentsCards(unseen,seen,cardsInHand);
   }


   public void removeFromAll(final Card c)
   {
     // Used when a card leaves the game, for example when it is played, so that it is no longer
     // counted in either set.
     seen.remove(c);
     unseen.remove(c);
   }

   public void removeFromAll(final ArrayList< Card > l)
   {
     seen.removeAll(l);
     unseen.removeAll(l);
   }

   public void addSeen(final Card c)
   {
     // Skips a card that is already seen and moves a new one from unseen into seen.
     if(!CardList.contains(seen,c))
     {
       seen.add(c);
       unseen.remove(c);
     }
   }

    public void removeUnseen(final Card c)
    {
       unseen.remove(c);
    }


    public void removeUnseen(final Card c1, final Card c2)
    {
      unseen.remove(c1);
      unseen.remove(c2);
    }


   // The opponent exchanged the trump jack tj for the turnup,
   // so the turnup is now known to be in his hand
   public void exTJ(final Card turnup,final Card tj)
   {
     // The jack is now visible, so it leaves both sets. The turnup is only added to seen because
     // the first constructor already left it out of unseen.
     removeFromAll(tj);

     if(!CardList.contains(seen,turnup))
     {
       seen.add(turnup);
     }
   }

   public void decrCardsInHand()
   {
     // Callers keep this count in step with the cards played and drawn. fromCardliststringsInt is
     // the only place that checks it against seen.
     cardsInHand--;
   }

   public void incrCardsInHand()
   {
     cardsInHand++;
   }


  public void initCycle(final boolean closed,final int cycstyle)
  {
    // When closed, deals are combinations that choose the cardsInHand-seen.size() hidden hand
    // cards from unseen.size() cards, and nrof is the cycle's total.
    if(closed)
    {
       // iterate over all combinations of unseen cards for the hand
       permutationCycle=CombinationCycleIdFirst.standardCycle(unseen.size(),cardsInHand-seen.size());
       nrof=permutationCycle.totalNumber().longValue();
    }
    else
    {
      // Every table is built over all unseen cards, with the free hand slots as the second size,
      // and the range of cycstyle picks the table type.
      SimsTable table = null;
      if(cycstyle>=CYCSTYLE_SSIMS_START&&cycstyle<=CYCSTYLE_SSIMS_END)
      {
        table=SimsTable.builder(unseen.size(), cardsInHand - seen.size()).
            identityFirstInSet(true).transpositionsOnly(true).build();
      }
      else if(cycstyle>=CYCSTYLE_TRANSONLY_RSIMS_START&&cycstyle<=CYCSTYLE_TRANSONLY_RSIMS_END)
      {
        table = SimsTable.builder(unseen.size(),cardsInHand-seen.size()).transpositionsOnly(true).
            randomOrderInSet(true).build();
      }
      else if(cycstyle>=CYCSTYLE_RSIMS_START&&cycstyle<=CYCSTYLE_RSIMS_END)
      {
        table = SimsTable.builder(unseen.size(),cardsInHand-seen.size()).transpositionsOnly(false).build();
      }

      // otherwise table stays null, resulting in nrof==0
      if(table!=null)
      {
        nrof=((SymmetricGeneratorTable)table).numberOfItemsRepresented().longValue();
      }
      else
      {
        nrof=0;
      }

      // Once the table is chosen, the exact value of cycstyle picks the cycle.
      if(cycstyle==CYCSTYLE_SSIMS_STRAIGHT || cycstyle==CYCSTYLE_RSIMS_STRAIGHT)
      {
        permutationCycle=PermutationCycle.standardCycle((SymmetricGeneratorTable)table);
      }
      else if(cycstyle == CYCSTYLE_SSIMS_RANDOM || cycstyle == CYCSTYLE_RSIMS_RANDOM)
      {
        permutationCycle=PermutationCycle.randomlyInitializedCycle((SymmetricGeneratorTable)table);
      }
      else if(cycstyle==CYCSTYLE_SSIMS_DISPMAX||cycstyle==CYCSTYLE_RSIMS_DISPMAX||cycstyle==CYCSTYLE_TRANSONLY_RSIMS_DISPMAX)
      {
        // The third argument grows with the size of the table. If nrof is below 4 it is 1. If nrof
        // is 1,000,000, (int)log10 gives 6, 3*6 is 18, and max raises it to 25. If nrof is 10^10
        // it becomes 30.
        permutationCycle=PermutationCycle.maxDispersionCycle((SymmetricGeneratorTable)table, 6, nrof<4?1:Math.max(25, 3 * (int)Math.log10(nrof)));
      }
      else if(cycstyle==CYCSTYLE_SSIMS_STRAIGHT_1600_1) {
        permutationCycle = PermutationCycle.manuallyInitializedCycle((SymmetricGeneratorTable)table, 1600,1);
      }
      else if(cycstyle==CYCSTYLE_SSIMS_STRAIGHT_12100_1) {
        permutationCycle = PermutationCycle.manuallyInitializedCycle((SymmetricGeneratorTable)table, 12100,1);
      }

      else if(cycstyle==CYCSTYLE_SSIMS_DISPMAX_1069) {
        permutationCycle = PermutationCycle.maxDispersionCycle((SymmetricGeneratorTable)table, 1069,100);
      }
      else if(cycstyle==CYCSTYLE_IN_LEX_ORDER)
      {
        // The reversal stays in unseen, so later string output and deals use the reversed order,
        // and a second initCycle call with this style restores the original order.
        Collections.reverse(unseen);
        permutationCycle=ListCycle.createNmodPinLexOrder(unseen.size(), cardsInHand - seen.size());
      }
      else if(cycstyle==CYCSTYLE_MONTE_CARLO_SAMPLING) {
        // no cycle: makeNext() draws random situations
        permutationCycle=null;
      }

    }
  }

  /**
   * This is 0 for the Monte Carlo and lexicographic styles because no table is built for them.
   */
  public long getNrof()
  {
    return nrof;
  }

  public boolean hasNext()
  {
    return permutationCycle.hasNext();
  }

  // Advances to next situation, returns false when out of situations.
  public boolean makeNext()
  {
    // With no cycle, each call draws a fresh random deal and always returns true, so the caller
    // decides when to stop.
    if(permutationCycle==null)
    {
      List< Integer > plist = new ArrayList< Integer >();
      for(int i=0;i<unseen.size();i++)
      {
        plist.add(i);
      }

      // Conf.rndSituation drives the shuffle, so a given seed always yields the same sequence of
      // deals.
      Collections.shuffle(plist,  Conf.rndSituation);

      int []parray=new int[plist.size()];
      for(int i=0;i < parray.length;i++)
      {
        parray[i]=plist.get(i);
      }

      final Permutation p=new Permutation(parray);

      hand=new ArrayList< Card >();
      deck=new ArrayList< Card >();
      // Seen cards go first, then the permuted unseen cards fill the open slots. For example, with
      // cardsInHand 5, 2 seen and 9 unseen, the hand gets the 2 seen cards plus unseen at p(0),
      // p(1) and p(2), and the deck gets the other 6.
      hand.addAll(seen);

      for(int i=0;i < unseen.size();i++)
      {
        if(i<cardsInHand-seen.size())
        {
          hand.add(unseen.get(p.getValue(i)));
        }
        else
        {
          deck.add(unseen.get(p.getValue(i)));
        }
      }
      return true;
    }
    else
    {
      if(permutationCycle.hasNext())
      {
        // Each permutation the cycle yields is split in the same way as a random one. New lists
        // are created on every call, so lists returned earlier by getHand and getDeck are not
        // changed.
        Permutation p=(Permutation)permutationCycle.next();

        hand=new ArrayList< Card >();
        deck=new ArrayList< Card >();
        hand.addAll(seen);
        for(int i=0;i < unseen.size();i++)
        {
          if(i<cardsInHand-seen.size())
          {
            hand.add(unseen.get(p.getValue(i)));
          }
          else
          {
            deck.add(unseen.get(p.getValue(i)));
          }
        }

        return true;
      }
      else
      {
        return false;
      }
    }
  }




  public double getPercentDone()
  {
    // Divides the cycle's done count by its total and scales to a percentage, so 30 done out of
    // 120 gives 25.0.
    return permutationCycle.numberDone().doubleValue()/permutationCycle.totalNumber().doubleValue()*100;
  }

  public long numberDone()
  {

    return permutationCycle.numberDone().longValue();
  }


  public ArrayList< Card > getHand()
  {
    // Returns the list itself, not a copy, so callers that change it also change the current
    // situation.
    return hand;
  }

  public ArrayList< Card > getDeck()
  {
    return deck;
  }

  public String handAndDeck()
  {
    // Produces "{h1, h2}, (d1, d2)", with the hand in braces and the deck in parentheses.
    StringBuilder ret=new StringBuilder();
    ret.append("{");
    for(int i=0;i < hand.size();i++)
    {
      ret.append(hand.get(i));
      if((i+1)<hand.size())
      {
        ret.append(", ");
      }
    }
    ret.append("}, (");
    for(int i=0;i < deck.size();i++)
    {
      ret.append(deck.get(i));
      if((i+1)<deck.size())
      {
        ret.append(", ");
      }
    }
    ret.append(")");
    return ret.toString();
  }





  public String get14digitSeen()
  {
    // Lists the seen cards, then one "XX " for each hidden card, then cuts or pads the result to
    // 14 characters. With no seen cards and five in hand, "XX XX XX XX XX " has 15 characters and
    // is cut to 14.
    StringBuilder hd=new StringBuilder();
    ListIterator< Card > seenit=seen.listIterator(0);
    while(seenit.hasNext())
    {
      hd=hd.append(seenit.next().toString()+" ");
    }

    for(int i=cardsInHand-seen.size();i > 0;i--)
    {
      hd=hd.append("XX ");
    }

    if(hd.length()>14)
    {
      return hd.substring(0,14);
    }
    else
    {
      while(hd.length()<14)
      {
        hd=hd.append(' ');
      }
      return hd.toString();

    }
  }

  public String get44digitUnseen()
  {
    // Pads or cuts the unseen cards to 41 characters, then appends a space and the number of
    // unseen cards.
    StringBuilder hd=new StringBuilder();
    ListIterator< Card > unseenit=unseen.listIterator(0);
    while(unseenit.hasNext())
    {
      hd=hd.append(unseenit.next().toString()+" ");
    }

    if(hd.length()>41)
    {
      hd=new StringBuilder(hd.substring(0,41));
    }
    while(hd.length()<41)
    {
      hd=hd.append(' ');
    }
    hd.append(" "+unseen.size());
    return hd.toString();
  }

  public void applySuitBijection(final Map< Character, Character > bijection)
  {
    CardList.applySuitBijection(unseen,bijection);
    CardList.applySuitBijection(seen,bijection);
    CardList.applySuitBijection(hand,bijection);
    CardList.applySuitBijection(deck,bijection);
  }

  public String parseableUnseenSeenString()
  {
    StringBuilder ret=new StringBuilder();
    ret.append(CardList.parsableString(unseen));
    ret.append(separator);
    ret.append(CardList.parsableString(seen));
    return ret.toString();
  }

  @Override public String toString()
  {
    return get14digitSeen()+", "+get44digitUnseen();
  }

  @Override public int hashCode()
  {
    // Hashes cardsInHand and then each seen and unseen card in list order. The cycle, hand and
    // deck are left out, as they are in equals.
    int result=17;
    result=31*result+cardsInHand;
    if(seen!= null)
    {
      for(Card c : seen)
      {
        result=31*result+c.hashCode();
      }
    }
    if(unseen!=null)
    {
      for(Card c : unseen)
      {
        result=31*result+c.hashCode();
      }
    }
    return result;
  }

  @Override public boolean equals(Object o)
  {
    if(!(o instanceof OpponentsCards))
    {
      return false;
    }
    OpponentsCards opponentsCards=(OpponentsCards)o;
    return cardsInHand==opponentsCards.cardsInHand&&
        CardList.equalLists(unseen,opponentsCards.unseen)&&
            CardList.equalLists(seen,opponentsCards.seen);
  }
}
