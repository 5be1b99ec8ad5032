/*
 * Gathers one BummerlStateStatistic per state from recorded Bummerl state sequences and turns the
 * win counts into win probability estimates. add(List) labels every state of a finished sequence
 * as won or lost by its last state, and add(state, won) either appends a new entry or merges into
 * the entry found through equals on the state. probability mixes the measured rate with the prior
 * minScore/(maxScore+minScore), weighted by how often states were visited. consistencyCheckString
 * uses those estimates to report neighbouring states whose estimates are not ordered as the scores
 * are. Lists are stored either by Java serialization or as one text line per entry.
 */
package oblevo.schnapsen.util.bummerlstats;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oblevo.schnapsen.Conf;

public class BummerlStateStatisticList implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * MEASURED is handled by the default branch of probability; MOST and MOST100 blend toward the
     * measured rate up to 500 and 100 visits, LOWEST_MOST100 up to 100 visits of the least visited
     * entry.
     */
    public static enum ProbabilityCalculation { MEASURED, AD_HOC_PLUS0, MOST, MOST100, LOWEST_MOST100 };
    /**
     * Visit count from which MOST uses the measured rate alone.
     */
    public static final int MINIMAL_NUMBER_OF_TIMES = 500;
    
    /**
     * Searched linearly by find, indexOf and the probability helpers, so every lookup walks the
     * whole list.
     */
    final List<BummerlStateStatistic> list;
    
    public BummerlStateStatisticList() {
        this.list = new ArrayList<BummerlStateStatistic>();
    }
    
    private BummerlStateStatisticList(List<BummerlStateStatistic> list) {
        this.list = list;
    }
    
    /**
     * Builds a new list from new swapped entries; the given list and its entries are left
     * unchanged.
     */
    public static BummerlStateStatisticList invertPlayers(BummerlStateStatisticList bssl) {
    	BummerlStateStatisticList inverted = new BummerlStateStatisticList();
    	for (BummerlStateStatistic bss : bssl.list) {
    		inverted.list.add( BummerlStateStatistic.invertPlayers(bss) );
    	}
    	return inverted;
    }
    
    /**
     * Uses BummerlState.compareTo: lower score sum first, and within one sum lower maxScore first.
     */
    public void sort() {
        Collections.sort(list);
    }
    
    /**
     * Sorts this.list according to the given Comparator.
     */
    public void sort(Comparator<BummerlStateStatistic> comparator) {
        Collections.sort(list, comparator);
    }
    
    /**
     * Wraps the single result as a one-visit entry (one win if won) so that a known state only
     * needs merge and an unknown one can be appended as is.
     */
    public void add(BummerlState bummerlState, boolean won) {
        BummerlStateStatistic fromBummerlState = new BummerlStateStatistic(bummerlState);
        fromBummerlState.addVisit();
        if (won) fromBummerlState.addWon(); 
        
        int index = list.indexOf(fromBummerlState);
        if (index < 0) {
            list.add(fromBummerlState);
        } else {
            list.get(index).merge(fromBummerlState);
        }
    }
    
    /**
     * The last state decides the outcome for all earlier ones: maxScore <= 0 counts them as won,
     * otherwise minScore <= 0 counts them as lost, and a non-terminal last state records nothing.
     * The last state itself is never recorded. For [7, 7], [5, 7], [5, 4], [0, 4] the three first
     * states each get a won visit. An empty list throws IndexOutOfBoundsException at get(-1).
     */
    public void add(List<BummerlState> bummerlStates) {
        if (bummerlStates.get(bummerlStates.size()-1).maxScore <= 0) {
            for (int i = 0; i < bummerlStates.size()-1; i++) {
                add(bummerlStates.get(i), true);
            }
        } else if (bummerlStates.get(bummerlStates.size()-1).minScore <= 0) {
            for (int i = 0; i < bummerlStates.size()-1; i++) {
                add(bummerlStates.get(i), false);
            }
        }
    }
    
    /**
     * Returns null when the state has no entry; toMySortedString then prints "null" for it.
     */
    public BummerlStateStatistic find(BummerlState bummerlState) {
        for (BummerlStateStatistic bss : list) {
            if (bss.bummerlState.equals(bummerlState)) return bss;
        }
        return null;
    }
    
    /**
     * Unseen states give 0, which the probability modes treat as "use the prior only".
     */
    public int nrOfTimesSeen(BummerlState bummerlState) {
        for (BummerlStateStatistic listState : list) {
            if (bummerlState.equals(listState.bummerlState)) return listState.visited;
        }
        return 0;
    }

    /**
     * Returns Integer.MAX_VALUE for an empty list.
     */
    public int lowestNrOfTimesSeen() {
    	int lowest = Integer.MAX_VALUE;
        for (BummerlStateStatistic listState : list) {
        	if (listState.visited < lowest) lowest = listState.visited;
        }
    	return lowest;
    }

    /**
     * Reads the first matching entry; a state without an entry gives NaN rather than 0.
     */
    public double measuredProbability(BummerlState bummerlState) {
        for (BummerlStateStatistic listState : list) {
            if (bummerlState.equals(listState.bummerlState)) return ((double)listState.won) / listState.visited;
        }
        return Double.NaN; // if the state was never seen, answer is undefined
    }
    
    /**
     * Terminal states are answered before any lookup: Max at 0 points is a certain win, Min at 0 a
     * certain loss. Otherwise the prior minScore/(maxScore+minScore) favours the side with fewer
     * points left, e.g. [2, 6] gives 6/8 = 0.75.
     */
    public double probability(BummerlState bummerlState,
    		ProbabilityCalculation probabilityCalculation) {
    	
        if (bummerlState.maxScore <= 0) return 1.0; // If it is a winning state, probability is always 1.0
        if (bummerlState.minScore <= 0) return 0.0; // If it is a losing state, probability is always 0.0
        
        switch (probabilityCalculation) {
        case AD_HOC_PLUS0 : return bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore);
        case MOST : {
                        int nots = nrOfTimesSeen(bummerlState);
                        if (nots >= MINIMAL_NUMBER_OF_TIMES) return measuredProbability(bummerlState);
                        if (nots < 1) return bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore);
                        // The weight on the measured rate grows linearly with visits: [2, 6] seen
                        // 200 times with measured 0.6 gives 0.4*0.6 + 0.6*0.75 = 0.69.
                        return (nots/((double)MINIMAL_NUMBER_OF_TIMES)) * measuredProbability(bummerlState) + (1-nots/((double)MINIMAL_NUMBER_OF_TIMES)) * (bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore));
        }
        case MOST100 : {
                        int nots100 = nrOfTimesSeen(bummerlState);
                        if (nots100 >= 100) return measuredProbability(bummerlState);
                        if (nots100 < 1) return bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore);
                        return (nots100/100.0) * measuredProbability(bummerlState) + (1-nots100/100.0) * (bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore));
        }
        // With an empty list lowestNrOfTimesSeen is Integer.MAX_VALUE, but the min with
        // nrOfTimesSeen (0 for an absent state) still yields 0 and so the prior.
        case LOWEST_MOST100 : {
                        // The weight comes from the least visited state in the whole list, so
                        // every state gets the same weight; a state not in the list gets the prior.
                        int lowest = Math.min(lowestNrOfTimesSeen(), nrOfTimesSeen(bummerlState));
                        if (lowest >= 100) return measuredProbability(bummerlState);
                        if (lowest < 1) return bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore);
                        return (lowest/100.0) * measuredProbability(bummerlState) + (1-lowest/100.0) * (bummerlState.minScore / ((double)bummerlState.maxScore + (double)bummerlState.minScore));
        }
        // Covers MEASURED, so an unseen non-terminal state gives NaN here.
        default : return measuredProbability(bummerlState);
        }
    }


    /**
     * Takes all Bummerl states as saved so far and represents them in a readable table.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (BummerlStateStatistic bummerlStateStatistic : list) {
            stringBuilder.append(bummerlStateStatistic.toString() + "\n");
        }
        
        return stringBuilder.toString();
    }

    /**
     * Requires an entry for [7, 7]; find returns null otherwise and the toString call fails.
     */
    public String toSignatureString() {
        BummerlStateStatistic sevenSeven = find( BummerlState.fromValues(7,7) );
        return "..." + sevenSeven.toString();
    }
    
    /**
     * Prints all 49 states with both scores in 1..7, grouped by the smaller score: [i, i] first,
     * then the pairs [i, j] and [j, i] for each larger j.
     */
    public String toMySortedString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 1; i <= 7; i++) {
            BummerlState bummerlState = BummerlState.fromValues(i,i);
            stringBuilder.append(find(bummerlState) + "\n");
            for (int j = i+1; j <= 7; j++) {
                bummerlState = BummerlState.fromValues(i,j);
                stringBuilder.append(find(bummerlState) + "\n");
                bummerlState = BummerlState.fromValues(j,i);
                stringBuilder.append(find(bummerlState) + "\n");
            }
        }
        
        return stringBuilder.toString();
    }
    
    
    /**
     * Runs the consistency check with ProbabilityCalculation.MOST.
     */
    public String consistencyCheckString() {
        return consistencyCheckString(ProbabilityCalculation.MOST);
    }
    
    /**
     * Expects the estimate to fall when Max needs one more point ([i+1, j] below [i, j]) and when
     * Min needs one fewer ([i, j-1] below [i, j]). The nested loops check both neighbours for i
     * 1..6 and j 7..2; the two loops after them cover the row [i, 1] and the column [7, j] that
     * the grid leaves out. Equal estimates are also reported because the tests use >=, and each
     * report ends with both visit counts.
     */
    public String consistencyCheckString(ProbabilityCalculation probabilityCalculation) {
        StringBuilder stringBuilder = new StringBuilder();
        
        for (int i = 1; i < 7; i++) {
            for (int j = 7; j > 1; j--) {
                BummerlState bummerlState = BummerlState.fromValues(i,j);
                BummerlState lower = BummerlState.fromValues(i+1,j);
                if (probability(lower, probabilityCalculation) >= probability(bummerlState, probabilityCalculation)) {
                    stringBuilder.append("Inconsistent since "+lower+" >= "+ bummerlState +" ("+Conf.threedigitpercent.format(probability(lower, probabilityCalculation))+" >= "+Conf.threedigitpercent.format(probability(bummerlState, probabilityCalculation))+") ["+nrOfTimesSeen(lower)+", "+nrOfTimesSeen(bummerlState)+"]\n");
                }
                BummerlState right = BummerlState.fromValues(i,j-1);
                if (probability(right, probabilityCalculation) >= probability(bummerlState, probabilityCalculation)) {
                    stringBuilder.append("Inconsistent since "+right+" >= "+ bummerlState +" ("+Conf.threedigitpercent.format(probability(right, probabilityCalculation))+" >= "+Conf.threedigitpercent.format(probability(bummerlState, probabilityCalculation))+") ["+nrOfTimesSeen(right)+", "+nrOfTimesSeen(bummerlState)+"]\n");
                }
            }
        }
        for (int i = 1; i < 7; i++) {
            BummerlState bummerlState = BummerlState.fromValues(i,1);
            BummerlState lower = BummerlState.fromValues(i+1,1);

            if (probability(lower, probabilityCalculation) >= probability(bummerlState, probabilityCalculation)) {
                stringBuilder.append("Inconsistent since "+lower+" >= "+ bummerlState +" ("+Conf.threedigitpercent.format(probability(lower, probabilityCalculation))+" >= "+Conf.threedigitpercent.format(probability(bummerlState, probabilityCalculation))+") {"+nrOfTimesSeen(lower)+", "+nrOfTimesSeen(bummerlState)+"]\n");
            }
        }
        for (int j = 7; j > 1; j--) {
            BummerlState bummerlState = BummerlState.fromValues(7,j);
            BummerlState right = BummerlState.fromValues(7,j-1);

            if (probability(right, probabilityCalculation) >= probability(bummerlState, probabilityCalculation)) {
                stringBuilder.append("Inconsistent since "+right+" >= "+ bummerlState +" ("+Conf.threedigitpercent.format(probability(right, probabilityCalculation))+" >= "+Conf.threedigitpercent.format(probability(bummerlState, probabilityCalculation))+") ["+nrOfTimesSeen(right)+", "+nrOfTimesSeen(bummerlState)+"]\n");
            }
        }
        
        // An empty report is replaced so the result always has at least one line.
        if (stringBuilder.length() < 1) stringBuilder.append("List is consistent\n");
        
        return stringBuilder.toString();
    }
    
    
    /**
     * Serializes the whole object including its entries; readFromFile reverses it.
     */
    public static void writeToFile(String filename, BummerlStateStatisticList bssl) throws IOException {
        FileOutputStream fos = new FileOutputStream(filename);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(bssl);
        oos.close();
        fos.close();
    }

    
    /**
     * The cast fails with ClassCastException if the file holds another serialized type; the stream
     * is closed in finally even when reading throws.
     */
    public static BummerlStateStatisticList readFromFile(String filename) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(filename);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            
            BummerlStateStatisticList list = (BummerlStateStatisticList)ois.readObject();
            
            ois.close();
            return list;
        } finally {
            fis.close();
        }
    }
    
    /**
     * Writes one toFileString line per entry, in the list's current order, in the form
     * readFromTextFile expects.
     */
    public static void writeToTextFile(String filename, BummerlStateStatisticList bssl) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
        
        for (BummerlStateStatistic bss : bssl.list) {
            writer.write(bss.toFileString());
            writer.newLine();
        }
        
        writer.close();
    }
    
    /**
     * Same line format as writeToTextFile, built in memory with '\n' separators.
     */
    public static String toTextFileString(BummerlStateStatisticList bssl) {
        StringBuilder sb = new StringBuilder();
        for (BummerlStateStatistic bss : bssl.list) {
        	sb.append(bss.toFileString());
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Any malformed line, including an empty one, makes fromFileString throw
     * IllegalArgumentException and aborts the read; the reader is closed in finally. Lines are
     * kept as read, without merging equal states.
     */
    public static BummerlStateStatisticList readFromTextFile(String filename) throws IOException {
        String line;
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        List<BummerlStateStatistic> list = new ArrayList<BummerlStateStatistic>();
        
        try {
            while ((line = reader.readLine()) != null) {
                BummerlStateStatistic bss = BummerlStateStatistic.fromFileString(line);
                list.add(bss);
            }
        } finally {
            reader.close();
        }
        return new BummerlStateStatisticList(list);
    }
    
    
    /**
     * Non-static so it can call the enclosing list's probability; it orders by the prior alone,
     * lowest first, so counts have no effect. An instance is created through a list, as list.new
     * ConsistencyComparator().
     */
    public class ConsistencyComparator implements Comparator<BummerlStateStatistic> {
        @Override
        public int compare(BummerlStateStatistic bummerlStateStatistic1, BummerlStateStatistic bummerlStateStatistic2) {
            double prob1 = probability(bummerlStateStatistic1.bummerlState, ProbabilityCalculation.AD_HOC_PLUS0);
            double prob2 = probability(bummerlStateStatistic2.bummerlState, ProbabilityCalculation.AD_HOC_PLUS0);
            if (prob1 > prob2) return 1;
            if (prob1 < prob2) return -1;
            return 0;
        }

    }
}
