/*
 * Builds a MySituation from a fixed five-card hand and a turned-up card. main starts its rating
 * and then starts this thread. The thread sorts the situation and logs it once a second, looping
 * until the process is stopped.
 */
package oblevo.schnapsen.misc;

import java.util.ArrayList;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.CardList;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Deck;
import oblevo.schnapsen.MySituation;

public class TestMySituation extends Thread
{
	private MySituation m;
	
	public TestMySituation()
	{
		String[] s={"TD","KD","KZ","TK","HB"};
		ArrayList<Card> hand=CardList.makeList(s);
		Card tu=Deck.getCard("KB");
		m=new MySituation(hand,tu,0);
	}
	
	public static void main(String[] args)
	{
		TestMySituation tms=new TestMySituation();
		tms.m.startRating();
		tms.start();
	}
	
	@Override
	public void run()
	{
		int n=0;
		while (true)
		{
			n++;
			try{sleep(1000);}
			catch(Exception e){}
			
			m.sort();
			Conf.lg.println(m);
		}
	}

}
