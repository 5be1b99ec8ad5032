package oblevo.schnapsen.rating.eama;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.rating.Consumer;
import oblevo.schnapsen.util.MyFormatter;

/**
 * Rates the actions of a player estimating the mean of opponent play.
 * 
 * <p>Uses a {@link EamaTree} and the {@link EamaNode}
 * calculated in {@link #runWeighting} to calculate the action
 * weights.
 */
public class EamaRater {
  private static final boolean WRITE_TEX_TREE = false; // for debugging purposes
  private static final boolean WRITE_DOT_TREE = false; // for debugging purposes
  
  /**
   * Bounded hand-off from the producer to the consumers, with capacity Conf.INQVR_SIZE. It is
   * emptied when production is stopped early.
   */
  private final ArrayBlockingQueue<EamaProduct> inq;
  private EamaProducer prod;
  private ArrayList<Consumer<EamaProduct>> cons;
  /**
   * Shared by the producer and the extractor; the rater only passes it on.
   */
  private final LinkedList<ArrayList<Long>> pl;
  /**
   * Consumers put their results here by Long key, and the extractor moves them into the tree.
   */
  private final ConcurrentHashMap<Long,EamaProduct> outm;
  private EamaExtractor<EamaProduct> ex;
  /**
   * Starts with depth limit 2, the same fixed limit init sets when auto depth is off. The code
   * here reads or resets it only while holding its monitor.
   */
  private final EamaTree eamaTree = new EamaTree(2);
  private final Logger logger=Logger.getLogger("oblevo.schnapsen.rating.eama");
  /**
   * Only read when init creates a producer, so a change applies from the next init on.
   */
  private int cycstyle=100002;
  private int millisecondsToThink;
  private int minRated;
  private double factorForRelativeFrequencyOfMinimum;
  private double factorForMinimalGainOnError;
  private boolean autoDepthLimit;
  private boolean sitClosed;
  
  /**
   * Constructor with number of consumers of produced worlds
   * and time to think.
   * @param nrCons the number of consumers to use
   * @param secondsToThink the time in seconds to wait until the weighting
   * is considered finished.
   * @param minRated the minimum of worlds to rate before promoting the calculation
   * of the weight of actions (if the end of the world list is not reached before,
   * of course.)
   */
  public EamaRater(int nrCons,double secondsToThink,int minRated){
    // Milliseconds, truncated: 2.5 s gives 2500 and 0.0004 s gives 0.
    this.millisecondsToThink = (int)(secondsToThink * 1000.0);
    this.minRated = minRated;
    factorForRelativeFrequencyOfMinimum=0.1;
    factorForMinimalGainOnError=0.01;
    pl=new  LinkedList<ArrayList<Long>>();
    outm = new ConcurrentHashMap<Long,EamaProduct>();
    ex=new EamaExtractor<EamaProduct>(outm,pl,eamaTree);
    inq=new ArrayBlockingQueue<EamaProduct>(Conf.INQVR_SIZE);
    cons=new ArrayList<Consumer<EamaProduct>>();
    // The consumer threads are started once here and serve every weighting until end or
    // stopConsumers. After that the rater cannot rate again.
    for(int i=0;i<nrCons;++i){
      Consumer<EamaProduct> c=new Consumer<EamaProduct>(inq,outm);
      c.setName("Consumer-"+c.getId());
      // Version 2 is the default until setRatingVersion changes it.
      c.setRatingVersion(2);
      c.start();
      cons.add(c);
    }
    
    autoDepthLimit=false;
    sitClosed=false;
  }
  
  /**
   * Returns the number of consumers.
   * @return the number of consumers
   */
  public int getNrCons(){
    if(cons==null){
      return 0;
    }
    return cons.size();
  }
  
  /**
   * Returns {@link #minRated}.
   * @return {@link #minRated}
   */
  public int getMinRated(){
    return minRated;
  }
  
