/*
 * Collects program-wide settings as static fields: thread and queue counts, search timing and
 * depth, the rule set, seeded random generators, the logger, file paths, fixed string constants
 * and number and date formats. Most fields are plain mutable statics read directly by other code,
 * so a change takes effect for every later reader. The first-trick-lead library is loaded lazily:
 * callers invoke oneTimeInitializationOfFirstTrickLeadLib before reading firstTrickLeadLib, which
 * stays null until a load succeeds. The thread-count helpers derive their results from the number
 * of available processors at the moment of the call.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

import oblevo.schnapsen.rating.pieamc.kbpsv4b.FirstTrickLeadLib;
import oblevo.schnapsen.util.MyLogger;

/** allgemeine konfiguration des Programms.
 * 
 * */
public class Conf {

    public final static int DEBUG = 10; // debug level

    /**
     * Keeps the class from being instantiated; throwing also stops a reflective constructor call
     * from producing an instance.
     */
    private Conf() {
        throw new AssertionError();
    }
    /**number of consumers of queue 1**/
    public static int NR_OF_CONSUMERS_Q1 = 16;   
    /**number of consumers of queue 2*/
    public static int NR_OF_CONSUMERS_Q2 = 2;
    /** the input queue size */
    public static int INQ1_SIZE = 32;
    public static int INQ2_SIZE = 32;
    public static int INQVR_SIZE = 32;
    /** whether to measure rating times of various methods of rating components*/
    public static boolean MEASURE_RATING_TIMINGS = false;
    
    /**[ms] time to think for alpha-beta pruning*/
    public static int TIME_TO_THINK = 10000;
    /**[s] time to think for alpha beta pruning, see : TIME_TO_THINK*/
    public static double SECONDS_TO_THINK = (TIME_TO_THINK / 1000d);
    /**maximum depth of tree from given card*/
    public static int TREE_DEPTH = 5;
    /**
     * minimum success prediction rating*/
    public static int MIN_RATED = 9;
    /**operator info level*/
    public static int OPERATOR_INFO = 20;
    /**the rule set for all future games*/
    public static RuleSet rules = RuleSet.createRuleSet(true, true, true, true, true, (byte) 0, (byte) 1, (byte) 1, false);

    /**the one and only situation generator*/
    public static Random rndSituation = new Random(20111229);
    /** random generator for fi decks*/
    public static Random rndFiDeck = new Random(29122011);

    /** das logging objekt
     * */
    public static MyLogger lg = new MyLogger();

    /** dir für textree ausgabe*/
    public static String textree_dir = "util/textree/";
    /** vorlage eines textree*/
    public static String textree_template = textree_dir + "template.tex";
    /** vorlage eines eama tree*/
    public static String textree_eama_template = textree_dir + "template_eama.tex";
    
    /** libFile used for loading FirstTrickLead statistics */
    public static String firstTrickLeadLibFile = "first_trick_lead.lib";
    /** looked up when rating first trick-leads.*/
    public static FirstTrickLeadLib firstTrickLeadLib = null;
    /** just so we only load the lib
     * once when needed.*/
    private static boolean firstTrickLeadLibOneTimeInitialization = false;

    /** load first trick lead lib
     * only once, then presist
     * @throws IllegalArgumentException if the lib file cannot be opened
     * */
    public static void oneTimeInitializationOfFirstTrickLeadLib(){
    	// The flag is set only after a successful load, so after a failed load the next call tries
    	// the file again instead of leaving the library null for good.
    	if(!firstTrickLeadLibOneTimeInitialization){
    		try {
					// fromLibFile can throw IOException, which the catch below turns into an
					// unchecked exception.
					firstTrickLeadLib = FirstTrickLeadLib.fromLibFile(firstTrickLeadLibFile);
					// Set after the assignment, so the flag is never true while firstTrickLeadLib
					// is still unset by this method.
					firstTrickLeadLibOneTimeInitialization = true;
					// Writes the loaded library's text form to standard output once per successful
					// load.
					System.out.println("FirstTrickLeadLib: " + firstTrickLeadLib.toString());
				} catch (IOException e) {
					System.err.println("Could not open FirstTrickLib " + firstTrickLeadLibFile);
					// Rethrowing as IllegalArgumentException frees callers from declaring
					// IOException; the message names only the file, and the original exception is
					// not attached.
					throw new IllegalArgumentException("Cannot open "+firstTrickLeadLibFile);
				}	
    	}
    }

