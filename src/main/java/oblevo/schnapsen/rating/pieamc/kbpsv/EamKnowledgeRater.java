/*
 * Coordinates one rating round over a producer thread, a pool of consumer threads and an
 * extractor, which share a bounded queue, an id-range list and a result map. The constructor
 * creates and starts the consumers once. init must be called before each
 * makeEamVectorPlayersActionList, because it resets the extractor and builds a new, unstarted
 * producer from the current settings. The round method starts that producer, harvests results
 * periodically until the time or coverage limits are reached, stops the producer and returns the
 * filled vector list; end stops every thread.
 */
package oblevo.schnapsen.rating.pieamc.kbpsv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.SimsTableUser;
import oblevo.schnapsen.SituationExtended;

public class EamKnowledgeRater implements SimsTableUser {
	private static final int DEBUG=0;
	
	/**
	 * Hard upper bound of a round in milliseconds, applied even when minVal has not been reached.
	 */
	private static final int abortAfterMillis=120000;// 2 min
	
    private final ArrayBlockingQueue<EamKnowledgeProduct> inq;
    private EamKnowledgeProducer prod;
    private ArrayList<EamKnowledgeConsumer> cons;
    private final LinkedList<ArrayList<Long>> pl;
    private final ConcurrentHashMap<Long, EamKnowledgeProduct> outm;
    private EamKnowledgeExtractor ex;

    private int millisecondsToThink;
    private int cycstyle;
	
    private final Logger logger=Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv");
    
    private EamDepthRegime eamDepthRegime;
    
    
    /**
     * 1.0 corresponds to max knowledge assumption about the future played trick, which is when both opponents had played the best card at each trick
     */
    private double informationLeakedEachTrickPlayedOpen;
    /**
     * 1.0 sets the gamestate to play so that at that oponenets cards are fully visible. 0.0 lets as much as possible random in the game
     */
    private double fixedFractionOfInformationKnown;
    
    
    /**
     * Eam search depth by plies left; up to 11 plies the first value is used.
     */
    public enum EamDepthRegime {
    	EAMHYBRID_LOWEST(11,6,5,4,3,2,1,2,1),
    	EAMHYBRID_LOWER(11,7,6,5,4,4,3,3,3),
    	EAMHYBRID_LOW(11,9,8,6,6,5,5,4,4),
    	EAMHYBRID(11,12,13,14,12,9,7,5,4);
    	
    	private final int[] eamDepth = new int[20];
    	
    	EamDepthRegime(int eamDepth11Ply, int eamDepth12Ply, int eamDepth13Ply, int eamDepth14Ply, int eamDepth15Ply, int eamDepth16Ply, int eamDepth17Ply, int eamDepth18Ply, int eamDepth19Ply) {
    		// Indices 0 to 11 get the first value and 12 to 19 one value each, so getEamDepth
    		// accepts plyLeft from 0 to 19.
    		for (int i = 0; i<12; i++) {
    			eamDepth[i]=eamDepth11Ply;
    		}
    		this.eamDepth[12]=eamDepth12Ply;
    		this.eamDepth[13]=eamDepth13Ply;
    		this.eamDepth[14]=eamDepth14Ply;
    		this.eamDepth[15]=eamDepth15Ply;
    		this.eamDepth[16]=eamDepth16Ply;
    		this.eamDepth[17]=eamDepth17Ply;
    		this.eamDepth[18]=eamDepth18Ply;
    		this.eamDepth[19]=eamDepth19Ply;
    	}
    	
    	public int getEamDepth(int plyLeft) {
    		return eamDepth[plyLeft];
    	}
    }

	
    public EamKnowledgeRater(int nrConsQ1, int millisecondsToThink) {
        super();
				
        logger.setLevel(Level.FINE);
	    	
        pl=new LinkedList<>();
        outm=new ConcurrentHashMap<>();
        ex=new EamKnowledgeExtractor(outm, pl);
		
        inq=new ArrayBlockingQueue<>(Conf.INQ1_SIZE);
        EamKnowledgeConsumer c;
        cons=new ArrayList<> ();
        for (int i=0;i<nrConsQ1;i++) {
                c=new EamKnowledgeConsumer(
                	inq,outm);
                c.setName("ConsumerQ1-"+c.getId());
                c.start();
                cons.add(c);
        }
		
        this.millisecondsToThink=millisecondsToThink;
        
        // Defaults: this cycle style, the shallowest depth regime, no leak and fully known
        // opponent cards. These settings are copied into the producer only in init, so changing
        // them afterwards takes effect at the next init.
        cycstyle=100002;
        
        eamDepthRegime=EamDepthRegime.EAMHYBRID_LOWEST;
        
        informationLeakedEachTrickPlayedOpen=0.0;
        fixedFractionOfInformationKnown=1.0;
        
    }
    
    public void setEamDepthRegime(EamDepthRegime eamDepthRegime) {
    	this.eamDepthRegime=eamDepthRegime;
    }
    
