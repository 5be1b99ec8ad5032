/*
 * Adapts a FiSchnapsen game state to the EamNode tree that the search walks. A node is terminal
 * when checkout is true, is a max node when player 0 moves next, and is valued by the points
 * player 0 won. Children are built lazily: initChildrenCycle creates the actions for the player to
 * move, and it must run before hasNextChild, nextChild or nrOfChildren. nextChild plays the next
 * action on a clone, with a reply and trick finish if a lead card is set, or a lead otherwise.
 */
package oblevo.schnapsen.rating.pieamc;

import at.softwisdom.eam.EamNode;

import java.util.ArrayList;
import java.util.Iterator;

import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.Player;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.RuleSet;

public class EamNodeFiSchnapsen extends EamNode {
    private final FiSchnapsen fiSchnapsen;
    private ArrayList<PlayersAction> playersActions;

    private Iterator<PlayersAction> playersActionIterator;

    public EamNodeFiSchnapsen(FiSchnapsen fiSchnapsen) {
        this.fiSchnapsen = fiSchnapsen;
    }

    public int maxPlyLeft() {
        return fiSchnapsen.maxPlyLeft();
    }

    public String getStatus() {
        return fiSchnapsen.getStatus(true, true);
    }

    public boolean terminal() {
        return fiSchnapsen.checkout();
    }

    public boolean isMax() {
        return 0 == fiSchnapsen.whosNext();
    }

    public int getValue() {
        try {
            return fiSchnapsen.pointsP0Won();
        } catch (RuleSet.UnexpectedFinalState unexpectedFinalState) {
            //TODO odd exception handling, this is a fatal situation
            unexpectedFinalState.printStackTrace();
            // Falls back to the lowest int value when the final state is unexpected.
            return Integer.MIN_VALUE;
        }
    }

    public void initChildrenCycle() {
        playersActions = ActionFactory.createActionsForTree2(fiSchnapsen, fiSchnapsen.whosNext());
        playersActionIterator = playersActions.iterator();
    }

    public boolean hasNextChild() {
        return playersActionIterator.hasNext();
    }

    public EamNode nextChild() {
        if (playersActionIterator.hasNext()) {
            Player player;
            FiSchnapsen ret;
            if (fiSchnapsen.lcSet()) {
                player = fiSchnapsen.getReplyer();
                // The action is set before cloning so the clone carries it. This node's own state
                // is not advanced, and only the player's pending action changes.
                player.setPlayersAction(playersActionIterator.next());
                ret = fiSchnapsen.cloneSchnapsen();
                ret.reply();
                ret.finishTrick();
            } else {
                player = fiSchnapsen.getLeader();
                player.setPlayersAction(playersActionIterator.next());
                ret = fiSchnapsen.cloneSchnapsen();
                ret.lead();
            }
            return new EamNodeFiSchnapsen(ret);
        }
        // Returned once every action of the current cycle has been used.
        return null;
    }

    public int nrOfChildren() {
        return playersActions.size();
    }

    @Override
    public String toString() {
        return fiSchnapsen.toString();
    }
}
