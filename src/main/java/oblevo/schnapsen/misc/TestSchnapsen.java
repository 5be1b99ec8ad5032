/*
 * Checks FiSchnapsen's rating on two fixed deals. setUp builds each deal from a nine-card deck,
 * two five-card hands and a turned-up card. The JUnit tests play a scripted line of leads and
 * replies on one deal and assert after each step that rate still returns the starting value.
 * testInitialSituations, run from main, instead times rate, minimaxAlphabeta and
 * errorAllowingAlphabetaHybrid on both starting deals and prints the results.
 */
package oblevo.schnapsen.misc;

import at.softwisdom.eam.EamValue;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.CardList;
import oblevo.schnapsen.Deck;
import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.Trick;
import oblevo.schnapsen.rating.pieamc.EamNodeFiSchnapsen;

public class TestSchnapsen 
{
	private FiSchnapsen s1;
	private FiSchnapsen s2;

	public static void main(String[] args) 
	{
		TestSchnapsen.testInitialSituations();
	}
	
	public static void testInitialSituations()
	{
		// setUp is called here directly because the @Before hook only runs under the JUnit runner;
		// without it s1 and s2 would be null.
		TestSchnapsen testSchnapsen=new TestSchnapsen();
		testSchnapsen.setUp();
		EamNodeFiSchnapsen eamNodeFiSchnapsen=new EamNodeFiSchnapsen(testSchnapsen.s2);
		long t;
		int r;
		System.out.println(eamNodeFiSchnapsen);
		// t is reset just before each call and the elapsed milliseconds are printed right after
		// it, so each printed time covers one search only.
		t=System.currentTimeMillis();
		r=testSchnapsen.s2.rate();
		System.out.println(System.currentTimeMillis()-t);
		System.out.println("rate(): "+r);
		t=System.currentTimeMillis();
		// Integer.MIN_VALUE to Integer.MAX_VALUE is the widest possible alpha-beta window, so no
		// branch is cut for falling outside a narrower guess.
		Integer i=eamNodeFiSchnapsen.minimaxAlphabeta(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
		System.out.println(System.currentTimeMillis()-t);
		System.out.println("EamNode.minimaxAlphabeta(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE): "+i);
		t=System.currentTimeMillis();
		EamValue v=eamNodeFiSchnapsen.errorAllowingAlphabetaHybrid(Integer.MIN_VALUE, Integer.MAX_VALUE, 4, Integer.MAX_VALUE);
		System.out.println(System.currentTimeMillis()-t);
		System.out.println("EamNode.errorAllowingAlphabetaHybrid(Integer.MIN_VALUE, Integer.MAX_VALUE, 8, Integer.MAX_VALUE), "+v);
		
		// The same three measurements are repeated for s1, reusing the locals; s2 is measured
		// first.
		eamNodeFiSchnapsen=new EamNodeFiSchnapsen(testSchnapsen.s1);
		System.out.println(eamNodeFiSchnapsen);
		t=System.currentTimeMillis();
		r=testSchnapsen.s1.rate();
		System.out.println(System.currentTimeMillis()-t);
		System.out.println("rate(): "+r);
		t=System.currentTimeMillis();
		i=eamNodeFiSchnapsen.minimaxAlphabeta(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
		System.out.println(System.currentTimeMillis()-t);
		System.out.println("EamNode.minimaxAlphabeta(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE): "+i);
		t=System.currentTimeMillis();
		v=eamNodeFiSchnapsen.errorAllowingAlphabetaHybrid(Integer.MIN_VALUE, Integer.MAX_VALUE, 8, Integer.MAX_VALUE);
		System.out.println(System.currentTimeMillis()-t);
		System.out.println("EamNode.errorAllowingAlphabetaHybrid(Integer.MIN_VALUE, Integer.MAX_VALUE, 8, Integer.MAX_VALUE), "+v);
	}

	@Before
	public void setUp() 
	{
		Card tu=Deck.getCard("HZ");
		String[] ds={"PK","PB","HD","PD","PA","HA","KD","HK","TZ"};
		String[] myh={"HB","TK","KB","TB","KK"};
		String[] herh={"TD","PZ","KZ","TA","KA"};
		// The nine deck cards, the ten hand cards and tu are twenty distinct cards, and both deals
		// use the same twenty. tu is passed to the deck and to each player.
		FiDeck deck=new FiDeck(CardList.makeList(ds),-1,tu);
		PlayerWithHand[] pl=new PlayerWithHand[2];
		pl[0]=new PlayerWithHand(CardList.makeList(myh),0,0,0,tu,null);
		pl[1]=new PlayerWithHand(CardList.makeList(herh),0,0,0,tu,null);
		s1=new FiSchnapsen(deck,pl,new Trick(),0,0);
		tu=FiDeck.getCard("TZ");
		String[] ds2={"HZ","PK","HA","PD","TB","HB","TD","KZ","PA"};
		String[] myh2={"KB","PZ","PB","KD","HD"};
		String[] herh2={"KK","TA","HK","KA","TK"};
		deck=new FiDeck(CardList.makeList(ds2),-1,tu);
		pl=new PlayerWithHand[2];
		pl[0]=new PlayerWithHand(CardList.makeList(myh2),0,0,0,tu,null);
		pl[1]=new PlayerWithHand(CardList.makeList(herh2),0,0,0,tu,null);
		s2=new FiSchnapsen(deck,pl,new Trick(),0,0);
	}

	@Test
	public void testS1() 
	{
		// After every lead and reply, rate must still equal the starting value of -2, so a failing
		// assertion points at the move after which the rating changed. The final lead is rated
		// without a reply.
		int r=s1.rate();
		Assert.assertEquals(-2,r);
		s1.lead(false, "HZ");
		s1.reply("TD");
		r=s1.rate();
		Assert.assertEquals(-2,r);
		s1.lead(false, "TB");
		s1.reply("TA");
		r=s1.rate();
		Assert.assertEquals(-2,r);
		s1.lead(false, "PB");
		s1.reply("KB");
		r=s1.rate();
		Assert.assertEquals(-2,r);
		s1.lead(true, "PA");
		r=s1.rate();
		Assert.assertEquals(-2,r);
	}
	
	@Test
	public void testS2() 
	{
		// Same scheme for s2, expecting -3 across eight lead and reply pairs.
		int r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "PB");
		s2.reply("TK");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "KA");
		s2.reply("KB");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "HZ");
		s2.reply("KD");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(true, "TA");
		s2.reply("HB");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "HA");
		s2.reply("HD");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "HK");
		s2.reply("PD");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "KK");
		s2.reply("PK");
		r=s2.rate();
		Assert.assertEquals(-3,r);
		s2.lead(false, "TZ");
		s2.reply("PZ");
		r=s2.rate();
		Assert.assertEquals(-3,r);
	}
}