  /**
   * String representation of depth limits.
   * @return String of depth limits for status message
   */
  public String depthLimitsString(){
    if(autoDepthLimit){
      return "auto "+eamaTree.depthLimitsString();
    }else{
      return "fixed "+eamaTree.getDepthLimit();
    }
  }
  
  /**
   * For status message.
   * @return description of rating engine
   */
  public String descriptionString(){
    // Needs at least one consumer; with nrCons 0, cons.get(0) throws.
    return "cycStyle "+cycstyle+", depthLimit "+depthLimitsString()+
        ", ratingVersion "+cons.get(0).getRatingVersion();
  }
  
  /**
   * Sets {@link #autoDepthLimit}.
   * @param autoDepthLimit new value of autoDepthLimit
   */
  public void setAutoDepthLimit(boolean autoDepthLimit){
    this.autoDepthLimit=autoDepthLimit;
  }
  
  /**
   * Sets the rating version to use.
   * @param i the rating version to use
   */
  public void setRatingVersion(int i){
    for(Consumer<EamaProduct> c:cons){
      c.setRatingVersion(i);
    }
  }
  /**
   * Init for a new weighting.
   * @param sit the situation and for which player the weighting shall be done
   * @param iNeed the need of the own player, passed to all consumers
   * @param opNeed the need of the opponent, passed to all consumers
   */
  public void init(Situation sit,byte iNeed,byte opNeed){
    // Must run before each runWeighting. A thread can be started only once, so every weighting
    // needs the fresh producer created here.
    logger.log(Level.FINER, "iNeed: "+iNeed+", opNeed: "+opNeed);
    for(Consumer<EamaProduct> c:cons){
      c.setNeed(iNeed,opNeed);
    }
    // Extractor and tree are cleared before the new producer exists, so no world of the previous
    // situation reaches this weighting.
    ex.reset();
    synchronized(eamaTree){
      eamaTree.resetToRootOnly();
    }
    prod=new EamaProducer(inq,pl,eamaTree,sit,cycstyle);
    prod.setName("EamaProducer-"+prod.getId());
    sitClosed=sit.getS().getDeck().isClosed();
    // The producer has to exist first, since the automatic limit depends on its number of worlds.
    if(autoDepthLimit){
      eamaTree.autoDepthLimit(prod.nrOfWorlds(),sitClosed);
    }else{
      eamaTree.setDepthLimit(2);
    }
  }
  
  /**
   * Set the cycle style to be used (additional to that done in
   * run weighting.
   * @param cycstyle the cycstyle to set
   */
  public void setCycstyle(int cycstyle){
    this.cycstyle=cycstyle;
  }
  
  /**
   * Prepare for a good shutting down by preventing the consumers from inserting
   * and ending producing.
   */
  public void endProducerAndPreventConsumersFromInserting(){
    // Stopping the producer and emptying the queue leaves the consumers nothing further to rate.
    // Afterwards they are told not to insert results.
    if(prod.isAlive()){
      prod.end();
      prod.interrupt();
      inq.clear();//die schnellmachmethode
    }
    for(Consumer<EamaProduct> c:cons){
      c.preventInsert();
    }
  }
  
  /**
   * Hook for writing the tree for debugging; does nothing.
   */
  public void writeTree(){
  }
  
