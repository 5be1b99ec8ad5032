/*
 * Caches evaluated first-trick situations as EamK4BVectorLists, keyed by the integer form of the
 * CardList.Signature of a hand plus turnup card. fromLibFile loads "key|vectors" lines, add stores
 * results, and getValue hands out copies so callers can reorder them freely. The write methods
 * dump entries in ascending key order in several text forms, and the statistics report how many
 * worlds each entry holds through getUniqueVectorLength. All public instance methods synchronize
 * on the library, so one instance can be shared across threads.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.CardList;

public class FirstTrickLeadLib {

    /**
     * A TreeMap keeps keys sorted, which fixes the order of every file, dump, hashCode fold and
     * toString.
     */
    private final TreeMap<Integer, EamK4BVectorList> lib;

    public FirstTrickLeadLib() {
        this.lib = new TreeMap<>();
    }

    private FirstTrickLeadLib(final TreeMap<Integer, EamK4BVectorList> lib) {
        this.lib = lib;
    }


    /**
     * A duplicate key keeps the later line. A blank line or a non-numeric key throws
     * NumberFormatException, and a line without '|' fails at parts[1].
     */
    public static FirstTrickLeadLib fromLibFile(String libFile) throws IOException {

        TreeMap<Integer, EamK4BVectorList> lib = new TreeMap<>();
        try (BufferedReader br = new BufferedReader(new FileReader(libFile))) {

        String line;
        while((line = br.readLine()) != null) {

            // The limit 2 splits only at the first '|', so the rest keeps its own separators for
            // EamK4BVectorList to parse.
            final String[] parts = line.split("\\|", 2);
            lib.put(Integer.parseInt(parts[0]), EamK4BVectorList.fromHumanReadableString(parts[1], 0.3076923076923077));

        }
        }

        return new FirstTrickLeadLib(lib);
    }


    public synchronized int size() {
        return this.lib.size();
    }


    public synchronized void add(List<Card> hand, Card turnup, EamK4BVectorList evaluatedSituation) {

        // The stored list is the caller's object, not a copy, so later changes to it show in the
        // library; a repeated signature replaces the earlier entry.
        this.lib.put(CardList.Signature.fromHandAndTurnup(hand, turnup).toInt(), evaluatedSituation);

    }


    public synchronized void add(Integer key, EamK4BVectorList evaluatedSituation) {

        this.lib.put(key, evaluatedSituation);

    }


    public synchronized EamK4BVectorList getValue(List<Card> hand, Card turnup) {

        return this.getValue(Integer.valueOf(CardList.Signature.fromHandAndTurnup(hand, turnup).toInt()));

    }


    public synchronized EamK4BVectorList getValue(Integer key) {

        EamK4BVectorList value = this.lib.get(key);
        // Absent keys give null. Found entries are copied, so sorting or shuffling the result does
        // not reorder the stored list.
        if(value == null)
            return null;
        else
            return EamK4BVectorList.fromEamK4BVectorList(value);

    }


    public synchronized int worldsEvaluated(List<Card> hand, Card turnup) {

        // Returns 0 for an unknown situation; a stored entry with unequal vector sizes reports -1.
        final EamK4BVectorList evaluatedSituation = this.getValue(hand, turnup);
        if(evaluatedSituation == null)
            return 0;
        else
            return evaluatedSituation.getUniqueVectorLength();
    }


    public synchronized int worldsEvaluated(Integer key) {

        EamK4BVectorList evaluatedSituation = this.getValue(key);
        if(evaluatedSituation == null)
            return 0;
        else
            return evaluatedSituation.getUniqueVectorLength();
    }


    public synchronized double avgWorldsEvaluated() {

        long total = 0;
        int worlds = 0;
        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            total += entry.getValue().getUniqueVectorLength();
            ++worlds;
        }
        // An empty library divides 0.0 by 0.0 and yields NaN. Entries reporting -1 pull the
        // average down: lengths 10 and -1 average 4.5.
        return (double) total / (double) worlds;
        
    }
    
    
    public synchronized int minimalWorldsEvaluated() {
        
        // Integer.MAX_VALUE is returned unchanged when the library is empty.
        int worlds = Integer.MAX_VALUE;
        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            worlds = Math.min(worlds, entry.getValue().getUniqueVectorLength());
        }
        return worlds;
        
    }

    public synchronized void writeToHumanReadableFile(String libFile) throws IOException {

        // This plain form is the one fromLibFile reads back, though the reload assigns every value
        // its fixed knowledge instead of the stored one.
        final BufferedWriter writer = new BufferedWriter(new FileWriter(libFile));

        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            writer.write(entry.getKey().toString() + "|" + entry.getValue().toHumanReadableString() + "\n");
        }
        writer.close();
    }


    public synchronized void writeToHumanReadableFile(String libFile, DecimalFormat DOUBLE_FORMAT)
            throws IOException {

        // Same "key|vectors" lines as the plain file, with numbers formatted through
        // DOUBLE_FORMAT.
        final BufferedWriter writer = new BufferedWriter(new FileWriter(libFile));

        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            writer.write(entry.getKey().toString() + "|" +
                         entry.getValue().toHumanReadableString(DOUBLE_FORMAT) + "\n");
        }
        writer.close();
    }


    public synchronized void writeToHumanReadableFileNoKnowledge(String libFile,
                                                                 DecimalFormat DOUBLE_FORMAT)
            throws IOException {

        final BufferedWriter writer = new BufferedWriter(new FileWriter(libFile));

        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            writer.write(entry.getKey().toString() + "|" +
                         entry.getValue().toHumanReadableStringNoKnowledge(DOUBLE_FORMAT) + "\n");
        }
        writer.close();
    }


    public synchronized void writeToHumanReadableFilePlayersActionKnowledge(String libFile,
                                                                            DecimalFormat DOUBLE_FORMAT)
            throws IOException {

        final BufferedWriter writer = new BufferedWriter(new FileWriter(libFile));

        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            writer.write(entry.getKey().toString() + "|" +
                         entry.getValue().toHumanReadableStringPlayersActionKnowledge(DOUBLE_FORMAT) + "\n");
        }
        writer.close();
    }


    public synchronized List<Double> getAllKnowledgeValues() {

        ArrayList<Double> knowledgeValues = new ArrayList<>();
        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            knowledgeValues.addAll(entry.getValue().getAllKnowledgeValues());
        }
        return knowledgeValues;

    }


    public synchronized void dumpToTerminal() {

        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            System.out.print(entry.getKey().toString() + "|" + entry.getValue().toHumanReadableString() + "\n");
        }
    }


    @Override
    public synchronized int hashCode() {

        int result = 17;
        for(Map.Entry<Integer, EamK4BVectorList> entry : this.lib.entrySet()) {
            // Mixes key and value of each entry in ascending key order, so equal content gives the
            // same hash regardless of insertion order.
            result = 31 * ( 31 * result + entry.getKey().hashCode() ) + entry.getValue().hashCode();
        }
        return result;
    }


    @Override
    public synchronized String toString() {

        StringBuilder stringBuilder = new StringBuilder();

        // firstEntry and lastEntry return null on an empty library, which shows only the total.
        if (!this.lib.isEmpty()) {
            final Map.Entry<Integer, EamK4BVectorList> first = this.lib.firstEntry();
            // "R:" shows the entry's worlds count from getUniqueVectorLength, -1 when its vectors
            // differ in size.
            stringBuilder.append(first.getKey() + "|R:" + first.getValue().getUniqueVectorLength() + " ... ");
            final Map.Entry<Integer, EamK4BVectorList> last = this.lib.lastEntry();
            stringBuilder.append(last.getKey() + "|R:" + last.getValue().getUniqueVectorLength() + " - ");
        }
        stringBuilder.append("Total:" + this.lib.size());
        // The empty library shows MinRated as Integer.MAX_VALUE and AvgRated as NaN.
        stringBuilder.append(", MinRated:" + this.minimalWorldsEvaluated());
        stringBuilder.append(", AvgRated:" + this.avgWorldsEvaluated());

        return stringBuilder.toString();
    }

}
