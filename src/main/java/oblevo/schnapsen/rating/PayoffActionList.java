/*
 * Keeps one payoff vector per player action, built from a list of simple actions (optionally only
 * those whose close flag matches) and filled one rating at a time by write, which finds the action
 * by equality. The stored vectors are then read back by index or by action string, reduced to
 * per-action averages, or written as tab-separated tables. Each table has one column per action
 * and one row per evaluated index, holding either raw values or running averages.
 */
package oblevo.schnapsen.rating;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblevo.schnapsen.PayoffVectorPlayersAction;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;

public class PayoffActionList {
    public final static int DEBUG = 0;
    /**
     * The order follows the constructor's input list and fixes both the column order of the table
     * writers and the indexes used by getPV and getPA.
     */
    private ArrayList<PayoffVectorPlayersAction> pvpa = new ArrayList<PayoffVectorPlayersAction>();
    
    public PayoffActionList(ArrayList<SimplePlayersAction> pas) {
        for (SimplePlayersAction spa : pas)
            pvpa.add(new PayoffVectorPlayersAction(spa.cloneToPlayersAction()));
    }
    
    /**
     * Keeps only actions whose close() equals closing, so the list holds either just the closing
     * or just the non-closing actions.
     */
    public PayoffActionList(ArrayList<SimplePlayersAction> pas,boolean closing) {
        for (SimplePlayersAction spa : pas)
            if (spa.close()==closing)
                pvpa.add(new PayoffVectorPlayersAction(spa.cloneToPlayersAction()));
    }
    
    public void write(AvgProduct p) throws PlayersActionNotFoundException {
        for (PayoffVectorPlayersAction pp : pvpa) {
            if (pp.getPlayersAction().equals(p.getPlayersAction())) {
                // Only the first action equal to p's is updated. The rating is narrowed to byte
                // before being appended, so only values in -128..127 keep their value.
                pp.getPayoffVector().add((byte)p.getRating());
                return;
            }
        }
        // Reached only when no stored action equals p's action.
        throw new PlayersActionNotFoundException("PlayersAction p = "+p.getPlayersAction()+" not found in list pa = "+pvpa);
    }
    
    public PayoffVector getPV(int i) {
        return pvpa.get(i).getPayoffVector();
    }
    
    public PlayersAction getPA(int i) {
        return pvpa.get(i).getPlayersAction();
    }
    
    public PayoffVector getPVByPA(String pa) {
        for (PayoffVectorPlayersAction pp : pvpa) {
            // Parses pa anew for each entry and matches with equalsUpToCOCardByValue rather than
            // equals; returns null when nothing matches.
            if (pp.getPlayersAction().equalsUpToCOCardByValue(new PlayersAction(pa)))
                return pp.getPayoffVector();
        }
        return null;
    }

    /**
     * Returns length of the payoff vector of the first action that does not close the game (0 if there is none)
     */
    public long getOpenLength() {
        for (PayoffVectorPlayersAction pp : pvpa) {
            if (!pp.getPlayersAction().close())
                return pp.getPayoffVector().size();
        }
        return 0L;
    }

    /**
     * Returns length of the payoff vector of the first action that closes the game (0 if there is none)
     */
    public long getClosedLength() {
        for (PayoffVectorPlayersAction pp : pvpa) {
            if (pp.getPlayersAction().close())
                return pp.getPayoffVector().size();
        }
        return 0L;
    }

    public long getLength() {
        return pvpa.size();
    }

    public List<SimplePlayersAction> simpleAvgList() {
        List<SimplePlayersAction> ret = new ArrayList<SimplePlayersAction>();
        for (PayoffVectorPlayersAction pp : pvpa) {
            SimplePlayersAction spa = new SimplePlayersAction(pp.getPlayersAction());
            // The weight of each returned copy is the mean of its payoff vector; the payoff values
            // themselves are not carried over.
            spa.setWeight(pp.getPayoffVector().average());
            ret.add(spa);
        }
        return ret;
    }

