package oblevo.schnapsen;

import java.util.ArrayList;
import java.util.Random;

import oblevo.schnapsen.util.MyLogger;

/**
 * Random player that samples at all stages
 * of the game.
 */
public class RandomPlayer extends AiPlayer {
		
	private static final long serialVersionUID = 107L;
	
	/**
	 * Random Number Generator.
	 */
	private Random r = new Random();

	/**
	 * Bool to switch to maximal play.
	 */
	private boolean chooseMax = false;
	
	/**
	 * Constructor.
	 * Only variant a {@code MyLogger} is needed.
	 * 
	 * @param ml the Logger for the player.
	 */
	public RandomPlayer(MyLogger ml){
		super(ml, "Rand");
	}//main

	/**
	 * Switches to choosing the best action instead of a weighted random one.
	 */
	public void setChooseMax(){
		chooseMax = true;
	}//setChooseMax
	
	/**
	 * @return the best action if chooseMax is set, else a weighted
	 * random action.
	 */
	@Override
	public PlayersAction chooseAction(){
		
		if(chooseMax){
			return sit.getBestAction();
		}else{
			return sit.getWeightedRandomAction();
		}
	}//chooseAction
	
	/**
	 * Weight a situation's {@link PlayersAction}s.
	 * If an action allows checking out, only that action gets a weight
	 * and checkout is set. Otherwise every action gets a random weight,
	 * raised for mariage and trump jack exchange and lowered for closing.
	 */
	@Override
	public void weightActions(){
		
		/*
		 * #1
		 * Checkout if possible:
		 */
		for (SimplePlayersAction pa : sit.getPas()) {

			// Stops at the first action that allows checkout; only that action gets weight 1.0
			// here, the others are not reweighted in this call.
			if (sit.getS().leadsPlayer(0)
					&& pa.mariageValue()
					+ getPoints() > 65) {
				pa.setCheckout(true);

				pa.setWeight(1.0);
				return;
			} else if (sit.getS().leadsPlayer(1)
					&& doesTrick(pa.card(), sit.getS().getTrick().getLc())
					&& pa.card().nval
					+ sit.getS().getTrick().getLc().nval
					+ getPoints() > 65) {
				pa.setCheckout(true);

				pa.setWeight(1.0);
				return;
			}
		}
		
		double mariage = 5;
		double extj = 5;
		// Additions come before the closing factor, so a closing mariage action weighs (w+5)*0.2,
		// between 1 and 1.2, while plain closing stays below 0.2.
		double close = 0.2;

		//random will be 0-1
		double w;
		
		for(SimplePlayersAction pa : sit.getPas()){
			
			//basic weight
			w = r.nextDouble();
			
			if(pa.mariage()){
				w += mariage;
			}
			if(pa.exTJ()){
				w += extj;
			}
			if(pa.close()){
				w *= close;
			}
			
			pa.setWeight(w);
		}

	}//weightActions

	/**
	 * @return the rated actions as a list of {@link PlayersAction}s.
	 */
	@Override
	public ArrayList<PlayersAction> getRatedPlayersActionList() {

		ArrayList<SimplePlayersAction> spas = getRatedSimplePlayersActionList();

		ArrayList<PlayersAction> pas = new ArrayList<PlayersAction>();

		for (SimplePlayersAction spa : spas) {
			pas.add(spa.cloneSimplePlayersAction());
		}// for

		return pas;
	}// getRatedPlayersActionList

}//RandomPlayer
