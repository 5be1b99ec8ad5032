/*
 * Rated unit of work that adds a knowledge factor to the base product; the stored rating and that
 * factor are combined into an EamKnowledgeValue whenever the rating is read.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv;

import at.softwisdom.eam.EamKnowledgeValue;

import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.rating.pieamc.EamProduct;

public class EamKnowledgeProduct extends EamProduct {

	
    /**
     * Default used when setKnowledge is never called.
     */
    protected double knowledge = 1.0;


    public EamKnowledgeProduct(FiSchnapsen fiSchnapsen, PlayersAction playersAction, long id, int eamDepth) {
        super(fiSchnapsen, playersAction, id, eamDepth);
    }

    public void setKnowledge(double knowledge) {
        this.knowledge = knowledge;
    }
    
    @Override
    public EamKnowledgeValue getRating() {
        if (rating == null) {
                return null;
        }
        return EamKnowledgeValue.fromEamValueAndKnowledge(rating, knowledge);
    }
	
	
	
    /**
     * Equality depends on the id alone, not on the action or the rating.
     */
    public boolean equals(Object o) {
        if (!(o instanceof EamKnowledgeProduct)) {
            return false;
        }
        if (this.id == ((EamKnowledgeProduct) o).id) {
            return true;
        }
        return false;
    }

    public String toString() {
        return "(" + playersAction.toString() + ", " + id + ", " + eamDepth + ", " + getRating() + ", " + timing + ")";
    }
}
