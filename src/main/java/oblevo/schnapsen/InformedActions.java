/*
 * Holds the list of candidate actions for one decision, built from the playable cards, each of
 * which can also appear as close-and-play. It also stores the context for rating them: the lead
 * card, the turnup, the replyer's hand and three point values. After building, init sorts the list
 * in descending order and starts an iterator; hasNext and next walk it, and reset restarts it
 * without sorting again.
 */
package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

import oblevo.schnapsen.util.MyLogger;

public class InformedActions implements Serializable{
    private static final long serialVersionUID = 101L;

    public static final int ONLY_CARD = 0;
    public static final int CARD_OR_CLOSE_AND_CARD = 1;

    private Card lc, tu;
    private ArrayList<Card> replyerHand; 
    private double pointsInHands, myPoints, herPoints;
    private ArrayList<SimplePlayersAction> pas;
    private ListIterator<SimplePlayersAction> it;

    public InformedActions(){
    }

    /**
     * With CARD_OR_CLOSE_AND_CARD, the same iterator walks back after the forward pass, so the
     * close variants come in reverse: cards A, B, C give A, B, C, close C, close B, close A. A
     * type other than 0 or 1 doubles the capacity but adds no close actions.
     */
    public InformedActions(ArrayList<Card> posCards, int type){
	ListIterator<Card> pcit = posCards.listIterator();
	// Set playableCards
	if(type == ONLY_CARD){
	    pas = new ArrayList<SimplePlayersAction>(posCards.size());
	}
	else{
	    pas = new ArrayList<SimplePlayersAction>(posCards.size()*2);
	}
	while(pcit.hasNext()){
	    pas.add(new SimplePlayersAction(pcit.next()));
	}
	
	if(type == CARD_OR_CLOSE_AND_CARD){
	    while(pcit.hasPrevious()){
		pas.add(new SimplePlayersAction(true, pcit.previous()));
	    }
	}
    }

    /**
     * Only close actions get weight 1.0; the other actions keep the weight they already had.
     */
    public void setWeights(){
	ListIterator<SimplePlayersAction> tit = pas.listIterator();	
	while(tit.hasNext()){
	    SimplePlayersAction pa = tit.next();
	    if(pa.close()){
		pa.setWeight(1.0);
	    }
	}
    }

    /**
     * This builds the list the same way as the constructor. The old iterator still walks the
     * previous list until init or reset is called.
     */
    public void setActions(ArrayList<Card> posCards, int type){
	ListIterator<Card> pcit = posCards.listIterator();
	// Set playableCards
	if(type == ONLY_CARD){
	    pas = new ArrayList<SimplePlayersAction>(posCards.size());
	}
	else{
	    pas = new ArrayList<SimplePlayersAction>(posCards.size()*2);
	}
	while(pcit.hasNext()){
	    pas.add(new SimplePlayersAction(pcit.next()));
	}
	
	if(type == CARD_OR_CLOSE_AND_CARD){
	    while(pcit.hasPrevious()){
		pas.add(new SimplePlayersAction(true, pcit.previous()));
	    }
	}
    }

    public void init(){
	// sort in reverse order so we can search by using hasNext()
	Collections.sort(pas,Collections.reverseOrder());
	it = pas.listIterator();
    }

    public void reset(){
	it = pas.listIterator();
    }

    public boolean hasNext(){
	return it.hasNext();
    }

    public SimplePlayersAction next(){
	return it.next();
    }
    
    public int nrOfActions(){
	return pas.size();
    }

    /**
     * Returns the couple value for the first action whose card pairs with c, or 0 if there is
     * none. It relies on tu having been set with setTu. Close variants repeat the cards, but the
     * first match ends the search anyway.
     */
    public int pointsForCouple(Card c){
	SimplePlayersAction p;
	ListIterator<SimplePlayersAction> pai = pas.listIterator();
	while(pai.hasNext()){
	    p = pai.next();
	    if(Couple.isCouple(c,p.card())){
		return Couple.getValue(c, tu);
	    }
	}
	return 0;

    }

    /**
     * The int is stored as a double, and the getter returns it as a double.
     */
    public void setMyPoints(int mp){
	myPoints = mp;
    }

    public double getMyPoints(){
	return myPoints;
    }

 
    public void setHerPoints(int hp){
	herPoints = hp;
    }

    public double getHerPoints(){
	return herPoints;
    }


    public void setPointsInHands(int pih){
	pointsInHands = pih;
    }

    public double getPointsInHands(){
	return pointsInHands;
    }

    public void setLc(Card lc){
	this.lc = lc;
    }

    public void setTu(Card tu){
	this.tu = tu;
    }
  
    public void setReplyerHand(ArrayList<Card> replyerHand){
	this.replyerHand = replyerHand;
    }

    public Card getLc(){
	return lc;
    }

    public Card getTu(){
	return tu;
    }
  
    public ArrayList<Card> getReplyerHand(){
	return replyerHand;
    }

    public void print(MyLogger ml){
	SimplePlayersAction p;
	ListIterator<SimplePlayersAction> i = pas.listIterator();
	while(i.hasNext()){
	    p = i.next();
	    ml.print(p.card()+" "+p.close()+" "+p.getWeight()+", ");
	}
	ml.println();
    }

}
