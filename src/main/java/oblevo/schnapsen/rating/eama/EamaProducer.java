/*
 * Runs as a daemon thread that goes through the opponent's possible card worlds one at a time and
 * grows a shared EamaTree. It queues one EamaProduct for every leaf reached in each world. For
 * each world it walks the tree from the root, generating the actions of the player to move,
 * applying each action to a clone of the game, and turning nodes into leaves at a game end, near
 * the ply limit or near the tree's depth limit. Products get consecutive IDs from a ProductId, and
 * once a world is finished its ID range is added to the pending list shared with the extractor.
 * Tree work is done under the tree's monitor, and production ends when no worlds are left or end()
 * is called.
 */
package oblevo.schnapsen.rating.eama;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.ActionFactory;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.OpponentsCards;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.rating.ProductId;

public class EamaProducer extends Thread{

    public static final long ID_START= 0L;
    public static final long ID_END  = 9000000000000000000L;

    private ArrayBlockingQueue<EamaProduct> inq;
    private LinkedList<ArrayList<Long>> pl;

    private EamaTree eamaTree;
    private Situation sit;

    private OpponentsCards opp;
    private ProductId pid;

    /**
     * Volatile because end() is called from another thread while run() polls it.
     */
    private volatile boolean eop=false;
    /**
     * Set once eop is seen after a queue insert, so that the action loops still on the recursion
     * stack return without expanding further.
     */
    private boolean terminateProduction=false;
    private Logger logger;

    public EamaProducer(ArrayBlockingQueue<EamaProduct> inq,
                         LinkedList<ArrayList<Long>> pl,
                         EamaTree eamaTree,
                         Situation sit,
                         int cycstyle)
    {
        this.inq=inq;
        this.pl=pl;
        this.eamaTree=eamaTree;
        this.sit=sit;
        // The opponent-cards object is cloned before initCycle, so cycling through worlds does not
        // change the Situation's own copy.
        this.opp=sit.getOppCards().cloneOpponentsCards();
        this.opp.initCycle(sit.getS().getDeck().isClosed(),cycstyle);
        this.pid=new ProductId(ID_END,0L);
        this.logger=Logger.getLogger("oblevo.schnapsen.rating.eama");
        // Being a daemon, the producer does not keep the JVM alive if it is still blocked on a
        // full queue.
        setDaemon(true);
    }

    public long nrOfWorlds(){
        return this.opp.getNrof();
    }

    public void end(){
        this.eop=true;
    }

    public long nrof(){
        return opp.getNrof();
    }

    @Override
    public void run(){
        // Products left over from an earlier run are discarded before the first world is produced.
        inq.clear();
        while(!eop){
            // A false result means no world is left, and the thread ends.
            if(!produceAWorldsSituations()){
                eop=true;
                return;
            }
            if(eop){
                return;
            }
            // The range is read after the world's last product is queued, so the extractor only
            // sees blocks that are complete.
            synchronized(pl){
                pl.add(pid.range());
            }
            logger.log(Level.FINER,getName()+", Opp: "+opp.handAndDeck());
            // The next world's products then start a new ID block.
            pid.nextBlock();
        }

    }

    protected boolean produceAWorldsSituations(){
        /* get the next world for the opponent's cards */
        FiSchnapsen w;
        if((w=sit.getWorld(opp))==null){
            return false;
        }
        // The whole walk of one world runs under the tree lock, which EamaExtractor.extract also
        // takes.
        synchronized(eamaTree){
            produce(eamaTree.getRootNode(), w);
        }
        return true;
    }

    private void produce(EamaNode node, FiSchnapsen fis){
        if(node.nodeType().equals(EamaNode.NodeType.LEAF)){
            SparseSingleValueVector singleValueVector=node.getSparseSingleValueVector();
            try{
                // put blocks while the queue is full, and the world index is numberDone() - 1,
                // which is the position of the world just handed out.
                inq.put(new EamaProduct(fis, singleValueVector, (int)opp.numberDone()-1,pid.getId()));
                logger.log(Level.FINEST,getName()+" inserting id: "+pid.getId()+", worldId: "+((int)opp.numberDone()-1));
                logger.log(Level.FINEST,"FISchnapsen: "+fis.getStatus(true,true)+", maxPlyLeft: "+fis.maxPlyLeft());
                // The ID only advances after a successful insert, so an interrupted insert leaves
                // the same ID for the next leaf.
                pid.nextId();
            }catch(InterruptedException ie){
                logger.log(Level.FINER,getName()+" inserting id: "+pid.getId()+", worldId: "+((int)opp.numberDone()-1),ie);
            }finally{
                // Checking eop after every leaf lets a call to end() stop a walk through a large
                // tree within one insert.
                if(eop){
                    terminateProduction=true;
                    return;
                }
            }
        }else{
            ArrayList<PlayersAction> pas;
            // ROOT and MAX nodes generate moves for player 0, and MIN nodes generate moves for
            // player 1.
            if(node.nodeType().equals(EamaNode.NodeType.ROOT) || node.nodeType().equals(EamaNode.NodeType.MAX)){
                pas=ActionFactory.createActions(PlayersAction.class, fis, 0);
            }else{
                pas=ActionFactory.createActions(PlayersAction.class, fis, 1);
            }
            for(PlayersAction pa : pas){
                if(terminateProduction){
                    return;
                }
                // Each action works on its own clone, so sibling actions all start from the same
                // game state.
                FiSchnapsen f=fis.cloneSchnapsen();
                EamaNode.NodeType nt;
                // When lcSet() is true the action is a reply that completes the trick, and whoever
                // wins the trick moves next: player 0 gives a MAX node, and otherwise a MIN node.
                if(f.lcSet()){
                    f.getReplyer().setPlayersAction(pa);
                    f.reply();
                    f.finishTrick();
                    if(f.whosNext()==0){
                        nt=EamaNode.NodeType.MAX;
                    }else{
                        nt=EamaNode.NodeType.MIN;
                    }
                }else{
                    f.getLeader().setPlayersAction(pa);
                    f.lead();
                    // After a lead the other player must reply, so the child's type flips from
                    // this node's side.
                    if(node.nodeType().equals(EamaNode.NodeType.ROOT) || node.nodeType().equals(EamaNode.NodeType.MAX)){
                        nt=EamaNode.NodeType.MIN;
                    }else{
                        nt=EamaNode.NodeType.MAX;
                    }
                }
                // With a depth limit of 4 and a node at depth 2, a MAX child at depth 3 becomes a
                // leaf because 2 + 2 >= 4, while a MIN child stays inner and its own children at
                // depth 4 become leaves because 3 + 1 >= 4.
                if(f.checkout()  || f.maxPlyLeft()<=2 || (node.depth()+2>=eamaTree.getDepthLimit() && !nt.equals(EamaNode.NodeType.MIN)) || (node.depth()+1>=eamaTree.getDepthLimit())){
                    nt=EamaNode.NodeType.LEAF;
                }

                EamaNode newNode = EamaNode.fromActionDepthNodeType(pa,node.depth()+1,nt);
                // Recursion continues into the stored node, so every world fills the same leaves
                // and their shared vectors.
                newNode = node.addUniqueChild(newNode);
                produce(newNode,f);
            }
        }
    }


}