    public double getInformationLeakedEachTrickPlayedOpen() {
    	return informationLeakedEachTrickPlayedOpen;
    }
    public double getFixedFractionOfInformationKnown() {
    	return fixedFractionOfInformationKnown;
    }
    
    public void setInformationLeakedEachTrickPlayedOpen(double informationLeakedEachTrickPlayedOpen) {
    	this.informationLeakedEachTrickPlayedOpen=informationLeakedEachTrickPlayedOpen;
    }
    public void setFixedFractionOfInformationKnown(double fixedFractionOfInformationKnown) {
    	this.fixedFractionOfInformationKnown=fixedFractionOfInformationKnown;
    }
    
    
    
    public String descriptionString() {
		return "cons: "+cons.size()+", cycstyle: "+cycstyle+", eamDepthRegime: "+eamDepthRegime+", millisecondsToThink: "+millisecondsToThink;
    }

    public void setCycstyle(int cycstyle) {
    	this.cycstyle = cycstyle;
    }
    
    public void setMillisecondsToThink(int millisecondsToThink) {
            this.millisecondsToThink = millisecondsToThink;
    }

    /**
     * Forwarded to the running consumers at once, unlike the producer settings.
     */
    public void setNeed (byte iNeed, byte opNeed) {
        for (EamKnowledgeConsumer eamKnowledgeConsumer : cons) {
            eamKnowledgeConsumer.setNeed(iNeed, opNeed);
        }
    }

    public void init (SituationExtended situationExtended) {
            ex.reset(situationExtended.playersActions());
            prod=new EamKnowledgeProducer(inq,pl,situationExtended,
            	cycstyle,eamDepthRegime, informationLeakedEachTrickPlayedOpen, fixedFractionOfInformationKnown);
            prod.setName("FairProducerQ1-"+prod.getId());
    }

    /** If minVal>0, evaluation goes on past millisecondsToThink until at least minVal worlds are rated for an open playersAction (bounded by abortAfterMillis) */
    public EamKnowledgeVectorList makeEamVectorPlayersActionList(int minVal) {
            long start=System.currentTimeMillis();
            prod.start();
            int n=0;
            long ratedOpen=0;
            // Keeps going while the think time has not elapsed or too few worlds are rated, never
            // past abortAfterMillis, and only while the producer runs or ranges remain
            // unharvested. E.g. with 500 ms and minVal 0 it stops after about 500 ms; with minVal
            // 50 it continues until getLength() reaches 50.
            while ((((System.currentTimeMillis()-start<millisecondsToThink) || (ratedOpen<minVal))
                    && (System.currentTimeMillis()-start<abortAfterMillis))
                    && ((prod!=null)&&(prod.isAlive())
                    || !ex.allCollected())) {
				
				
                    try {
                            Thread.sleep(10); 
                            // Sleeping 10 ms and extracting on every tenth pass harvests roughly
                            // every 100 ms.
                            if ((n=(n+1)%10) == 0) {
                                ex.extract();
                                if (minVal>0) {
                                    ratedOpen=ex.getEamKnowledgeVectorList().getLength();
                                }
                            }
                    } catch (InterruptedException e) {}

            }
			
            // Stops the producer and drops products still queued, so no new work reaches the
            // consumers.
            if ((prod!=null) && (prod.isAlive())) {
                    prod.end();
                    prod.interrupt();
                    inq.clear();
            }
			
            // The products the consumers are working on now stay out of the map, so the final
            // extract harvests only ranges already complete.
            for (EamKnowledgeConsumer c : cons) {
                    c.preventInsert();
            }
            logger.log(Level.FINEST,"EamFairRater: About to call last extract");
            ex.extract();

            EamKnowledgeVectorList ret=ex.getEamKnowledgeVectorList();
			
            StringBuilder sbp=new StringBuilder();
            
            sbp.append("Calculated: (");
            sbp.append(ret.getLength());
            sbp.append('/');
            sbp.append(prod.nrof());
            sbp.append('=');
            // Coverage percentage, e.g. 120 rated worlds out of 400 gives 30%.
            sbp.append(Conf.lpercf.format(
                    ((double) ret.getLength())*100/prod.nrof()));
            sbp.append("%)");

            logger.log(Level.FINE,sbp.toString());
			
            return ret;
    }
	
    public void end () {
            if ((prod!=null) && (prod.isAlive())) {
                    prod.end();
                    prod.interrupt();
            }
            stopConsumers();
    }
	
    /**
     * Each consumer's end flag is set before the interrupt, so a consumer woken from take()
     * returns instead of continuing.
     */
    public void stopConsumers() {
		EamKnowledgeConsumer c;
		for (Iterator<EamKnowledgeConsumer> it = cons.iterator(); it.hasNext();) {	
			c=it.next();
			c.end();
			c.interrupt();
		}
	}
}