    public String avgString() {
        StringBuilder ret = new StringBuilder();
        ret.append("{");
        for (PayoffVectorPlayersAction pp : pvpa)
            ret.append(pp.avgString()+", ");
        // Strips the trailing separator only when at least one entry was added, since an empty
        // list leaves just "{" of length 1 and yields {}.
        if (ret.length()>2)
            ret.delete(ret.length()-2,ret.length());
        ret.append("}");
        return ret.toString();
    }

    public void writeRunningAveragesToGnuplotFile(String filename) {
        try(  Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "utf-8"))  ){
            out.write("#NR\t");
            // Header row: #NR, then each action's text separated by tabs, with a newline after the
            // last one.
            Iterator<PayoffVectorPlayersAction> it = pvpa.listIterator();
            while (it.hasNext()) {
                PayoffVectorPlayersAction p = it.next();
                if (it.hasNext())
                    out.write(p.getPlayersAction()+"\t");
                else
                    out.write(p.getPlayersAction()+"\n");
            }
            
            // The row count comes from the first non-closing action's vector, or from the first
            // closing action's vector when that gives none. Longer vectors are
            // cut off at that length, and shorter ones run out early.
            int worldsEvaluated = (int)(getOpenLength()>0 ? getOpenLength() : getClosedLength());
            // One running sum per action column, indexed like pvpa.
            int[] runningAvgs = new int[pvpa.size()];
            for (int j=0;j<runningAvgs.length;j++)
                runningAvgs[j]=0;
            
            for (int i=0;i<worldsEvaluated;i++) {
                out.write(i+"\t");
                for (int j=0;j<pvpa.size();j++) {
                    PayoffVector pv = pvpa.get(j).getPayoffVector();
                    // Adding stops once a vector is exhausted, and the divisor min(size, i+1) then
                    // stays at size, so the column repeats its final mean. Example: vector [2, 4]
                    // gives 2.0, 3.0, then 3.0 in every later row. An empty vector gives 0.0/0,
                    // which prints NaN.
                    if (i<pv.size())
                        runningAvgs[j] += pv.get(i).byteValue();
                    if (j<pvpa.size()-1)
                        out.write(((double)runningAvgs[j])/(Math.min(pv.size(),i+1))+"\t");
                    else
                        out.write(((double)runningAvgs[j])/(Math.min(pv.size(),i+1))+"\n");
                }
            }
        }
        catch (IOException ioex) {
            // I/O failures are only printed; the caller gets no signal and the file may be partly
            // written.
            ioex.printStackTrace();
        }
    }

    public void writeToGnuplotFile(String filename) {
        try(  Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "utf-8"))  ){
            out.write("#NR\t");
            Iterator<PayoffVectorPlayersAction> it = pvpa.listIterator();
            while (it.hasNext()) {
                PayoffVectorPlayersAction p = it.next();
                if (it.hasNext())
                    out.write(p.getPlayersAction()+"\t");
                else
                    out.write(p.getPlayersAction()+"\n");
            }

            // Same row-count rule as the running-average writer.
            int worldsEvaluated = (int)(getOpenLength()>0 ? getOpenLength() : getClosedLength());

            for (int i=0;i<worldsEvaluated;i++) {
                out.write(i+"\t");
                for (int j=0;j<pvpa.size();j++) {
                    PayoffVector pv = pvpa.get(j).getPayoffVector();
                    // Rows past a vector's end are written as 0, unlike the running-average table,
                    // which repeats the last mean.
                    if (j<pvpa.size()-1)
                        out.write(((i<pv.size())?(int)pv.get(i).byteValue():0)+"\t");
                    else
                        out.write(((i<pv.size())?(int)pv.get(i).byteValue():0)+"\n");
                }
            }
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
    @Override
    public String toString() {
        return pvpa.toString();
    }
    

}
