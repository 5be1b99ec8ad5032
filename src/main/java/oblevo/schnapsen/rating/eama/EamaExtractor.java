/*
 * Collects finished EamaProducts from the shared output map by the ID blocks listed in the pending
 * list and stores each one's result with put(). It counts how many ID lists were harvested, and
 * resetting clears that count along with the base state. Extraction runs while holding the
 * EamaTree's monitor, which is the same lock EamaProducer holds while it walks and grows the tree.
 */
package oblevo.schnapsen.rating.eama;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.Extractor;

public class EamaExtractor<T extends EamaProduct> extends Extractor<T>{

    private EamaTree eamaTree;

    private int nrEval;

    private Logger logger;

    public EamaExtractor(ConcurrentHashMap<Long, T> outm,
                     LinkedList<ArrayList<Long>> pl,
                     EamaTree eamaTree)
    {
        super(outm, pl);
        this.eamaTree=eamaTree;
        this.nrEval=0;
        logger=Logger.getLogger("oblevo.schnapsen.rating.eama");
    }

    public int nrEval(){
        return nrEval;
    }

    @Override
    public void reset(){
        super.reset();
        nrEval=0;
    }

    /**
     * Each call counts one evaluation, even if it then throws partway through the list.
     */
    @Override
    public void harvest(ArrayList<Long> pids){
        nrEval++;
        T p;
        for(Long i : pids){
            // The product is removed from the map before put(), so an ID can be harvested only
            // once; a second attempt finds nothing and throws.
            if((p=outm.remove(i))!=null){
                logger.log(Level.FINEST,"EamaRater, Collected: "+i);
                p.put();
            }else{
                throw new NullPointerException("Product with ID " + i + " not found!");
            }
        }
    }

    @Override
    public void extract(){
        synchronized(eamaTree){
            super.extract();
        }
    }

}
