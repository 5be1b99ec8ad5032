/*
 * A Player whose moves are typed in through MyReader and who is told the opponent's moves and the
 * end of the last trick through the logger at level 0x50. Its name defaults to "Human".
 */
package oblevo.schnapsen;

import oblevo.schnapsen.util.MyFormatter;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.MyReader;

public class HumanPlayer extends Player implements NamedPlayer{
    private static final long serialVersionUID = 107L;
    protected String name = "Human";
    protected MyLogger ml;

    public HumanPlayer(MyLogger ml){
 	this.ml = ml;
    }

    public String getSelfDescription(){
	return name;
    }

    public String getName(){
	return name;
    }

    public void setName(String name){
	this.name = name;
    }

    public PlayersAction preparePlayersAction(){
	pa = MyReader.readAction("Action");
	return pa;
    }


    /**
     * Gives the checkout flag of the action last read by preparePlayersAction or
     * lastTrickCheckout, so one of them must have run first.
     */
    public boolean checkout(){
	return pa.checkout();
    }

    public boolean lastTrickCheckout(){
	// Reads a new action just for this question, replacing the stored one.
	pa = MyReader.readAction("Action");
	return pa.checkout();
    }
    
    public void notifyLeader(){
    }

    public void notifyAction(PlayersAction pa){
	ml.println(0x50,"AI plays: "+pa);
    }

    public void notifyLastTrick(){
	ml.println(0x50,"Last Trick played!");
    }

    public String get4digitName(){
	// Pads the name to four characters.
	return MyFormatter.padTo(name, 4);
    }
}
