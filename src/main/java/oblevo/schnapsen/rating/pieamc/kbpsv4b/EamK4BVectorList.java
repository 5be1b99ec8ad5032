/*
 * Holds one EamK4BVector per candidate PlayersAction of a single situation and collects ratings
 * for them. write routes each EamK4BProduct's rating to the vector whose id equals the product's
 * action. calculateProbabilities then derives presumed, minimal and tiebreaking probabilities in
 * each vector, and sortDescending followed by getBest or presumedProbabilityMakesTheDifference
 * picks and judges the leading action. The static factories build new lists by copying, replacing
 * one vector, parsing text, remapping suits or reweighting knowledge, and each assigns the private
 * field directly. The text forms join per-vector strings with '|', and fromHumanReadableString
 * reads the plain form back.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import at.softwisdom.eam.EamKnowledgeValue;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.rating.PlayersActionNotFoundException;
import oblevo.schnapsen.util.HumanReadable;
import oblevo.schnapsen.util.bummerlstats.BummerlState;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

public class EamK4BVectorList implements Iterable<EamK4BVector<PlayersAction>>, HumanReadable {

    /**
     * Order is significant: getBest, presumedProbabilityMakesTheDifference, hashCode and every
     * text form depend on it. It is null only between the private constructor and the factory
     * assignment that follows it.
     */
    private List<EamK4BVector<PlayersAction>> list;


    /**
     * Wraps a new PlayersAction copy of each given action in a fresh vector, keeping input order;
     * duplicate actions give duplicate vectors, and write only ever reaches the first of them.
     */
    public EamK4BVectorList(final List<PlayersAction> pas) {

        this.list = new ArrayList<>();

        for(PlayersAction pa : pas)
            this.list.add(new EamK4BVector<>(new PlayersAction(pa)));

    }

    /**
     * Only the static factories call this, and each sets list right afterwards; any other method
     * would hit the null list.
     */
    private EamK4BVectorList() {
        this.list = null;
    }

    @Override
    public String toHumanReadableString() {

        StringBuilder sb = new StringBuilder();
        // '|' goes between elements but not after the last, so an empty list yields an empty
        // string.
        for(Iterator<EamK4BVector<PlayersAction>> it = this.iterator(); it.hasNext(); ) {
            sb.append(it.next().toHumanReadableString());
            if(it.hasNext()) sb.append("|");
        }
        return sb.toString();
    }


    public String toHumanReadableString(final DecimalFormat DOUBLE_FORMAT) {

        StringBuilder sb = new StringBuilder();
        for(Iterator<EamK4BVector<PlayersAction>> it = this.iterator(); it.hasNext(); ) {
            // Same '|' joining as the plain form, with each vector formatting its numbers through
            // DOUBLE_FORMAT.
            sb.append(it.next().toHumanReadableString(DOUBLE_FORMAT));
            if(it.hasNext()) sb.append("|");
        }
        return sb.toString();

    }


    public String toHumanReadableStringNoKnowledge(final DecimalFormat DOUBLE_FORMAT) {

        StringBuilder sb = new StringBuilder();
        for(Iterator<EamK4BVector<PlayersAction>> it = this.iterator(); it.hasNext(); ) {
            // Same '|' joining, using the vectors' form without knowledge values.
            sb.append(it.next().toHumanReadableStringNoKnowledge(DOUBLE_FORMAT));
            if(it.hasNext()) sb.append("|");
        }
        return sb.toString();

    }


    public String toHumanReadableStringPlayersActionKnowledge(final DecimalFormat DOUBLE_FORMAT) {

        StringBuilder sb = new StringBuilder();
        for(Iterator<EamK4BVector<PlayersAction>> it = this.iterator(); it.hasNext(); ) {
            // Same '|' joining, using the vectors' action-and-knowledge form.
            sb.append(it.next().toHumanReadableStringPlayersActionKnowledge(DOUBLE_FORMAT));
            if(it.hasNext()) sb.append("|");
        }
        return sb.toString();

    }


    /**
     * Writes a tab-separated table for plotting how the probabilities evolve as more entries of
     * each vector are taken into account. It recalculates every vector's probabilities in place,
     * so afterwards they hold the values of the last row, not of a full calculation. Nothing is
     * propagated on I/O failure.
     */
    public void writeRunningAveragesToGnuplotFile(final BummerlState bummerlState,
                                                  final BummerlStateStatisticList bssl,
                                                  final String filename) {

        try (final Writer writer
                     = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),"utf-8"))) {

            writer.write("#NR\t");
            // Header row: "#NR" then each vector's id, tab-separated, ending in a newline after
            // the last id.
            for(Iterator<EamK4BVector<PlayersAction>> it = this.list.listIterator(); it.hasNext(); ) {
                EamK4BVector<PlayersAction> pv = it.next();
                if(it.hasNext())
                    writer.write(pv.getId() + "\t");
                else
                    writer.write(pv.getId() + "\n");
            }

            // When vector sizes differ, getUniqueVectorLength is -1 and only the header is
            // written. With sizes of 4, rows 0 to 3 are produced.
            for(int i = 0; i < this.getUniqueVectorLength(); ++i) {

                // Row i uses upTo = i+1 with isMax fixed to true, so row 0 reflects one entry per
                // vector and the last row all of them.
                this.calculateProbabilities(bummerlState, bssl, true, i+1);
                writer.write(i + "\t");
                for(int j = 0; j < this.list.size(); ++j) {
                    EamK4BVector pv = this.list.get(j);
                    // Each vector contributes three columns, presumed, minimal and tiebreaking, so
                    // a row has 1 + 3n columns for n vectors.
                    writer.write(pv.getPresumedProbability() + "\t" +
                                 pv.getMinimalProbability() + "\t" +
                                 pv.getTiebreakingProbability());
                    if(j < this.list.size() - 1)
                        writer.write("\t");
                    else
                        writer.write("\n");
                }

            }

        } catch (IOException ioex) {
            // The failure is only printed; the caller cannot tell that the file is missing or
            // partly written.
            ioex.printStackTrace();
        }


    }


    /**
     * The result has its own list, so sorting, shuffling or reordering it leaves the source's
     * order untouched. Each element is whatever fromEamK4BVectorPlayersAction returns for the
     * source vector.
     */
    public static EamK4BVectorList fromEamK4BVectorList(EamK4BVectorList eamK4BVectorList) {

        // clone eamK4BVectorList
        final List<EamK4BVector<PlayersAction>> list = new ArrayList<>();
        for(EamK4BVector<PlayersAction> eamK4BVector : eamK4BVectorList.list) {
            list.add(EamK4BVector.fromEamK4BVectorPlayersAction(eamK4BVector));
        }

        final EamK4BVectorList ret = new EamK4BVectorList();
        ret.list = list;
        return ret;

    }

    public static EamK4BVectorList fromEamK4BVectorListIndexReplacement(EamK4BVectorList eamK4BVectorList,
                                                                        int index,
                                                                        EamK4BVector<PlayersAction> eamK4BVector) {

        // shallow copy of the list with the vector at index replaced
        final List<EamK4BVector<PlayersAction>> list = new ArrayList<>();

        // An index outside 0..size-1 matches no position, so the result is then a plain shallow
        // copy with nothing replaced.
        for(int i = 0; i < eamK4BVectorList.list.size(); ++i)
            if(i != index)
                list.add(eamK4BVectorList.list.get(i));
            else
                list.add(eamK4BVector);


        final EamK4BVectorList ret = new EamK4BVectorList();
        ret.list = list;
        return ret;

    }


    /**
     * Inverse of toHumanReadableString(): every element gets the same knowledge value. This only
     * works if no vector's own text contains '|'.
     */
    public static EamK4BVectorList fromHumanReadableString(final String s, final double knowledge) {

        final List<EamK4BVector<PlayersAction>> list = new ArrayList<>();

        // The '|' is escaped because split takes a regex. Trailing empty pieces are dropped, but
        // an empty s still passes one empty string to the vector parser.
        final String[] evalActions = s.split("\\|");
        for (String evalAction : evalActions) {
            list.add(EamK4BVector.fromHumanReadablePlayersActionString(evalAction, knowledge));
        }

        final EamK4BVectorList eamK4BVectorList = new EamK4BVectorList();
        eamK4BVectorList.list = list;
        return eamK4BVectorList;
    }


    /**
     * Returns a new list and applies the suit mapping to each copy's id through getId, leaving the
     * input list's order unchanged.
     */
    public static EamK4BVectorList applySuitBijection(final EamK4BVectorList eamK4BVectorList,
                                                      final Map<Character, Character> bijection) {

        final List<EamK4BVector<PlayersAction>> list = new ArrayList<>();

        for(EamK4BVector<PlayersAction> eamK4BVector : eamK4BVectorList.list) {
            EamK4BVector<PlayersAction> copy = EamK4BVector.fromEamK4BVectorPlayersAction(eamK4BVector);
            copy.getId().applySuitBijection(bijection);
            list.add(copy);
        }

        final EamK4BVectorList transformedEamK4BVectorList = new EamK4BVectorList();
        transformedEamK4BVectorList.list = list;
        return transformedEamK4BVectorList;

    }


    /**
     * Matches by PlayersAction.equals, the same test that write and putActionInLastPlace use.
     */
    public boolean contains(PlayersAction action) {
        for(EamK4BVector<PlayersAction> evalAction : this.list) {
            if(evalAction.getId().equals(action)) return true;
        }
        return false;
    }


    /**
     * Returns the ids as getId hands them out, in list order; unlike the overload below, no copies
     * are made here.
     */
    public List<PlayersAction> playersActions() {

        final List<PlayersAction> actions = new ArrayList<>();
        for(EamK4BVector<PlayersAction> evalAction : this.list) {
            actions.add(evalAction.getId());
        }
        return actions;
    }


    /**
     * Each id is first copied with the PlayersAction copy constructor and only the copy is
     * remapped, so the stored ids are not passed to applySuitBijection.
     */
    public List<PlayersAction> playersActions(final Map<Character, Character> bijection) {

        final List<PlayersAction> actions = new ArrayList<>();
        for(EamK4BVector<PlayersAction> evalAction : this.list) {
            final PlayersAction actionCopy = new PlayersAction(evalAction.getId());
            actionCopy.applySuitBijection(bijection);
            actions.add(actionCopy);
        }
        return actions;
    }


    /**
     * Moves only the first matching vector to the end, keeping the others in relative order.
     * Returns false and leaves the list unchanged when nothing matches.
     */
    public boolean putActionInLastPlace(final PlayersAction playersAction) {

        EamK4BVector<PlayersAction> found = null;

        // The ListIterator's remove avoids a ConcurrentModificationException, and the break stops
        // before the iterator is used again.
        for(ListIterator<EamK4BVector<PlayersAction>> it = this.list.listIterator(); it.hasNext(); ) {
            final EamK4BVector<PlayersAction> action = it.next();
            if(action.getId().equals(playersAction)) {
                it.remove();
                found = action;
                break;
            }
        }

        if(found != null) {
            this.list.add(found);
            return true;
        }
        return false;

    }


    /**
     * Builds new vectors with the same ids. Payoff, error frequency and minimal gain on error are
     * carried over unchanged, while each knowledge value is passed with
     * knowledgeFixedOnImperfectInformation through SituationExtended.weightWidthFixedKnowledge.
     */
    public static EamK4BVectorList weightKnowledges(final EamK4BVectorList eamK4BVectorList,
                                                    final double knowledgeFixedOnImperfectInformation) {

        // clone eamK4BVectorList while weighting
        final List<EamK4BVector<PlayersAction>> list = new ArrayList<>();
        for(EamK4BVector<PlayersAction> eamK4BVector : eamK4BVectorList.list) {

            final ArrayList<EamKnowledgeValue> eamKnowledgeValues = new ArrayList<>();
            for(ListIterator<EamKnowledgeValue> vit = eamK4BVector.getEamKnowledgeValues().listIterator(); vit.hasNext();) {
                final EamKnowledgeValue eav = vit.next();
                eamKnowledgeValues.add(
                        EamKnowledgeValue.fromValues(eav.getPayoff(), eav.getRelFreqOfError(),
                                                     eav.getMinGainOnError(),
                                                     SituationExtended.weightWidthFixedKnowledge(eav.getKnowledge(),
                                                                                                 knowledgeFixedOnImperfectInformation)
                        ));

            }
            // The new vector shares the source vector's id object and holds the freshly built
            // value list.
            list.add(new EamK4BVector<>(eamK4BVector.getId(), eamKnowledgeValues));
        }

        final EamK4BVectorList ret = new EamK4BVectorList();
        ret.list = list;
        return ret;

    }


    /**
     * Writes a product to its corresponding eamK4BVector.
     *
     * @param eamK4BProduct
     *        An eamK4BProduct.
     * @throws PlayersActionNotFoundException
     *         If products Players Action does not map to a Vector.
     */
    public void write(EamK4BProduct eamK4BProduct) throws PlayersActionNotFoundException {

        // Stops at the first vector whose id equals the product's action, so with duplicate ids
        // later vectors never receive ratings.
        for(EamK4BVector<PlayersAction> eamK4BVector : this.list) {
            if(eamK4BVector.getId().equals(eamK4BProduct.getPlayersAction())) {
                eamK4BVector.add(eamK4BProduct.getRating());
                return;
            }
        }
        throw new PlayersActionNotFoundException(eamK4BProduct.getPlayersAction().toString());
    }


    /**
     * Returns all knowledge values for all Eam values for all Players Actions of this Eam Vector list.
     *
     * @return
     *          All Knowledge Values.
     */
    public List<Double> getAllKnowledgeValues() {

        // Flattened in list order, then value order within each vector; its length is the total
        // number of stored values.
        ArrayList<Double> knowledgeValues = new ArrayList<>();
        for(EamK4BVector<PlayersAction> vector : this.list)
            for(EamKnowledgeValue eamKnowledgeValue : vector.getEamKnowledgeValues())
                knowledgeValues.add(eamKnowledgeValue.getKnowledge());

        return knowledgeValues;
    }


    public void sortDescending(final Comparator<EamK4BVector<PlayersAction>> comparator) {

        // Sorting ascending and then reversing puts the largest first. Equal elements end in the
        // reverse of their prior relative order, because the stable sort keeps them and the
        // reverse flips them.
        Collections.sort(this.list, comparator);
        Collections.reverse(this.list);

    }

    public void shuffle() {
        Collections.shuffle(this.list);
    }


    /**
     * Assumes the list was sorted best first, for example with sortDescending. Returns null for an
     * empty list.
     */
    public EamK4BVector<PlayersAction> getBest() {

        if(this.list.size() >= 1) {
            return this.list.get(0);
        }
        return null;
    }


    /**
     * Compares the first vector of the (best first) ordered list against the best minimal
     * probability found among the remaining vectors.
     *
     * @return
     *          2 if another vector has a better minimal probability than the first one,
     *          1 if the minimal probabilities are equal and the first one has the better presumed probability,
     *          0 otherwise.
     */
    public int presumedProbabilityMakesTheDifference() {

        // Fewer than two vectors leaves nothing to compare against, so the result is 0.
        if(this.list.size() < 2)
            return 0;

        double bestPresumedProbability = this.list.get(0).getPresumedProbability();
        double minimalProbabilityToBestPresumedProbability = this.list.get(0).getMinimalProbability();

        // Starts far below any probability, so the first remaining vector whose minimal
        // probability compares higher replaces it.
        double bestMinimalProbability = Integer.MIN_VALUE;
        double lowestPresumedProbabilityToBestMinimalProbability = Integer.MIN_VALUE;


        for(int i = 1; i < this.list.size(); ++i) {

            final double currentMinimalProbability = this.list.get(i).getMinimalProbability();
            // A negative result makes the current vector the new best. An equal result keeps the
            // best value but takes this vector's presumed probability, so among ties the last one
            // seen is kept.
            final int minimalDiff = EamK4BVector.PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR.compareByValue(bestMinimalProbability, currentMinimalProbability);
            if(minimalDiff < 0) {
                bestMinimalProbability = currentMinimalProbability;
                lowestPresumedProbabilityToBestMinimalProbability = this.list.get(i).getPresumedProbability();
            } else if(minimalDiff == 0)
                lowestPresumedProbabilityToBestMinimalProbability = this.list.get(i).getPresumedProbability();

        }

        // Example: first vector with minimal 0.4 and presumed 0.6, others with minimal 0.3 and
        // 0.4. If compareByValue finds 0.4 equal to 0.4, 0.6 is compared against the presumed
        // value of the 0.4 vector, and 1 is returned only if 0.6 comes out higher.
        final int minimalDiff = EamK4BVector.PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR.compareByValue(minimalProbabilityToBestPresumedProbability, bestMinimalProbability);
        if(minimalDiff < 0) return 2;
        if(minimalDiff == 0) {
            if(EamK4BVector.PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR.compareByValue(bestPresumedProbability,
                                                                                   lowestPresumedProbabilityToBestMinimalProbability) > 0)
                return 1;
        }
        return 0;

    }


    /**
     * Returns the size of the first vector whose id's close() is false. Returns 0 when the list is
     * empty or every id is close.
     */
    public int getLength() {

        for(EamK4BVector<PlayersAction> eamVector : this.list) {
            if(!eamVector.getId().close())
                return eamVector.size();
        }
        return 0;
    }



    /**
     * Returns the common size when all vectors have the same size, otherwise -1. Sizes 5,5,5 give
     * 5; sizes 5,4 give -1; an empty list also gives -1, because length never leaves its start
     * value.
     */
    public int getUniqueVectorLength() {

        int length = -1;
        for(EamK4BVector<PlayersAction> eamVector : this.list) {
            if(length < 0)
                length = eamVector.size();
            else if(length != eamVector.size())
                return -1;
        }
        return length;
    }


    public void calculateProbabilities(BummerlState bummerlState,
                                       BummerlStateStatisticList bummerlStateStatisticList,
                                       boolean isMax) {

        // Runs over every vector in list order with the same arguments; each vector stores its own
        // results.
        for(EamK4BVector<PlayersAction> eamVector : this.list)
            eamVector.calculateProbabilities(bummerlState, bummerlStateStatisticList, isMax);

    }


    public void calculateProbabilities(BummerlState bummerlState,
                                       BummerlStateStatisticList bummerlStateStatisticList,
                                       boolean isMax, int upTo) {

        // Same as the overload above, with upTo passed to each vector to limit the calculation, as
        // the gnuplot writer does row by row.
        for(EamK4BVector<PlayersAction> eamVector : this.list)
            eamVector.calculateProbabilities(bummerlState, bummerlStateStatisticList, isMax, upTo);

    }


    public String toShortString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for(Iterator<EamK4BVector<PlayersAction>> it = this.list.iterator(); it.hasNext(); ) {
            // Uses the bracketed, comma-separated layout of List.toString, with each vector
            // shortened to toString(3, Conf.uptothreeafterdot).
            stringBuilder.append(it.next().toString(3, Conf.uptothreeafterdot));
            if(it.hasNext()) stringBuilder.append(", ");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }



    public String toShortestString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for(Iterator<EamK4BVector<PlayersAction>> it = this.list.iterator(); it.hasNext(); ) {
            // Same layout, with each vector formatted by toString(Conf.uptosixafterdot) only.
            stringBuilder.append(it.next().toString(Conf.uptosixafterdot));
            if(it.hasNext()) stringBuilder.append(", ");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }


    @Override
    public int hashCode() {

        // A 17/31 fold over the vectors' hash codes, so the same vectors in another order usually
        // hash differently.
        int result = 17;
        for(final EamK4BVector<PlayersAction> eamK4BVector : this.list) {
            result = 31 * result + eamK4BVector.hashCode();
        }
        return result;
    }


    @Override
    public String toString() {
        return this.list.toString();
    }


    @Override
    public Iterator<EamK4BVector<PlayersAction>> iterator() {

        // Hands out the backing list's own iterator, so remove through it changes this list.
        return list.iterator();
    }


    /**
     * One "id,presumed,minimal,tiebreaking" record per vector, with the numbers formatted by
     * Conf.uptosevenafterdot and records separated by '|'.
     */
    public String parsefriendlyRatingString() {

        StringBuilder stringBuilder = new StringBuilder();
        for(ListIterator<EamK4BVector<PlayersAction>> it = this.list.listIterator(); it.hasNext(); ) {
            final EamK4BVector<PlayersAction> current = it.next();
            stringBuilder.append(current.getId() + "," +
                                 Conf.uptosevenafterdot.format(current.getPresumedProbability()) +
                                 "," +
                                 Conf.uptosevenafterdot.format(current.getMinimalProbability()) +
                                 "," +
                                 Conf.uptosevenafterdot.format(current.getTiebreakingProbability()));
            if(it.hasNext()) stringBuilder.append("|");
        }
        return stringBuilder.toString();

    }

}
