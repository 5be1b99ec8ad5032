package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import at.softwisdom.eam.EamKnowledgeVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;
import oblevo.schnapsen.rating.pieamc.kbpsv.EamKnowledgeProduct;

/**
 * The EAM knowledge vector for each PlayersAction.
 *
 */
public class EamK4BList implements Iterable<EamKnowledgeVector<PlayersAction>> {

	private final List<EamKnowledgeVector<PlayersAction>> list = new ArrayList<EamKnowledgeVector<PlayersAction>>();

	public EamK4BList() {
	}

	/**
	 * One vector per action, each keyed by a new PlayersAction built from the given one.
	 */
	public EamK4BList(List<PlayersAction> pas) {
		for (PlayersAction playersAction : pas) {
			list.add(new EamKnowledgeVector(new PlayersAction(playersAction)));
		}
	}

	/**
	 * writes into the fitting list element (the weight vector)
	 *
	 * @param eamKnowledgeProduct
	 * @throws PlayersActionNotFoundException
	 */
	public void write(EamKnowledgeProduct eamKnowledgeProduct) throws PlayersActionNotFoundException {
		// The first vector whose action equals the product's gets the rating; if none matches, the
		// exception is thrown.
		for (EamKnowledgeVector<PlayersAction> eamKnowledgeVector : list) {
			if (eamKnowledgeVector.getId().equals(eamKnowledgeProduct.getPlayersAction())) {
				eamKnowledgeVector.add(eamKnowledgeProduct.getRating());
				return;
			}
		}
		throw new PlayersActionNotFoundException(eamKnowledgeProduct.getPlayersAction().toString());
	}

	/**
	 * Sorting ascending and then reversing places equal elements in the reverse of their
	 * stable-sort order.
	 */
	public void sortDescending(Comparator<EamKnowledgeVector> comparator) {
		Collections.sort(list, comparator);
		Collections.reverse(list);
	}

	public void shuffle() {
		Collections.shuffle(list);
	}

	/**
	 * Null on an empty list.
	 */
	public EamKnowledgeVector<PlayersAction> getBest() {
		if (list.size() >= 1) {
			return (list.get(0));
		} else {
			return null;
		}
	}

	/**
	 * Null when the list holds fewer than two vectors.
	 */
	public EamKnowledgeVector<PlayersAction> getSecondBest() {
		if (list.size() >= 2) {
			return (list.get(1));
		} else {
			return null;
		}
	}
	/**
	 * Check if from first element there is a "later" vector, which could
	 * have a higher KnowledgeBasedPresumedValue
	 * @return true if there is such a "later" vector with high KnowledgeBasedPresumedValue
	 */
	public boolean knowledgeBasedPresumedValueOverridesAverageOrder() {
		if (list.size() < 2) return false;
		// Decides at the first index where the first vector has the higher KBPSV; entries after
		// that index are not examined.
		for (int i = 1; i < list.size(); i++) {
			int diffKBPSV = EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR.compareKnowledgeBasedPresumedValue(list.get(0), list.get(i));
			int diffAVG = EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR.comparePayoffAverage(list.get(0), list.get(i));
			if (diffKBPSV > 0 ) { // this vector has a higher KBPSV than the one at i
				if (diffAVG <= 0 ) {
					// in AVG order the vector at i is better,
					// ( if diffAVG == 0 AVG order ignores this difference)
					return true;
				} else if (diffAVG > 0 ){
					// vectors for the same card also in same KBPSV order
					return false;
				}				
			}			
		}
		return false;
	}

	/**
	 * @return size of the first vector whose action is not closed, or 0 if there is none
	 *
	 */
	public int getLength() {
		// Closed actions are skipped; the result is the number of values in the first open
		// action's vector.
		for (EamKnowledgeVector<PlayersAction> eamVector : list) {
			if (!(eamVector.getId()).close()) {
				return eamVector.size();
			}
		}
		return 0;
	}

	public String toShortString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		for (Iterator<EamKnowledgeVector<PlayersAction>> it = list.iterator(); it.hasNext();) {
			stringBuilder.append(it.next().toString(3, Conf.uptothreeafterdot));
			if (it.hasNext()) {
				stringBuilder.append(", ");
			}
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	public String toShortestString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		for (Iterator<EamKnowledgeVector<PlayersAction>> it = list.iterator(); it.hasNext();) {
			stringBuilder.append(it.next().toString(Conf.uptotwoafterdot));
			if (it.hasNext()) {
				stringBuilder.append(", ");
			}
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	@Override
	public String toString() {
		return list.toString();
	}

	@Override
	public Iterator<EamKnowledgeVector<PlayersAction>> iterator() {
		return list.iterator();
	}
}
