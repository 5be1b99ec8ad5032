/*
 * Collects finished products for a limited-depth search. Each harvested id list is removed from
 * the shared result map and stored with `put`, and the number of harvested lists is counted. The
 * count is cleared again by `reset`.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class LimitedDepthExtractor <T extends LimitedDepthProduct> extends Extractor<T> {
    
    private LimitedDepthTree<LimitedDepthNodeDatum> tree;
    private int nrEval;
        
    public LimitedDepthExtractor(ConcurrentHashMap<Long, T> outm, 
                                 LinkedList<ArrayList<Long>> pl,
                                 LimitedDepthTree<LimitedDepthNodeDatum> tree){
        super(outm,pl);
        this.tree = tree;
        this.nrEval = 0;
    }
    
    @Override
    public void reset(){
        super.reset();
        nrEval = 0;
    }
    
    public int nrEval(){
        return nrEval;
    }
    
    @Override
    public void harvest(ArrayList<Long> pids){
        // Counts one evaluation for each harvested id list, however many ids it holds.
        nrEval++;
        for (Long i : pids){
            // Removing each product keeps the shared map from growing; a missing id is treated as
            // an error and stops the harvest part-way.
            T p = outm.remove(i);
            if (p == null) throw new  NullPointerException("Product with ID " + i + " not found!");
            p.put();
        }       
    }
}
