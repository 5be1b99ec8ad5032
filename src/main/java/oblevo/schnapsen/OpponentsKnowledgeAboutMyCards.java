/*
 * Records what the opponent can infer about this player's hand: cards known to be in it, and cards
 * ruled out for it. Rule-out and add methods extend the lists through CardList.addUnique, and play
 * drops a played card from the known list. nrPossibleCardsInMyHand combines both lists with a
 * stock list to count the cards the opponent must still consider.
 */
package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpponentsKnowledgeAboutMyCards implements Serializable
{
  public static final long serialVersionUID=102L;

  private ArrayList< Card > cardsKnownInMyHand;
  private ArrayList< Card > cardsRuledOutForMyHand;

  public OpponentsKnowledgeAboutMyCards()
  {
    cardsKnownInMyHand=new ArrayList< Card >();
    cardsRuledOutForMyHand=new ArrayList< Card >();
  }

  public OpponentsKnowledgeAboutMyCards(final ArrayList< Card > cardsKnownInMyHand,final ArrayList< Card > cardsRuledOutForMyHand)
  {
    // The clones keep this object's later changes from reaching the caller's lists.
    this.cardsKnownInMyHand=(ArrayList< Card >)cardsKnownInMyHand.clone();
    this.cardsRuledOutForMyHand=(ArrayList< Card >)cardsRuledOutForMyHand.clone();
  }

  public OpponentsKnowledgeAboutMyCards cloneOpponentsKnowledge()
  {
    return new OpponentsKnowledgeAboutMyCards(cardsKnownInMyHand,cardsRuledOutForMyHand);
  }

  public void reset()
  {
    cardsKnownInMyHand=new ArrayList< Card >();
    cardsRuledOutForMyHand=new ArrayList< Card >();
  }

  public int nrCardsUnknownInMyHand(final int nrCardsInHand)
  {
    // Counts the hand's cards the opponent cannot name, so a hand of 5 with 2 known gives 3.
    return nrCardsInHand-cardsKnownInMyHand.size();
  }

  public int nrPossibleCardsInMyHand(final List< Card > cardsInStock,final int nrCardsInHand)
  {
    // Starts from the stock plus the unnamed hand cards and subtracts each stock card that is
    // ruled out. With 9 in stock, 5 in hand, 1 known and 3 ruled-out stock cards, this gives
    // 9+4-3=10. Ruled-out cards that are not in the stock do not lower the count.
    int nrCards=cardsInStock.size()+nrCardsUnknownInMyHand(nrCardsInHand);

    for(Card c : cardsInStock)
    {
      if(cardsRuledOutForMyHand.contains(c))
      {
        nrCards--;
      }
    }
    return nrCards;
  }

  public void play(final Card card)
  {
    // Only the known list changes, and cards stay ruled out.
    cardsKnownInMyHand.remove(card);
  }

  public void addCardKnownInMyHand(final Card card)
  {
    CardList.addUnique(cardsKnownInMyHand,card);
  }

  public void ruleOutTrump(final Card trump)
  {
    // Rules out every card Deck.getCardsOfColor returns for the given card. ruleOutSuit does the
    // same thing.
    CardList.addUnique(cardsRuledOutForMyHand,Deck.getCardsOfColor(trump));
  }

  public void ruleOutSuit(final Card card)
  {
    CardList.addUnique(cardsRuledOutForMyHand,Deck.getCardsOfColor(card));
  }

  public void ruleOutSuitAbove(final Card card)
  {
    // Rules out only the cards of the same suit that Deck.getCardsOfColorAboveValue returns, not
    // the whole suit.
    CardList.addUnique(cardsRuledOutForMyHand,Deck.getCardsOfColorAboveValue(card));
  }

  public void applySuitBijection(final Map< Character, Character > bijection)
  {
    CardList.applySuitBijection(cardsKnownInMyHand,bijection);
    CardList.applySuitBijection(cardsRuledOutForMyHand,bijection);
  }

  @Override public String toString()
  {
    return "known: "+cardsKnownInMyHand+", ruledOut: "+cardsRuledOutForMyHand;
  }
}