  /**
   * Extracts line by line from the output store and rates the
   * extracted worlds.<br>
   * After that the actions are up to be mapped to simple actions,
   * indicating if they are a good or a bad play in this situation.
   * @param pas in this case just pas.addAll(sit.getP(mi).getActions()) 
   * (Arraylist needed for ActionFactory.getSimplePlayersAction(Action,List))
   */
  public void runWeighting(ArrayList<SimplePlayersAction> pas){
    // Runs while time is left or fewer than minRated worlds are evaluated, but only while worlds
    // can still come: the producer is alive or the extractor has not collected everything. With
    // 2000 ms and minRated 100, 80 evaluations after 2 s keep it going until 100, unless all
    // worlds were collected first.
    long start=System.currentTimeMillis();
    prod.start();
    int n=0;
    while( (System.currentTimeMillis()-start<(millisecondsToThink) || 
            ex.nrEval()<minRated)
          &&
           ((prod!=null && prod.isAlive()) || 
            (!ex.allCollected())
           )
          ){
      try {
        TimeUnit.MICROSECONDS.sleep(1);
        if((n = (n + 1) % 1)==0){
          ex.extract();
          logger.log(Level.FINER,MyFormatter.calculatedLine(ex.nrEval(),prod.nrof()));          
        }
      } catch (InterruptedException e) {
        // interrupt is ignored, the loop condition decides when to stop
      }
    }
    // The final extract after stopping picks up results the consumers stored meanwhile.
    endProducerAndPreventConsumersFromInserting();
    logger.log(Level.FINEST,"EamaRater: About to call last extract");
    ex.extract();
    logger.log(Level.INFO,MyFormatter.calculatedLine(ex.nrEval(),prod.nrof()));
    
    synchronized(eamaTree){
      //calculate average value of best(min-max) own card to play
      for(EamaNode c:eamaTree.getRootNode().getChildren()){
        // The minimax has to run before the node's vector is averaged.
        c.errorAllowingMinimax();
        PlayersAction p=(PlayersAction)c.getAction();
        SimplePlayersAction spa;
        spa=ActionFactory.getSimplePlayersAction(p,pas);
        // Such a child is skipped. Entries of pas with no matching child keep the weight they had.
        if(spa==null){
          logger.log(Level.WARNING,"EamaRater: Did not find action "+p+" in action list");
          logger.log(Level.WARNING,"Action List: "+pas);
          logger.log(Level.WARNING,"Children of root: "+eamaTree.getRootNode().getChildren());
          continue;
        }
        EamaValue eamaValue = c.getSparseSingleValueVector().average();
        // With average 3.0, error frequency 0.5 and minimal gain 10, the weight is 3.0 + 0.05 +
        // 0.1 = 3.15.
        spa.setWeight(eamaValue.mapToSimpleWeight(
            factorForRelativeFrequencyOfMinimum,
            factorForMinimalGainOnError
        ));
      }
    }
    writeTree();
  }
  
  /**
   * Extracts line by line from the output store and rates the
   * extracted worlds.<br>
   * After that the actions are up to be mapped to simple actions,
   * indicating if they are a good or a bad play in this situation.
   * @param list in this case just list.addAll(sit.getP(mi).getActions()) (needed for 
   * ActionFactory.getEamaValuePlayersAction(PlayersAction,List))
   */
  public void runWeighting(List<EamaValuePlayersAction> list){
    // Same loop as the other runWeighting, but stores the full EamaValue instead of a weight and
    // does not call writeTree.
    long start=System.currentTimeMillis();
    prod.start();
    while( (System.currentTimeMillis()-start<(millisecondsToThink) || 
            this.ex.nrEval()<minRated)
            && (( prod != null && prod.isAlive() ) || ( !this.ex.allCollected() ))
          ){
      try {
        TimeUnit.MICROSECONDS.sleep(1);
        this.ex.extract();
      } catch (InterruptedException ex) {
        logger.log(Level.FINER, "Extracting received Interrupt.",ex);
      }
    }
    endProducerAndPreventConsumersFromInserting();
    logger.log(Level.FINEST,"EamaRater: About to call last extract");
    this.ex.extract();
    synchronized(eamaTree){
      if(Level.FINEST.equals(logger.getLevel())){
        eamaTree.logNodeVectors(logger);
      }
      logger.log(Level.INFO,MyFormatter.calculatedTreeDepthNodesLine(
        this.ex.nrEval(),prod.nrof(),sitClosed,
        eamaTree.getDepthLimit(),eamaTree.realDepth(),eamaTree.nrOfNodes()));    
      //calculate values for actions child of root
      for(EamaNode c:eamaTree.getRootNode().getChildren()){
        c.errorAllowingMinimax();
        PlayersAction p=(PlayersAction)c.getAction();
        EamaValuePlayersAction eamaPa = 
            ActionFactory.getEamaValuePlayersAction(p,list);
        // Entries of list with no matching child keep their previous value. For a new wrapper that
        // is null, which EamaValuePlayersAction.compareTo orders below any value.
        if(eamaPa==null){
          logger.log(Level.WARNING,"EamaRater: Did not find action "+p+" in action list\nAction List: "+list+"\nChildren of root: "+eamaTree.getRootNode().getChildren());
          logger.log(Level.WARNING,"Removing action: "+p+"from choosable actions!");
          continue;
        }
        eamaPa.setEamaValue(c.getSparseSingleValueVector().average());
      }
    }
  }
  
