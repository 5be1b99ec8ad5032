/*
 * Keeps one EamVector per players action and collects the ratings of rated products into the
 * vector whose action is equal. It can order the vectors, best first, for reading. A typical use
 * builds the list from a situation's actions, writes each rated product, calls sortDescending, and
 * then reads getBest and getSecondBest. Open and closed lengths give the counts used in progress
 * logs.
 */
package oblevo.schnapsen.rating.pieamc;

import at.softwisdom.eam.EamVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;

/**
 * A list for keeping and comparing results produced by
 * rating schnapsen situations in the presence of uncertainty.
 */
public class EamVectorPlayersActionList implements Iterable<EamVector<PlayersAction>> {

    private final List<EamVector<PlayersAction>> list;

    /**
     * Each action is copied into a new PlayersAction that serves as the vector's id.
     */
    public EamVectorPlayersActionList(List<SimplePlayersAction> pas) {
        list = new ArrayList<EamVector<PlayersAction>>();
        for (PlayersAction playersAction : pas) {
            list.add(new EamVector<PlayersAction>(new PlayersAction(playersAction)));
        }
    }

    public EamVectorPlayersActionList() {
        list = new ArrayList<EamVector<PlayersAction>>();
    }

    /**
     * Moves the first vector whose id equals the action to the end; if none matches, the order
     * stays unchanged and false is returned.
     */
    public boolean putActionInLastPlace(PlayersAction playersAction) {
        EamVector<PlayersAction> found = null;
        for (ListIterator<EamVector<PlayersAction>> it = list.listIterator(); it.hasNext(); ) {
            EamVector<PlayersAction> action = it.next();
            if (action.getId().equals(playersAction)) {
                it.remove();
                found = action;
                break;
            }
        }
        if (found != null) {
            list.add(found);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the product's rating to the first vector with an equal action; throws
     * PlayersActionNotFoundException if there is none.
     */
    public void write(EamProduct eamProduct) throws PlayersActionNotFoundException {
        for (EamVector<PlayersAction> eamVector : list) {
            if (eamVector.getId().equals(eamProduct.getPlayersAction())) {
                eamVector.add(eamProduct.getRating());
                return;
            }
        }
        throw new PlayersActionNotFoundException(eamProduct.getPlayersAction().toString());
    }

    /**
     * Averages are recomputed so the comparator sees current values. Sorting ascending and then
     * reversing gives descending order, which also reverses the prior relative order of vectors
     * that compare equal.
     */
    public void sortDescending(Comparator<EamVector> comparator) {
        for (EamVector<PlayersAction> eamVector : list) {
            eamVector.calculateAllAverages();
        }
        Collections.sort(list, comparator);
        Collections.reverse(list);
    }

    public void shuffle() {
        Collections.shuffle(list);
    }

    /**
     * Null when the list is empty, and getSecondBest is null with fewer than two vectors.
     */
    public EamVector<PlayersAction> getBest() {
        if (list.size() >= 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public EamVector<PlayersAction> getSecondBest() {
        if (list.size() >= 2) {
            return list.get(1);
        } else {
            return null;
        }
    }

    public String parsefriendlyRatingString() {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ret.append(list.get(i).actionAndFakeExpValString(oblevo.schnapsen.Conf.twoafterdot));
            if (i < list.size()-1) ret.append('|');
        }
        return ret.toString();
    }

    /**
     * Compares the best vector with each later one in turn: code 2 returns true, code 3 returns
     * false, and any other code moves on. With fewer than two vectors, the result is false.
     */
    public boolean indifferenceResolvedByFakeExpValueOnly() {
        if (list.size() < 2) return false;
        for (int i = 1; i < list.size(); i++) {
            // compareTo yields a comparison code rather than a sign
            int diff = list.get(0).getFakeExpValEamaAverage().compareTo(list.get(i).getFakeExpValEamaAverage());
            if (diff == 2) return true;
            if (diff == 3) return false;
        }
        return false;
    }


    /**
     * Size of the first vector whose action does not close, used as the count of rated open
     * states; 0 when every action closes.
     */
    public int getOpenLength() {
        for (EamVector<PlayersAction> eamVector : list) {
            if (! eamVector.getId().close()) {
                return eamVector.size();
            }
        }
        return 0;
    }

    /**
     * Same as getOpenLength for the first closing action.
     */
    public int getClosedLength() {
        for (EamVector<PlayersAction> eamVector : list) {
            if (eamVector.getId().close()) {
                return eamVector.size();
            }
        }
        return 0;
    }

    /**
     * Like toShortestString, except each vector is rendered with toString(3).
     */
    public String toShortString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (Iterator<EamVector<PlayersAction>> it = list.iterator(); it.hasNext(); ) {
            EamVector<?> eamVector = it.next();
            stringBuilder.append(eamVector.toString(3));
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
        for (Iterator<EamVector<PlayersAction>> it = list.iterator(); it.hasNext(); ) {
            EamVector<?> eamVector = it.next();
            stringBuilder.append(eamVector.toString());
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
    public Iterator<EamVector<PlayersAction>> iterator() {
        return list.iterator();
    }

}
