/*
 * Sets up one fixed position for a Rater and rates it once. The constructor builds both players,
 * an empty trick, the opponent's card model and the Rater, then calls lead. main asks
 * OpponentsCards for a cycle given the deck's closed state, draws the next opponent hand and deck,
 * and hands both to the Rater before logging the result of rate. run, if the thread is started,
 * logs the rating's count, average, RMS and percent done once a second.
 */
package oblevo.schnapsen.misc;

import java.util.ArrayList;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.CardList;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Deck;
import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.OpponentsCards;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Trick;
import oblevo.schnapsen.rating.Rater;
import oblevo.schnapsen.rating.Rating;
import oblevo.schnapsen.util.MyFormatter;

public class TestRater extends Thread
{
	private Rater r;
	
	public TestRater()
	{
		String[] s1={};
		String[] s2={"TB","HZ","HA","HD","PK","KD","KA","PZ","TK","TD"};
		String[] s3={"PB","KZ","KK","TA","TZ"};
		// Only this player gets cards and a PlayersAction. The other player has an empty hand and
		// a null action, and her cards are modelled by OpponentsCards from the ten unseen cards.
		PlayerWithHand me=new PlayerWithHand(CardList.makeList(s3),14,0,0,FiDeck.getCard("KB"),new PlayersAction());
		PlayerWithHand she=new PlayerWithHand(new ArrayList<Card>(),6,0,0,FiDeck.getCard("KB"),null);
		Trick trick = new Trick();
		ArrayList<Card> seen=CardList.makeList(s1);
		ArrayList<Card> unseen=CardList.makeList(s2);
		OpponentsCards opcards=new OpponentsCards(unseen,seen,5);
		me.setCl2p(true);
		me.setCard2p(Deck.getCard("PK"));
		r = new Rater(me,she, trick, me.turnup(),0,1, opcards);
		r.lead();
	}
	
	public static void main(String[] args)
	{
		TestRater tr=new TestRater();
		tr.r.getOpponentsCards().initCycle(tr.r.getDeck().isClosed(),0);
		tr.r.getOpponentsCards().makeNext();
		tr.r.setKunzHand(tr.r.getOpponentsCards().getHand());
		tr.r.setDeck(tr.r.getOpponentsCards().getDeck());
		Conf.lg.println(Integer.toString(tr.r.rate()));
	}
	
	@Override
	public void run()
	{
		int n=0;
		while (true)
		{
			n++;
			try{sleep(1000);}
			catch(Exception e){e.printStackTrace();}
			
			Rating rat=r.getRating();
			Conf.lg.println(
				rat.get9digitNrofratingsString()+", "
				+MyFormatter.avgformat(rat.getAverage())+", "
				+MyFormatter.rmsformat(rat.getRMS())+", "
				+r.percentDone()+", "
				+rat.getNrofString());
		}
	}

}