    /** das formatobjekt für zeitausgaben
     * */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSSS");
    /**
     * Uses the same fields as simpleDateFormat, but only digits and hyphens separate them, giving
     * the shape yyyyMMdd-HHmmss-SSSS.
     */
    public static SimpleDateFormat logfileDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSSS");

    public final static String BC_PA = "7777777878783";
    public final static String BC_PZ = "7777787778783";
    public final static String BC_PK = "7777787877783";
    public final static String BC_PD = "7777787878773";
    public final static String BC_PB = "7778777778783";
    public final static String BC_HA = "7778777877783";
    public final static String BC_HZ = "7778777878773";
    public final static String BC_HK = "7778787777783";
    public final static String BC_HD = "7778787778773";
    public final static String BC_HB = "7778787877773";
    public final static String BC_KA = "7877777778783";
    public final static String BC_KZ = "7877777877783";
    public final static String BC_KK = "7877777878773";
    public final static String BC_KD = "7877787777783";
    public final static String BC_KB = "7877787778773";
    public final static String BC_TA = "7877787877773";
    public final static String BC_TZ = "7878777777783";
    public final static String BC_TK = "7878777778773";
    public final static String BC_TD = "7878777877773";
    public final static String BC_TB = "7878787777773";
    public final static String AC_PA = "7000000000003";
    public final static String AC_HA = "7000000000010";
    public final static String AC_KA = "7000000000027";
    public final static String AC_TA = "7000000000034";
    public final static String AC_PZ = "7000000000041";
    public final static String AC_HZ = "7000000000058";
    public final static String AC_KZ = "7000000000065";
    public final static String AC_TZ = "7000000000072";
    public final static String AC_PK = "7000000000089";
    public final static String AC_HK = "7000000000096";
    public final static String AC_KK = "7000000000102";
    public final static String AC_TK = "7000000000119";
    public final static String AC_PD = "7000000000126";
    public final static String AC_HD = "7000000000133";
    public final static String AC_KD = "7000000000140";
    public final static String AC_TD = "7000000000157";
    public final static String AC_PB = "7000000000164";
    public final static String AC_HB = "7000000000171";
    public final static String AC_KB = "7000000000188";
    public final static String AC_TB = "7000000000195";
    public final static String KC_PA = "0017";
    public final static String KC_HA = "0024";
    public final static String KC_KA = "0031";
    public final static String KC_TA = "0048";
    public final static String KC_PZ = "0055";
    public final static String KC_HZ = "0062";
    public final static String KC_KZ = "0079";
    public final static String KC_TZ = "0086";
    public final static String KC_PK = "0093";
    public final static String KC_HK = "0109";
    public final static String KC_KK = "0116";
    public final static String KC_TK = "0123";
    public final static String KC_PD = "0130";
    public final static String KC_HD = "0147";
    public final static String KC_KD = "0154";
    public final static String KC_TD = "0161";
    public final static String KC_PB = "0178";
    public final static String KC_HB = "0185";
    public final static String KC_KB = "0208";
    public final static String KC_TB = "0215";
    public final static String SCHOEC_PA = "03";
    public final static String SCHOEC_HA = "01";
    public final static String SCHOEC_KA = "02";
    public final static String SCHOEC_TA = "04";
    public final static String SCHOEC_PZ = "09";
    public final static String SCHOEC_HZ = "05";
    public final static String SCHOEC_KZ = "07";
    public final static String SCHOEC_TZ = "23";
    public final static String SCHOEC_PK = "13";
    public final static String SCHOEC_HK = "11";
    public final static String SCHOEC_KK = "12";
    public final static String SCHOEC_TK = "14";
    public final static String SCHOEC_PD = "17";
    public final static String SCHOEC_HD = "15";
    public final static String SCHOEC_KD = "16";
    public final static String SCHOEC_TD = "18";
    public final static String SCHOEC_PB = "21";
    public final static String SCHOEC_HB = "19";
    public final static String SCHOEC_KB = "20";
    public final static String SCHOEC_TB = "22";
    public final static String SCHOEC_PN = "10";
    public final static String SCHOEC_HN = "06";
    public final static String SCHOEC_KN = "08";
    public final static String SCHOEC_TN = "24";
    public final static String A_EXTJ = "1000000000009";
    public final static String A_CLOSE = "1000000000016";
    public final static String A_20 = "1000000000023";
    public final static String A_40 = "1000000000030";
    public final static String A_CHECKOUT = "1000000000047";
    public final static String A_CORR = "1000000000054";
    public final static String A_BUMMERL = "1000000000061";
    public final static String A_SUBMIT = "1000000000078";

  
    /** computes how many open threads we should create
	 * depending on the number of available cores*/
	public static int defaultOpenThreads() {
		// Read on every call, so the result follows the processor count the JVM reports at that
		// moment.
		int cores= Runtime.getRuntime().availableProcessors();
		// The Runtime contract says availableProcessors is never below one, so this branch returns
		// 1 exactly on single-core machines.
		if(cores <= 1) {
			return 1;
		}
		else if(cores <= 4) {
			// From 2 to 4 cores, one thread per core.
			return cores;
		}
		else{
			// more than 4 cores: use about 5/6 of them
			return (int) Math.ceil(cores / 1.2);
		}
	}//get computer number of threads
	
