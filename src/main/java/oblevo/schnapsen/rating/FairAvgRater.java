/*
 * Runs a parallel rating of game situations and collects the averaged results. Consumer threads
 * are started by the constructor on two bounded queues and share one result map. Each `init`
 * builds fresh producer threads for a situation, and `makePayoffActionLists` starts them, polls
 * the extractor until time and the count goal allow stopping, and then stores the open and closing
 * payoff lists. The getters read those stored lists, so `init` and `makePayoffActionLists` must be
 * called first.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.util.MyLogger;

/**
 * Calculates fair play for all players. kontruktor's parameters are the nr. of worker threads.
 */
public class FairAvgRater {

    /**
     * Queue 1 carries products for open play and queue 2 for closing play; their capacities come
     * from `Conf`.
     */
    private final ArrayBlockingQueue<AvgProduct> inq1;
    private final ArrayBlockingQueue<AvgProduct> inq2;
    private AvgProducer<AvgProduct> prod1;
    private AvgProducer<AvgProduct> prod2;
    private ArrayList<Consumer<AvgProduct>> cons1;
    private ArrayList<Consumer<AvgProduct>> cons2;
    /**
     * Shared between the extractor and every producer built in `init`.
     */
    private final LinkedList<ArrayList<Long>> pl;
    /**
     * Result map keyed by product id; every consumer of both queues writes into this same map and
     * the extractor reads from it.
     */
    private final ConcurrentHashMap<Long, AvgProduct> outm;
    private FairAvgExtractor<AvgProduct> ex;
    private int ttth;
    private int cycstyle;
    private MyLogger ml;
    
    private PayoffActionList all;
    private PayoffActionList closing;

    private static final int DEBUG = 0;

    /**
     * Konstruktor
     *
     * @param ml Logger zur Ausgabe von Informationen
     * @param nrConsQ1 Anzahl zuu startender Worker-Threads für Einstiege in Offene Spiele
     * @param nrConsQ2 Anzahl zuu startender Worker-Threads für Einstiege in Geschlossene Spiele
     * @param ttth Zeit bis zum Anhalten der Berechnung in millisekunden
     */
    public FairAvgRater(MyLogger ml, int nrConsQ1, int nrConsQ2, int ttth) {

        // `pl` and `outm` are created once and reused for every situation rated by this instance.
        this.pl = new LinkedList();

        this.outm = new ConcurrentHashMap();

        inq1 = new ArrayBlockingQueue(Conf.INQ1_SIZE);
        inq2 = new ArrayBlockingQueue(Conf.INQ2_SIZE);

        ex = new FairAvgExtractor(outm, pl);

        cons1 = new ArrayList();
        
        // Consumers start at once and live across several `init` calls until `end` or
        // `stopConsumers` is called.
        for (int i = 0; i < nrConsQ1; i++) {            
            Consumer<AvgProduct> c = new Consumer<>(inq1, outm);
            c.setName("ConsumerQ1-" + c.getId());
            c.start();
            cons1.add(c);
        }

        cons2 = new ArrayList();
        
        for (int i = 0; i < nrConsQ2; i++) {
            Consumer<AvgProduct> c = new Consumer<>(inq2, outm);
            c.setName("ConsumerQ2-" + c.getId());
            c.start(); 
            cons2.add(c);
        }

        this.ttth = ttth;
        // Default producer cycle style; `setCycstyle` only affects producers created by a later
        // `init`.
        this.cycstyle = 100001;
        this.ml = ml;
    }

    /**
     * Auswahl des Producer Zyklusstils
     *
     * @param cycstyle Zyklusstil der Producer
     */
    public void setCycstyle(int cycstyle) {
        this.cycstyle = cycstyle;
    }

    /**
     * Zeit bis zum Anhalten der Berechnung
     *
     * @param ttth Zeit in millisekunden
     */
    public void setTtth(int ttth) {
        this.ttth = ttth;
    }

    /**
     * Initialisierung
     *
     * @param sit Die Spielsituation
     */
    public void init(Situation sit) {
        // Producer threads are created anew on each call because a Java `Thread` can be started
        // only once.
        ex.reset(sit.getPas());
        
        if (sit.closingActions()) {

            // The second producer, for the closing queue, exists only when the situation has
            // closing actions; otherwise `prod2` stays null and every later use checks for null.
            prod1 = new AvgProducer(inq1, pl, sit, (byte) 0, cycstyle);
            prod1.setName("ProducerQ1-" + prod1.getId());
            prod2 = new AvgProducer(inq2, pl, sit, (byte) 1, cycstyle);
            prod2.setName("ProducerQ2-" + prod2.getId());

        } else {

            prod1 = new AvgProducer(inq1, pl, sit, (byte) 0, cycstyle);
            prod1.setName("ProducerQ1-" + prod1.getId());
            prod2 = null;
        }
        // Clears results of the previous situation so stale lists are not reported.
        all = null;
        closing = null;
        
    }