  /**
   * Like runWeighting but with the use of
   * EamaNode#errorAllowingMinimaxForExpectedValue in stead of
   * EamaNode#errorAllowingMinimax.
   * @param list in this case just list.addAll(sit.getP(mi).getActions()) (needed for 
   * ActionFactory.getEamaValuePlayersAction(PlayersAction,List))
   */
  public void runWeighting4(List<EamaValuePlayersAction> list){
    long start=System.currentTimeMillis();
    prod.start();
    while( (System.currentTimeMillis()-start<(millisecondsToThink) || 
            this.ex.nrEval()<minRated)
            && (( prod != null && prod.isAlive() ) || ( !this.ex.allCollected() ))
          ){
      try {
        TimeUnit.MICROSECONDS.sleep(1);
        this.ex.extract();
      } catch (InterruptedException ex) {
        logger.log(Level.FINER, "Extracting received Interrupt.",ex);
      }
    }
    endProducerAndPreventConsumersFromInserting();
    logger.log(Level.FINEST,"EamaRater: About to call last extract");
    this.ex.extract();
    synchronized(eamaTree){
      if(Level.FINEST.equals(logger.getLevel())){
        eamaTree.logNodeVectors(logger);
      }
      logger.log(Level.INFO,MyFormatter.calculatedTreeDepthNodesLine(
        this.ex.nrEval(),prod.nrof(),sitClosed,
        eamaTree.getDepthLimit(),eamaTree.realDepth(),eamaTree.nrOfNodes()));    
      //calculate values for actions child of root
      for(EamaNode c:eamaTree.getRootNode().getChildren()){
        // The only difference from runWeighting(List) is the expected-value variant of the
        // minimax.
        c.errorAllowingMinimaxForExpectedValue();
        PlayersAction p=(PlayersAction)c.getAction();
        EamaValuePlayersAction eamaPa = 
            ActionFactory.getEamaValuePlayersAction(p,list);
        if(eamaPa==null){
          logger.log(Level.WARNING,"EamaRater: Did not find action "+p+" in action list\nAction List: "+list+"\nChildren of root: "+eamaTree.getRootNode().getChildren());
          logger.log(Level.WARNING,"Removing action: "+p+"from choosable actions!");
          continue;
        }
        eamaPa.setEamaValue(c.getSparseSingleValueVector().average());
      }
    }
  }
  
  /**
   * Returns the number of produced worlds rated up to now.
   * @return number of rated worlds
   */
  public int worldsRated(){
    // Can be polled while a weighting runs; it reads the extractor's current count.
    return ex.nrEval();
  }
  
  /**
   * Returns the total number of produced worlds.
   * @return number of produced worlds
   */
  public long worldsTotal(){
    // Needs a prior init; before that prod is null.
    return prod.nrOfWorlds();
  }
  
  /**
   * Ends producer and runs consumers stopping method.
   */
  public void end(){
    // Ends the consumer threads too, so the rater cannot be reused afterwards.
    if(prod!=null && prod.isAlive()){
      prod.end();
      prod.interrupt();
    }
    stopConsumers();
  }
  
  /**
   * Runs each consumers stopping method.
   */
  public void stopConsumers(){
    for(Consumer<EamaProduct> c:cons){
      c.end();
      c.interrupt();
    }
  }
}
