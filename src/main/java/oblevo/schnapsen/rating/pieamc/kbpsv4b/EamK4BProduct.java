/*
 * Adds a knowledge weight, default 1, to a game product. getRating combines the search result with
 * that weight, and stays null until a consumer has set a rating. Two products are equal exactly
 * when their ids match, whatever their game or action.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import at.softwisdom.eam.EamKnowledgeValue;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.rating.pieamc.EamProduct;

public class EamK4BProduct extends EamProduct {

	protected double knowledge;

	public EamK4BProduct(FiSchnapsen fiSchnapsen, PlayersAction playersAction, long id, int eamMinDecisions) {
		super(fiSchnapsen, playersAction, id, eamMinDecisions);
		this.knowledge = 1;
	}

	public void setKnowledge(double knowledge) {
		this.knowledge = knowledge;
	}

	@Override
	public EamKnowledgeValue getRating() {
		// Unrated products yield null rather than a knowledge value.
		if (rating == null) {
			return null;
		}
		return EamKnowledgeValue.fromEamValueAndKnowledge(this.rating, this.knowledge);
	}


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EamK4BProduct))
            return false;
        if (this.id == ((EamK4BProduct) o).id)
            return true;
        else
            return false;
    }

	@Override
	public String toString() {
		return "("+ playersAction.toString() +", " + id +", "+ eamDepth+", "+ getRating() + ", " + timing + ")";
	}
}