    /**
     * Startet die Producer-Threads und sammelt die Ergebnisse
     * 
     * @param minVal Anzahl der Spielmöglichkeiten, die bewertet sein sollen, bevor die Suche beendet wird 
     */
    public void makePayoffActionLists( int minVal) {

        long start = System.currentTimeMillis();

        prod1.start();
        if (prod2 != null) {
            prod2.start();
        }

        // `n` counts 10 ms sleeps modulo 10, so extraction runs about every 100 ms.
        int n = 0;
        // Stays 0 when `minVal` is 0, and then `ratedOpen < minVal` is false, so only the time
        // limit and the work state decide.
        long ratedOpen = 0L;

        // Collect results until timesUp
        while ((System.currentTimeMillis() - start < ttth
                || ratedOpen < minVal)
                && ((prod1 != null && prod1.isAlive()) || (prod2 != null && prod2.isAlive()) || (!ex.allCollected()))) {
            // The loop runs while time remains or too few open results are rated, and also some
            // producer still runs or the extractor has not collected everything. For example, with
            // `ttth`=1000 and `minVal`=50, at 1200 ms with 30 rated it keeps going until 50 are
            // rated or all work is done.
            try {
                Thread.sleep(10);
                n++;
                n %= 10;
                if (n == 0) {
                    ex.extract();
                    if (minVal > 0) {
                        ratedOpen = ex.getPayoffActionList().getOpenLength();
                    }
                }
                
            } catch (InterruptedException e) {
            }
        }
        
        // Producers still running when the limit hits are stopped, and their pending queue entries
        // are dropped.
        if (prod1 != null && prod1.isAlive()) {
            prod1.end();
            prod1.interrupt();
            inq1.clear();
        }  
        
        if (prod2 != null && prod2.isAlive()) {
            prod2.end();
            prod2.interrupt();
            inq2.clear();
        }

        
        
        // Consumers stay alive for later calls; they are only told to stop inserting before the
        // final extraction.
        for (Consumer<AvgProduct> c : cons1) {
           c.preventInsert();
        }
        for (Consumer<AvgProduct> c : cons2) {
           c.preventInsert();
        }
        

        // A last extraction picks up anything finished since the final poll.
        ex.extract();
        
        this.all = this.ex.getPayoffActionList();
        this.closing = this.ex.getClosingPayoffActionList();

        String calculated = this.calculatedString();
        ml.println(60, calculated);
        ml.println(60, all.avgString());
        ml.println(60, closing.avgString());
    }

    public PayoffActionList getFairPayoffActionList() {
        return this.all;
    }   
    
    public List<SimplePlayersAction> getFairSimplePlayersActionList(){
        return this.all.simpleAvgList();
    } 
    
    public List<SimplePlayersAction> getNormalizedSimplePlayersActionList(){
        // Without closing results the plain average list is returned.
        if (closing == null || closing.getClosedLength() == 0) return all.simpleAvgList();
        List<SimplePlayersAction> ret = this.all.simpleAvgList();       
        List<SimplePlayersAction> closinglist = this.closing.simpleAvgList();       
        // Non-closing weights are scaled by closing weight in the closing list over closing weight
        // in the full list. For example, 0.6 over 0.3 doubles each non-closing weight. Both lists
        // then go to `copyWeights`.
        double sumOfClosingInClosing = SimplePlayersAction.sumOfWeights(closinglist);
        double sumOfClosingInAll = 0;
        for(SimplePlayersAction spa:ret){
            if(spa.close()) sumOfClosingInAll+=spa.getWeight();
        }
        for(SimplePlayersAction spa:ret){
            // The guard skips scaling when the full list has no closing weight, which avoids
            // dividing by zero.
            if(!spa.close() && sumOfClosingInAll != 0) spa.setWeight(spa.getWeight()*sumOfClosingInClosing/sumOfClosingInAll);
        }
        SimplePlayersAction.copyWeights(closinglist, ret);
        return ret;
    }     
    
    public List<SimplePlayersAction> getConservativeSimplePlayersActionList(){
        if (closing == null || closing.getClosedLength() == 0) return all.simpleAvgList(); 
        List<SimplePlayersAction> ret = this.all.simpleAvgList();       
        // Closing-list weights are used only when `closingIsBetter` reports so for the full list.
        if (SimplePlayersAction.closingIsBetter(ret)){
            List<SimplePlayersAction> closingspa = this.closing.simpleAvgList();
            SimplePlayersAction.copyWeights(closingspa, ret);    
        }
        return ret;
    }   

    /**
     * A call to this method stops producing and consuming
     *
     */
    public void end() {
        if (prod1 != null && prod1.isAlive()) {
            prod1.end();
            prod1.interrupt();
        }

        if (prod2 != null && prod2.isAlive()) {
            prod2.end();
            prod2.interrupt();
        }
        // Unlike `makePayoffActionLists`, this also stops the consumer threads.
        stopConsumers();


    }

    public void stopConsumers() {

        for (Consumer<AvgProduct> c : cons1) {
            c.end();
            c.interrupt();
        }

        for (Consumer<AvgProduct> c : cons2) {
            c.end();
            c.interrupt();
        }
    }

    private String calculatedString() {
        StringBuilder sbp = new StringBuilder();
        sbp.append("Calculated: (");
        // The closing part is printed only when closed results and a closing producer exist; each
        // part shows rated over produced, with a percentage.
        if (this.closing != null && this.closing.getClosedLength() > 0L && prod2 != null) {
            sbp.append(this.closing.getClosedLength());
            sbp.append('/');
            sbp.append(prod2.nrof());
            sbp.append('=');       
            sbp.append(Conf.lpercf.format(100.0 * this.closing.getClosedLength() / prod2.nrof()));
            sbp.append("%), (");
        }
        if (all != null) {
            sbp.append(all.getOpenLength());
            sbp.append('/');
            sbp.append(prod1.nrof());
            sbp.append('=');       
            sbp.append(Conf.lpercf.format(100.0 * all.getOpenLength()/ prod1.nrof()));
            sbp.append("%");
        }
        sbp.append(")");
        return sbp.toString();
    }
}
