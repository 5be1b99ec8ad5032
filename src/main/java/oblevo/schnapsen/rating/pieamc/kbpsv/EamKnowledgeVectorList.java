/*
 * Holds one rating vector per players action and is filled product by product; afterwards it can
 * be ordered and queried for the top entries. Actions are copied on construction, and write finds
 * the matching vector by equality with the product's action.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv;

import at.softwisdom.eam.EamKnowledgeVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;

public class EamKnowledgeVectorList implements Iterable<EamKnowledgeVector<PlayersAction>> {

	private final List<EamKnowledgeVector<PlayersAction>> list;

	public EamKnowledgeVectorList() {
		list = new ArrayList<>();
	}

	public EamKnowledgeVectorList(List<PlayersAction> pas) {
		list = new ArrayList<>();
		for (PlayersAction playersAction : pas) {
			list.add(new EamKnowledgeVector(new PlayersAction(playersAction)));
		}
	}

	/**
	 * Linear scan over the actions; a product whose action has no vector throws, which the
	 * extractor logs.
	 */
	public void write(EamKnowledgeProduct eamKnowledgeProduct) throws PlayersActionNotFoundException {
		for (EamKnowledgeVector<PlayersAction> eamKnowledgeVector : list) {
			if (eamKnowledgeVector.getId().equals(eamKnowledgeProduct.getPlayersAction())) {
				eamKnowledgeVector.add(eamKnowledgeProduct.getRating());
				return;
			}
		}

		throw new PlayersActionNotFoundException(eamKnowledgeProduct.getPlayersAction().toString());
	}


	/**
	 * Sorting ascending and then reversing puts the greatest element first, which getBest and
	 * getSecondBest then return.
	 */
	public void sortDescending (Comparator<EamKnowledgeVector> comparator) {
		Collections.sort(list, comparator);
		Collections.reverse(list);
	}

	public void shuffle() {
		Collections.shuffle(list);
	}

	public EamKnowledgeVector<PlayersAction> getBest() {
		if (list.size() >= 1) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public EamKnowledgeVector<PlayersAction> getSecondBest() {
		if (list.size() >= 2) {
			return list.get(1);
		} else {
			return null;
		}
	}
	
	/**
	 * Compares the first entry with each later one and decides at the first entry it beats by
	 * knowledge-based presumed value: true if it does not also beat that entry by payoff average,
	 * false if it does; entries it does not beat are skipped. E.g. for [A,B,C] with A tying B and
	 * beating C while trailing C on average, the result is true.
	 */
	public boolean knowledgeBasedPresumedValueOverridesAverageOrder () {
		if (list.size()<2) {
			return false;
		}
		
		for (int i = 1; i<list.size(); i++) {
			int diffKBPSV = EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR.compareKnowledgeBasedPresumedValue(list.get(0), list.get(i));
			int diffAVG = EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR.comparePayoffAverage(list.get(0), list.get(i));
			
			if (diffKBPSV > 0) {
				if (diffAVG<=0) {
					return true;
				} else if (diffAVG > 0) {
					return false;
				}
			} 			
		}
		
		return false;
	}
	
	

	/**
	 * Returns the size of the first vector whose action's close() is false, or 0 if there is none;
	 * the rater uses it as the count of rated worlds.
	 */
	public int getLength() {
		for (EamKnowledgeVector<PlayersAction> eamVector : list) {
			if (!eamVector.getId().close()) {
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

	public String toString() {
		return list.toString();
	}

	@Override
	public Iterator<EamKnowledgeVector<PlayersAction>> iterator() {
		return list.iterator();
	}
}