	/** gives the number of closed threads
	 * @see #defaultOpenThreads()
	 * @return 1 for up to 4 cores, 2 otherwise
	 */
	public static int defaultClosedThreads() {
		// Depends only on whether there are more than 4 cores; unlike defaultOpenThreads, it never
		// grows past 2.
		int cores= Runtime.getRuntime().availableProcessors();
		if(cores <= 4) {
			return 1;
		}
		return 2;
	}
    /**
     * Returns {open, closed} in one array. Index 1 equals defaultClosedThreads for every core
     * count of at least one; index 0 equals defaultOpenThreads only up to 4 cores.
     */
    public static int[] defaultThreads() { 
    	int ret[] = new int[2];
    	int cores= Runtime.getRuntime().availableProcessors();
    	if(cores <= 0){
    		ret[0] = 0;
    		ret[1] = 0;
    	}
    	else if(cores == 1){
    		ret[0] = 1;
    		ret[1] = 1;
    	}
    	else if(cores <= 4){
    		ret[0] = cores;
    		ret[1] = 1;
    	}
    	else{
    		// Divides by 2.5 instead of 1.2, so this leaves more cores unused than
    		// defaultOpenThreads: 8 cores give ceil(3.2) = 4 here but 7 there; 16 cores give
    		// ceil(6.4) = 7 here.
    		ret[0] = (int) Math.ceil(cores / 2.5); 
    		ret[1] = 2; 
    	}
    	
    	return ret;
    } // defaultThreads
    
    /**
     * Always exactly one decimal and at least one integer digit, and no percent scaling: 12.345
     * prints as "12.3" and 0.04 as "0.0".
     */
    public final static DecimalFormat percf = new DecimalFormat("##0.0");
    /**
     * The percent sign makes DecimalFormat multiply by 100 first, so a fraction such as 0.1234
     * prints as "12.3%".
     */
    public final static DecimalFormat realpercf = new DecimalFormat("##0.0%");
    /**
     * One to six decimals, with trailing zeros dropped past the first: 0.5 prints as "0.5" and
     * 0.1234567 as "0.123457".
     */
    public final static DecimalFormat mpercf = new DecimalFormat("##0.0#####");
    /**
     * Like mpercf, but allows up to nine decimals for very small values.
     */
    public final static DecimalFormat lpercf = new DecimalFormat("##0.0########");
    public final static DecimalFormat weightf = new DecimalFormat("0.00");
    /**
     * Pads to at least two digits, so 7 prints as "07" and 123 stays "123".
     */
    public final static DecimalFormat namenumpart = new DecimalFormat("00");
    public final static DecimalFormat twoafterdot = new DecimalFormat("0.00");
    /**
     * Optional decimals, so 2.0 prints as "2" and 2.456 as "2.46".
     */
    public final static DecimalFormat uptotwoafterdot = new DecimalFormat("0.##");
    public final static DecimalFormat threeafterdot = new DecimalFormat("0.000");
    public final static DecimalFormat fourafterdot = new DecimalFormat("0.0000");
    public final static DecimalFormat uptothreeafterdot = new DecimalFormat("0.###");
    public final static DecimalFormat uptofiveafterdot = new DecimalFormat("0.#####");
    public final static DecimalFormat uptosixafterdot = new DecimalFormat("0.######");
    public final static DecimalFormat uptosevenafterdot = new DecimalFormat("0.#######");
    /** ist ein integerformat mit mindestens 2 stellen */
    public static final DecimalFormat twoDigitPositiveInteger = new DecimalFormat("00");
    /** ist 2 stellig vor dem komma, 1 nachkommastelle, plus prozentzeichen
     * */
    public static final DecimalFormat threedigitpercent = new DecimalFormat("00.0%");
    

}//Conf
