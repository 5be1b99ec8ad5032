/*
 * An AI player that picks the best action from its Situation. Before picking, it marks each
 * candidate action as a checkout when playing it would take its points past 65. It then lets a
 * LimitedDepthVectorRater weigh the candidates and sorts them. Opponent moves are fed into the
 * Situation as they are announced.
 */
package oblevo.schnapsen;

import java.util.Collections;
import java.util.ListIterator;

import oblevo.schnapsen.rating.LimitedDepthVectorRater;
import oblevo.schnapsen.rating.PayoffActionList;
import oblevo.schnapsen.util.MyLogger;

public class LimitedDepthTreePlayer extends AiPlayer implements SimsTableUser{
    private static final long serialVersionUID = 107L;
    protected LimitedDepthVectorRater ldvr;
    protected PayoffActionList pal;

    public LimitedDepthTreePlayer(MyLogger ml, int nrCons, double ttth, int depth){
	super(ml,"VRMM");
	// The time is given in seconds and passed on in whole milliseconds: 1.5 becomes 1500.
	ldvr = new LimitedDepthVectorRater(ml,nrCons,(int) (ttth*1000) , depth);
    }

    public void setCycstyle(int cycstyle){
	ldvr.setCycstyle(cycstyle);
    }


    public PlayersAction chooseAction(){
	return sit.getBestAction();
    }


    public void weightActions(){
	SimplePlayersAction pa;
	ListIterator<SimplePlayersAction> it = sit.getPas().listIterator();
	while(it.hasNext()){
	    pa = it.next();
	    // When leading, an action is a checkout if its marriage value plus the current points
	    // exceeds 65, for example 20 + 50 = 70.
	    if(!sit.getS().lcSet() && 
	       pa.mariageValue() + getPoints() > 65){
		pa.setCheckout(true);
	    }
	    else if(sit.getS().lcSet() &&                     // Win in this trick?
		    !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), turnup) &&
		    pa.card().nval + sit.getS().getTrick().getLc().nval +  // Win with following card?
		    getPoints() > 65){
		pa.setCheckout(true);
	    }
	    else{
		pa.setCheckout(false);
	    }	     
	}

	ml.println(100,"Rating over: "+ sit.getOppCards());
	ldvr.init(sit, iNeed, opNeed);
	ldvr.runWeighting(sit.getPas());
	// The list is sorted in its natural ascending order after rating; chooseAction then takes the
	// best action from the Situation.
	Collections.sort(sit.getPas());
	ml.println(30,sit.getPas());
    }

    public void notifyAction(PlayersAction pa){
	// The Situation is created on the first opponent action, if none exists yet.
	if(sit == null){
	    sit = new Situation(this);
	}
	sit.playHerActionOPPM(pa);
    }
}
