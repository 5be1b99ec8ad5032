/*
 * Runs one named experiment or maintenance routine, picked by the first command-line argument, on
 * Schnapsen situations and the first-trick-lead library. Several library routines share one loop.
 * A SimsTable yields permutations whose first five values index Deck.card to form a hand. Each
 * candidate turnup not in that hand gives a CardList.Signature, and its int form is the key into
 * FirstTrickLeadLib. Before a situation is rated, its signature's forward suit map is applied so
 * it lines up with the stored entry, and the inverse map brings stored actions back. AI-driven
 * routines set a situation, call weightActions, read the weighted results and call end when done.
 */
package oblevo.schnapsen;

import at.softwisdom.eam.EamKnowledgeValue;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import oblevo.math.sims.Permutation;
import oblevo.math.sims.SimsTable;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVectorList;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.FirstTrickLeadLib;
import oblevo.schnapsen.util.MyLogger;

public class TestRun {
    
    /**
     * Names printed in the usage message. The switch in main matches the raw argument string, not
     * these constants, so adding a routine means adding both a case there and, for the message, a
     * constant here.
     */
    public static enum MethodsToCall {testE43A, checkActionLists, rateAllFirstTrickLeadSituations, testReadFirstTrickLeadLib, testFirstTrickLeadLib, 
                createAllFirstTrickLeadSituationsWithSignature, testHandSignature, testSuitBijection, testE42AKnowledgeCalculation,
                resetKnowledgeInLibFile, thesisSimsEvaluationProgression, thesisSimsEvaluationProgressionSituation, 
                printSituation, searchForSituation};
    

    /**
     * Dispatches to one routine and passes on its checked exceptions. With no arguments it prints
     * the usage list and exits with status 1.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException {
        
        if (args.length < 1) {
            System.out.println("Specify method to call by first argument:" + Arrays.toString(MethodsToCall.values()));
            System.exit(1);
        }

        // An unrecognised name falls through to default, which prints the same usage list but
        // returns normally instead of exiting with status 1.
        switch (args[0]) {
            case "testE43A":
                testE43A();
                break;
            case "checkActionLists":
                checkActionLists();
                break;
            case "rateAllFirstTrickLeadSituations":
                // The routine's own options are the arguments after its name.
                rateAllFirstTrickLeadSituations(Arrays.copyOfRange(args, 1, args.length));
                break;
            case "testReadFirstTrickLeadLib":           
                testReadFirstTrickLeadLib();
                break;
            case "testFirstTrickLeadLib":
                testFirstTrickLeadLib();
                break;
            case "createAllFirstTrickLeadSituationsWithSignature":
                createAllFirstTrickLeadSituationsWithSignature();
                break;
            case "testHandSignature":
                testHandSignature();
                break;
            case "testSuitBijection":
              testSuitBijection();
              break;
            case "testE42AKnowledgeCalculation":
              testE42AKnowledgeCalculation();
              break;
            case "resetKnowledgeInLibFile":
              resetKnowledgeInLibFile();
              break;
            case "thesisSimsEvaluationProgression":
              thesisSimsEvaluationProgression();
              break;    
            case "thesisSimsEvaluationProgressionSituation":
              // The routines that take a file read its path from args[1], so they need at least
              // two command-line arguments.
              thesisSimsEvaluationProgressionSituation(args[1]);
              break;
            case "thesisSimsDispersion":
              thesisSimsDispersion();
              break;           
            case "thesisS5modS2":
              thesisS5modS2();
              break;
            case "printSituation":
              printSituation(args[1]);
              break;  
            case "searchForSituation":
              searchForSituation(args[1]);
              break;    
            default:
                System.out.println("Specify method to call by first argument:" + Arrays.toString(MethodsToCall.values()));
        }
    }
    
    /**
     * Reads a saved situation and prints it, with its count and file name, only when the
     * opponent-cards count is between 100 and 1000 inclusive. It is meant to sift many files for
     * ones of manageable size.
     */
    public static void searchForSituation(String filename) {
      
        Situation sit = MyLogger.readSituation(new File(filename));
        // getNrof is read after initCycle, which gets the closed flag and cycle style 0, the same
        // order thesisSimsEvaluationProgression uses before reading the count.
        sit.opp.initCycle(sit.isClosed(), 0);        
        
        long total = sit.opp.getNrof();   
        
        // Both bounds are inclusive: a count of 100 or 1000 prints, 99 or 15120 prints nothing.
        if (total >= 100L && total <= 1000L) {
          System.out.println(sit.toString());
          System.out.println("NROF: " + total);
          System.out.println(filename + "\n");
        }    // if threshold 
 
    } // method
    
    

    /**
     * Prints the situation stored in the given file, followed by a blank line.
     */
    public static void printSituation(String filename) {
      
        Situation sit = MyLogger.readSituation(new File(filename));
        System.out.println(sit.toString());
        System.out.println();
        
    } // method
    
    /**
     * Runs three AOB player variants on one situation file, in order AOBS, AOBD and AOBM. Each
     * variant writes its running averages to a gnuplot data file named after the input.
     */
    public static void thesisSimsEvaluationProgressionSituation(String filename) throws IOException, ClassNotFoundException {
      
        // read Situation file:
        Situation sit = MyLogger.readSituation(new File(filename));
        
        // The first read is used only for this printout. Each variant below reads the file again.
        System.out.println(sit.toString());
        

        // AOBS
        sit = MyLogger.readSituation(new File(filename));
        // A fresh read here, and before each later variant, means each player starts from the
        // file's contents rather than from a Situation another player has already weighted.
        AOBPlayer aip = (AOBPlayer) AiPlayer.createPlayerByNameAndOptions("AOBS", "2/1/10", new MyLogger("log/thesisSimsEvaluationProgression", true));
        // AOBS uses cycle style 0 and AOBD style 3. AOBM keeps whatever style its factory gives
        // it.
        aip.setCycstyle(0);   
        
        aip.setSit(sit);
       
        aip.weightActions();
        
        // The last four characters, the extension, are dropped before the suffix is added:
        // "games/x.sit" becomes "games/x_AOBS.dat". The filename must therefore be at least four
        // characters long.
        String gnuplotDatFile = filename.substring(0, filename.length()-4) + "_AOBS.dat";
        aip.writeRunningAveragesGnuplotFile(gnuplotDatFile);
        aip.end();
        
        
        
        // AOBD
        oblevo.math.sims.Conf.setRandomSeed();
        // Randomness is reset before each of the later runs. The sims seed is reset via
        // setRandomSeed before AOBD, and Conf.rndSituation is replaced with a new Random before
        // AOBM.
        sit = MyLogger.readSituation(new File(filename));
        aip = (AOBPlayer) AiPlayer.createPlayerByNameAndOptions("AOBD", "2/1/10", new MyLogger("log/thesisSimsEvaluationProgression", true));
        aip.setCycstyle(3);   
        aip.setSit(sit);
        
        aip.weightActions();
        
        // The base name is stripped the same way as for AOBS; only the fixed suffix differs.
        gnuplotDatFile = filename.substring(0, filename.length()-4) + "_AOBD_1069.dat";
        aip.writeRunningAveragesGnuplotFile(gnuplotDatFile);
        
        aip.end();
        
        
        // AOBM
        Conf.rndSituation = new Random();
        // Re-read after Conf.rndSituation is replaced, so AOBM's situation comes from the file and
        // its sampling uses the new generator.
        sit = MyLogger.readSituation(new File(filename));
        aip = (AOBPlayer) AiPlayer.createPlayerByNameAndOptions("AOBM", "2/1/10", new MyLogger("log/thesisSimsEvaluationProgression", true));

        aip.setSit(sit);
       
        aip.weightActions();
        
        gnuplotDatFile = filename.substring(0, filename.length()-4) + "_AOBM.dat";
        aip.writeRunningAveragesGnuplotFile(gnuplotDatFile);
        
        aip.end();

    } // method
    
    
    /**
     * Scans games/situations for .sit files and runs one shared AOBS player on those that match a
     * filter. For each match it writes running averages to a .dat file next to the situation file.
     */
    public static void thesisSimsEvaluationProgression() {
      File situationsDir = new File("games/situations");
      
      
      // listFiles returns null when the directory is missing or is not a directory; that case is
      // handled by the else branch below.
      File[] situationFiles = situationsDir.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File file,String s) {
           // The length check keeps substring from throwing on names shorter than four characters.
           // "a.sit" is accepted; "sit" and "a.txt" are rejected.
           return  s != null && s.length() >= 4 && ".sit".equals(s.substring(s.length()-4, s.length()));
        }
      });
      
       if (situationFiles != null){
        
        Situation sit;
        // One player is built before the loop and reused for every matching file, so end is called
        // once after the loop, not per file.
        AOBPlayer aip = (AOBPlayer) AiPlayer.createPlayerByNameAndOptions("AOBS", "12/1/360", new MyLogger("log/thesisSimsEvaluationProgression", true));
        
        for (File situationFile: situationFiles) {
          sit = MyLogger.readSituation(situationFile);
          // Actions are created before the situation reaches the player, unlike the single-file
          // routine, which passes freshly read situations straight on.
          sit.createActions();
          
          
          OpponentsCards opp = sit.getOppCards();       
          opp.initCycle(sit.isClosed(), 0);
          // Only situations where the opponent-cards count is exactly 15120 and this side is not
          // leading are evaluated; all others are skipped silently.
          if (opp.getNrof() == 15120 && !sit.isLeading()) {
            System.out.println(opp.getNrof() + ": " + situationFile);
            aip.setSit(sit);
            
            aip.weightActions();
            
            System.out.println(sit.getPas());
            
            String gnuplotDatFile = situationFile.toString();
            // "games/situations/s1.sit" becomes "games/situations/s1.dat", written beside the
            // input.
            gnuplotDatFile = gnuplotDatFile.substring(0, gnuplotDatFile.length()-4) + ".dat";    
            
            aip.writeRunningAveragesGnuplotFile(gnuplotDatFile);
            
          }    
        } // for situationFile   
        aip.end();
       } // if situationFiles exist
       else
        System.err.println("dir: " + situationsDir + " does not exist!");
    } // method
    
    
    /**
     * Prints the first seven permutations of a 5/2 SimsTable, and their dispersion, for two
     * starting points: init(0, 1) and init(4, 17).
     */
    public static void thesisSimsDispersion() {
      
      // k = 5, c = 2
      SimsTable st = new SimsTable(5, 2, false, false);

      // sims start:
      st.init(0, 1);
      // next advances the table, so the permutations printed here use up its state.
      for (int i = 0; i < 7; i++) {
        System.out.println(st.next());
      }
      // dispersion: 
      st.init(0, 1);
      // Re-initialised with the same arguments just before, so getDispersion sees the same
      // starting state that produced the seven printed permutations.
      System.out.println("Dispersion of 5/2, c=0, i=1, first 7: " + st.getDispersion(7));
      
      // random start:
      st.init(4, 17);
      // Same procedure for the second starting point. init is called again before the dispersion
      // below for the same reason.
      for (int i = 0; i < 7; i++) {
        System.out.println(st.next());
      }
      // dispersion: 
      st.init(4, 17);
      System.out.println("Dispersion of 5/2, c=4, i=17, first 7: " + st.getDispersion(7));
    } // method
    
    
    
    /**
     * Prints every permutation the 5/2 table yields from init(0, 1) until hasNext reports none
     * left.
     */
    public static void thesisS5modS2() {

      // k = 5, c = 2
      SimsTable st = new SimsTable(5, 2, false, false);
      st.init(0, 1);
      while (st.hasNext()) {
        System.out.println(st.next());
      }
    } // method
    
    /**
     * Rebuilds the player's-action knowledge value in every rated library entry and writes the
     * result to a separate file, leaving first_trick_lead.lib as read. Payoff, relative frequency
     * of error and minimum gain on error are carried over unchanged. Entries with no evaluated
     * worlds are reported and left as they are.
     */
    public static void resetKnowledgeInLibFile() throws IOException {
       
      String libFile = "first_trick_lead.lib";
      
      FirstTrickLeadLib firstTrickLeadLib = FirstTrickLeadLib.fromLibFile(libFile);
      
      // Output goes to a differently named file, so the input library is only read.
      String outFile = "first_trick_lead_playersaction_knowledge_rounded_0_25_fixed.lib";
      
      // initialization of rng:
      oblevo.math.sims.Conf.setRandomSeed();
         
      // k = 20, c = 5
      SimsTable simsTable = new SimsTable(20, 5, true, false);
      // init must come before the loop; hasNext and next walk the table from that state.
      simsTable.init();
      
      while (simsTable.hasNext()) {
         Permutation permutation = simsTable.next();
         List<Card> hand = new ArrayList<Card>();
         // The first five permutation values become the hand, as indices into Deck.card.
         hand.add(Deck.card[permutation.getValue(0)]);
         hand.add(Deck.card[permutation.getValue(1)]);
         hand.add(Deck.card[permutation.getValue(2)]);
         hand.add(Deck.card[permutation.getValue(3)]);
         hand.add(Deck.card[permutation.getValue(4)]);

         // Only Deck.card[0] to Deck.card[4] are tried as turnup here, whereas checkActionLists
         // tries all 20.
         for (int i = 0; i < 5; i++) {
           Card turnup = Deck.card[i];
           // A turnup that is already in the hand cannot occur, so that pair is skipped with no
           // output.
           if (!hand.contains(turnup)) { 
             
             CardList.Signature signature = CardList.Signature.fromHandAndTurnup(hand, turnup);
             
             System.out.print("Proc: (" + signature.toInt() + ") " + hand + "," + turnup + "; R: "
                      + firstTrickLeadLib.worldsEvaluated(signature.toInt()));
             
             // Only signatures with at least one evaluated world have stored vectors whose
             // knowledge can be recomputed. A count of 0 prints NOT RATED.
             if (firstTrickLeadLib.worldsEvaluated(signature.toInt()) > 0) {
                 
                 SituationExtended sit = SituationExtended.fromHandAndTurnup(hand, turnup);
                 
                 // The forward suit map puts the situation into the same suit arrangement as the
                 // stored entry, so the vector ids below name actions that exist in this
                 // situation.
                 sit.applySuitBijection(signature.getForwardSuitMap());
                 
                 EamK4BVectorList eamK4BVectorList = firstTrickLeadLib.getValue(signature.toInt());

                 // The rebuilt vectors go into this copy, one index at a time, in the same order
                 // as the loop over the stored list.
                 EamK4BVectorList newEamK4BVectorList = EamK4BVectorList.fromEamK4BVectorList(eamK4BVectorList);
                 // j tracks the position of the current vector, so replacement index j matches the
                 // vector being processed.
                 int j = 0; // iterator to replace list items
                 
                 // reset player's action knowledge:
                 for (EamK4BVector<PlayersAction> eamK4BVector: eamK4BVectorList) {
                   
                   ArrayList<EamKnowledgeValue> eamKnowledgeValues = (ArrayList<EamKnowledgeValue>) eamK4BVector.getEamKnowledgeValues();
                   // Only the first knowledge value of each vector is rebuilt; any further values
                   // are kept in the list as they are.
                   EamKnowledgeValue ekv = eamKnowledgeValues.get(0);

                   // The knowledge is recomputed from the transformed situation and the action id,
                   // with 0.25 as the third argument, matching the "rounded_0_25" in the output
                   // name.
                   double knowledge = SituationExtended.knowledge20161204(sit, eamK4BVector.getId(), 0.25);
                   
                   // replace Knowledge in eamKnowledgeValues and replace new EamKnowledgeValue:
                   EamKnowledgeValue nekv = EamKnowledgeValue.fromValues(ekv.getPayoff(), ekv.getRelFreqOfError(), ekv.getMinGainOnError(), knowledge);
                   eamKnowledgeValues.set(0, nekv);
                   // The vector keeps its action id and gets the list that now holds the new first
                   // value.
                   EamK4BVector<PlayersAction> nek4bv = new EamK4BVector<PlayersAction>(eamK4BVector.getId(), eamKnowledgeValues);
                   
                   // replace eamK4BVector in newEamK4BVectorList:
                   // replaces the same indexed copy of eamK4BVectorList:
                   newEamK4BVectorList = EamK4BVectorList.fromEamK4BVectorListIndexReplacement(newEamK4BVectorList, j++, nek4bv);
                 }  // player's actions
                 
                 // Stored back under the same int signature key it was read from.
                 firstTrickLeadLib.add(signature.toInt(), newEamK4BVectorList);
             
                 System.out.println("; R: " + firstTrickLeadLib.worldsEvaluated(hand, turnup) + "\n" + firstTrickLeadLib);
             }  else {
                 System.out.println(" NOT RATED!!!");
             }            
         
           }
         }

      }
      
         // Written once, after every signature has been processed, with up to five decimal places.
         firstTrickLeadLib.writeToHumanReadableFilePlayersActionKnowledge(outFile, new DecimalFormat("#.#####"));
      
   } 
    
    
    /**
     * Weights the actions of one fixed first-trick-lead situation with an E42A-named player, with
     * knowledge calculation in play. The result is read but not printed.
     */
    public static void testE42AKnowledgeCalculation() throws IOException {
      
      // The same constructor arguments as testFirstTrickLeadLib, including 0.0 where testE43A
      // passes 0.5.
      Eam4BummerlPlayer2 aip = new Eam4BummerlPlayer2(new MyLogger("first_trick_lead_lib", false), 
      2, 6.0, 37,0.0, "zerolead.bssl", "zeroreply.bssl", EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);

      aip.setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      aip.setCycstyle(2);
      aip.setName("E42A");      

      SituationExtended sit 
              = SituationExtended.fromString("PK|PD|HB|TB|PA,0,0,0;0,0,0;HA|KA|KZ|KK|KD|KB|HZ|HK|TA|TZ|TK|TD|PZ|PB,;HD,O,9;I,I,------;7,7");
      
      aip.setSit(sit);
      
      // evaluating:
      aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());

      // setSit and setNeed must both come before weightActions, which works on the situation and
      // needs already set.
      aip.weightActions();

      EamK4BVectorList weightedActions = aip.getEamK4BVectorList();
      
      aip.end();
      
   }
    
    
    
    /**
     * Prints a fixed hand and turnup before and after applying its signature's forward suit map.
     * It then prints the library's stored actions both raw and mapped back through the inverse
     * map, for checking by eye.
     */
    public static void testSuitBijection() throws IOException {
      
      List<Card> hand = new ArrayList<Card>();
      hand.add(Deck.getCard("TD"));
      hand.add(Deck.getCard("KD"));
      hand.add(Deck.getCard("HK"));
      hand.add(Deck.getCard("KB"));
      hand.add(Deck.getCard("PB"));
      
      Card turnup = Deck.getCard("PD");
      
      SituationExtended sit = SituationExtended.fromHandAndTurnup(hand, turnup);
      
      System.out.println(sit.getS().statusString(true, false));
      
      CardList.Signature signature = CardList.Signature.fromHandAndTurnup(hand, turnup);
      // Prints the signature and its forward and inverse suit maps side by side.
      System.out.println(signature + ", " + CardList.Signature.bijectionToString(signature.getForwardSuitMap())
              + ", " + CardList.Signature.bijectionToString(signature.getInverseSuitMap()));
      
      // Test transformation of situation:      
      sit.applySuitBijection(signature.getForwardSuitMap());
      
      // The same status string after the forward map, to compare with the first printout.
      System.out.println(sit.getS().statusString(true, false));
      
      List<PlayersAction> sitActions = sit.playersActions();
      
      // descending Lexic Order:
      Collections.sort(sitActions, Collections.reverseOrder(new PlayersAction.LexicographicComparator()));
      System.out.println(sitActions);
      
      // Test transformation of library:
      
      String libFile = "first_trick_lead_nok_rounded.lib";
      FirstTrickLeadLib firstTrickLeadLib = FirstTrickLeadLib.fromLibFile(libFile);
      
      EamK4BVectorList eamK4BVectorList = firstTrickLeadLib.getValue(signature.toInt());
      
      List<PlayersAction> savedLibActions = eamK4BVectorList.playersActions();
      Collections.sort(savedLibActions, Collections.reverseOrder(new PlayersAction.LexicographicComparator()));
      // Actions as stored in the library, in the signature's suit arrangement.
      System.out.println(savedLibActions);

      // Mapped through the inverse suit map, these should line up with the untransformed
      // situation's actions printed before.
      List<PlayersAction> libActions = eamK4BVectorList.playersActions(signature.getInverseSuitMap());
      
      // descending Lexic Order:
      Collections.sort(libActions, Collections.reverseOrder(new PlayersAction.LexicographicComparator()));
      System.out.println(libActions);

    }
    

    /**
     * Weights three fixed situations in turn with one E43A-named player and prints each weighted
     * vector list.
     */
    public static void testE43A() throws IOException {
      
      // The library path is a static Conf setting, so it applies to every reader of that field,
      // not only to this player.
      Conf.firstTrickLeadLibFile = "first_trick_lead.lib";
      
      Eam4BummerlPlayer3 aip = new Eam4BummerlPlayer3(new MyLogger("first_trick_lead_lib", false), 
      2, 6.0, 37,0.5, "zerolead.bssl", "zeroreply.bssl", EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
 
      aip.setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      aip.setCycstyle(2);
      aip.setName("E43A");
      
      SituationExtended sit 
        = SituationExtended.fromString("PK|PB|TK|PZ|TZ,0,0,0;0,0,0;PA|PD|HA|HZ|HK|HD|HB|KA|KZ|KK|KB|TA|TD|TB,;KD,O,9;I,I,------;1,5");
      
      // Each of the three situations goes through setSit, setNeed, weightActions and
      // getEamK4BVectorList in that order on the same player; end is called once after the last.
      aip.setSit(sit);
      aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());
      aip.weightActions();
      EamK4BVectorList weightedActions = aip.getEamK4BVectorList();
      
      System.out.println(weightedActions);

      sit 
      = SituationExtended.fromString("HK|PD|HB|TB|PA,0,0,0;0,0,0;HA|KA|KZ|KK|KD|KB|HZ|TA|TZ|TK|TD|PZ|PK|PB,;HD,O,9;I,I,------;7,7");
      
      aip.setSit(sit);
      aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());
      aip.weightActions();
      weightedActions = aip.getEamK4BVectorList();
      
      System.out.println(weightedActions);
      
      sit 
      = SituationExtended.fromString("PB|KB|HZ|PK|TD,0,0,0;0,0,0;PA|PZ|HA|HK|HD|HB|KA|KZ|KK|KD|TA|TZ|TK|TB,;PD,O,9;I,I,------;5,6");
      
      aip.setSit(sit);
      aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());
      aip.weightActions();
      weightedActions = aip.getEamK4BVectorList();
      
      System.out.println(weightedActions);

      aip.end();
      
   }
    
    /**
     * Loads the rounded player's-action-knowledge library, looks up one fixed signature and prints
     * the average number of worlds evaluated per entry.
     */
    public static void testReadFirstTrickLeadLib() throws IOException {
      long start = System.currentTimeMillis();      
      
      String libFile = "first_trick_lead_playersaction_knowledge_rounded.lib";
      
      FirstTrickLeadLib firstTrickLeadLib = FirstTrickLeadLib.fromLibFile(libFile);
      
      // A lookup with a fixed int signature key; its result is discarded.
      firstTrickLeadLib.getValue(205080201);
      
      System.out.println("AvgP: " + firstTrickLeadLib.avgWorldsEvaluated());
      
    }
    
    /**
     * Builds a fresh library from two weighted situations and writes it out as
     * first_trick_lead.lib.
     */
    public static void testFirstTrickLeadLib() throws IOException {
      
      FirstTrickLeadLib firstTrickLeadLib = new FirstTrickLeadLib();

      Eam4BummerlPlayer2 aip = new Eam4BummerlPlayer2(new MyLogger("first_trick_lead_lib", false), 
      2, 6.0, 37,0.0, "zerolead.bssl", "zeroreply.bssl", EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
 
      aip.setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      aip.setCycstyle(2);
      aip.setName("E42A");      

      SituationExtended sit 
              = SituationExtended.fromString("HK|PD|HB|TB|PA,0,0,0;0,0,0;HA|KA|KZ|KK|KD|KB|HZ|TA|TZ|TK|TD|PZ|PK|PB,;HD,O,9;I,I,------;7,7");
      
      aip.setSit(sit);
      
      // evaluating:
      aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());

      aip.weightActions();

      EamK4BVectorList weightedActions = aip.getEamK4BVectorList();
      
      // The weighted actions are mapped with the forward suit map of the hand-and-turnup signature
      // before storing, so they are kept in the library's suit arrangement.
      firstTrickLeadLib.add(sit.me.getHand(), sit.me.turnup(), EamK4BVectorList.applySuitBijection(weightedActions,
              CardList.Signature.fromHandAndTurnup(sit.me.getHand(), sit.me.turnup()).getForwardSuitMap()));
      
      // The second situation goes through the same player and the same store step as the first.
      sit 
              = SituationExtended.fromString("HK|PD|KB|TB|PA,0,0,0;0,0,0;HA|HB|KA|KZ|KK|KD|HZ|TA|TZ|TK|TD|PZ|PK|PB,;HD,O,9;I,I,------;7,7");
      
      aip.setSit(sit);
      
      // evaluating:
      aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());

      aip.weightActions();

      weightedActions = aip.getEamK4BVectorList();
      
      firstTrickLeadLib.add(sit.me.getHand(), sit.me.turnup(), EamK4BVectorList.applySuitBijection(weightedActions,
              CardList.Signature.fromHandAndTurnup(sit.me.getHand(), sit.me.turnup()).getForwardSuitMap()));
      
      // Written in the plain human-readable form, not the no-knowledge or knowledge variants used
      // elsewhere.
      firstTrickLeadLib.writeToHumanReadableFile("first_trick_lead.lib");
      
      aip.end();
      
    }
    
    /**
     * Rates every first-trick-lead signature that has fewer than minRated evaluated worlds and
     * writes the library back to its own file as it goes. Options are optional and positional:
     * minRated, nrConsQ and secondsToThink. For example, "20 3 5.0" gives 20, 3 and 5.0, while no
     * options give 13, 2 and 2.0.
     */
    public static void rateAllFirstTrickLeadSituations(String[] args) throws IOException {
        
     int minRated = 13;
     if (args.length > 0) 
         minRated = Integer.parseInt(args[0]);    
     
     int nrConsQ = 2;
     if (args.length > 1) 
         nrConsQ = Integer.parseInt(args[1]);   
     
     double secondsToThink = 2.0;
     if (args.length > 2) 
         secondsToThink = Double.parseDouble(args[2]);  
     
      
      String libFile = "first_trick_lead_nok_rounded.lib";
      
      FirstTrickLeadLib firstTrickLeadLib = FirstTrickLeadLib.fromLibFile(libFile);

      // The player's logger is named after the library file. The options set the number of
      // consecutive rounds, the thinking time and the minimum rating.
      Eam4BummerlPlayer2 aip = new Eam4BummerlPlayer2(new MyLogger(libFile, false), 
            nrConsQ, secondsToThink, minRated, 0.0, 
          "zerolead.bssl", "zeroreply.bssl", EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
      aip.setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      aip.setCycstyle(2);
      aip.setName("E42A");
      
      // initialization of rng:
      oblevo.math.sims.Conf.setRandomSeed();
         
      // k = 20, c = 5
      SimsTable simsTable = new SimsTable(20, 5, true, false);
      // init must come before the loop; each permutation's first five values become the hand, as
      // in resetKnowledgeInLibFile.
      simsTable.init();
      
      int nrOfNewlyRated = 0;
      
      while (simsTable.hasNext()) {
         Permutation permutation = simsTable.next();
         List<Card> hand = new ArrayList<Card>();
         hand.add(Deck.card[permutation.getValue(0)]);
         hand.add(Deck.card[permutation.getValue(1)]);
         hand.add(Deck.card[permutation.getValue(2)]);
         hand.add(Deck.card[permutation.getValue(3)]);
         hand.add(Deck.card[permutation.getValue(4)]);

         for (int i = 0; i < 5; i++) {
           Card turnup = Deck.card[i];
           if (!hand.contains(turnup)) { 
             
             CardList.Signature signature = CardList.Signature.fromHandAndTurnup(hand, turnup);
             
             System.out.print("Proc: (" + signature.toInt() + ") " + hand + "," + turnup + "; R: "
                      + firstTrickLeadLib.worldsEvaluated(signature.toInt()));
             
             // Entries already at or above minRated are skipped, so an interrupted run can be
             // restarted and picks up where the counts are still low.
             if (firstTrickLeadLib.worldsEvaluated(signature.toInt()) < minRated) {
                 
                 SituationExtended sit = SituationExtended.fromHandAndTurnup(hand, turnup);
                 
                 // The situation is put into the signature's suit arrangement, so the weighted
                 // actions can be stored under that key without further mapping.
                 sit.applySuitBijection(signature.getForwardSuitMap());

                 aip.setSit(sit);

                 aip.setNeed((byte)sit.getiNeed(),(byte)sit.getOpNeed());

                 aip.weightActions();

                 EamK4BVectorList weightedActions = aip.getEamK4BVectorList();

                 // Stored under the int signature.
                 firstTrickLeadLib.add(signature.toInt(), weightedActions);
                 
                 // The library is flushed after every ten new ratings. For example, the 10th, 20th
                 // and later ratings trigger a write, and the counter goes back to 0 after each.
                 if (++nrOfNewlyRated >= 10) {
                     firstTrickLeadLib.writeToHumanReadableFileNoKnowledge(libFile, new DecimalFormat("#.#####"));
                     System.out.print("; Writing " + libFile + "; AvgR: " + firstTrickLeadLib.avgWorldsEvaluated());
                     nrOfNewlyRated = 0;
                 }

                 // The count is shown after the new ratings, through the hand-and-turnup lookup.
                 System.out.println("; R: " + firstTrickLeadLib.worldsEvaluated(hand, turnup) + "\n" + firstTrickLeadLib);
             }     else 
                 System.out.println();
           }
         }

      }
      
      // A final write catches ratings made since the last flush of ten.
      firstTrickLeadLib.writeToHumanReadableFileNoKnowledge(libFile, new DecimalFormat("#.#####"));
      
      aip.end();
      
    }
    
    /**
     * Checks library entries against freshly built situations. It stops and prints details at the
     * first hand and turnup whose situation actions differ from the stored actions mapped back
     * through the inverse suit map.
     */
    public static void checkActionLists() throws IOException {

      String libFile = "first_trick_lead.lib";

      FirstTrickLeadLib firstTrickLeadLib = FirstTrickLeadLib.fromLibFile(libFile);

      // Used for the situation's list; the library list below sorts with a new instance of the
      // same comparator.
      PlayersAction.LexicographicComparator lc = new PlayersAction.LexicographicComparator();
         
      // initialization of rng:
      oblevo.math.sims.Conf.setRandomSeed(1234);
      
      // k = 20, c = 5
      SimsTable simsTable = new SimsTable(20, 5, true, false);
      // Seeded with 1234 before the table is initialised.
      simsTable.init();
      
      while (simsTable.hasNext()) {
         Permutation permutation = simsTable.next();
         List<Card> hand = new ArrayList<Card>();
         hand.add(Deck.card[permutation.getValue(0)]);
         hand.add(Deck.card[permutation.getValue(1)]);
         hand.add(Deck.card[permutation.getValue(2)]);
         hand.add(Deck.card[permutation.getValue(3)]);
         hand.add(Deck.card[permutation.getValue(4)]);

         // 20 possible turnups
         for (int i = 0; i < 20; i++) {
           // All 20 deck cards are tried as turnup here, unlike the five used by the rating
           // routines.
           Card turnup = Deck.card[i];
           if (!hand.contains(turnup)) { 
                      
             CardList.Signature signature = CardList.Signature.fromHandAndTurnup(hand, turnup);
             
             // Printed for every pair, before any comparison, so the output always shows how far
             // the scan got.
             System.out.println("Signature: " + signature 
                    +  "Forward: " + CardList.Signature.bijectionToString(signature.getForwardSuitMap())
                    + ", Inverse: " + CardList.Signature.bijectionToString(signature.getInverseSuitMap()));
             
             // This situation is left in its original suits; the stored actions are mapped back to
             // match it instead.
             SituationExtended sit = SituationExtended.fromHandAndTurnup(hand, turnup);

             List<PlayersAction> sitActions = sit.playersActions();
             // ANTI-Lexic Order:
             Collections.sort(sitActions,Collections.reverseOrder(lc));

             
             EamK4BVectorList eamK4BVectorList = firstTrickLeadLib.getValue(signature.toInt());
             
             // The inverse map takes stored action ids from the library's suit arrangement back to
             // this hand's suits.
             List<PlayersAction> libActions = eamK4BVectorList.playersActions(signature.getInverseSuitMap());
             
             // ANTI-Lexic Order:
             Collections.sort(libActions, Collections.reverseOrder(new PlayersAction.LexicographicComparator()));
             

             // Both lists are sorted the same way first, so equals compares content and order, not
             // insertion order.
             if (!sitActions.equals(libActions)) {
                
                 System.out.println("Proc: " + hand + "," + turnup + "; " + signature.toInt() + "; R: "
                      + firstTrickLeadLib.worldsEvaluated(signature.toInt()));
                 
                 System.out.println(sit.getS().statusString(true, false));
                 
                 System.out.println("Forward: " + CardList.Signature.bijectionToString(signature.getForwardSuitMap())
                   + ", Inverse: " + CardList.Signature.bijectionToString(signature.getInverseSuitMap()));
                 System.out.println("  SIT: " + sitActions);
                 System.out.println("TRANS: " + libActions);
                 
                 // The scan ends at the first mismatch, leaving the remaining pairs unchecked.
                 return;
             }
             
           }
         }

      }
      
      
    }
    
    /**
     * signature, hand, turnup
    */
    public static void createAllFirstTrickLeadSituationsWithSignature() {

      // k = 20, c = 5
      SimsTable simsTable = new SimsTable(20, 5, true, false);
      // Prints one line per hand and turnup pair, with the int signature, the signature, the hand
      // and the turnup, for turnups among Deck.card[0] to Deck.card[4] that are not in the hand.
      simsTable.init();
      
      while (simsTable.hasNext()) {
         Permutation permutation = simsTable.next();
         List<Card> hand = new ArrayList<Card>();
         hand.add(Deck.card[permutation.getValue(0)]);
         hand.add(Deck.card[permutation.getValue(1)]);
         hand.add(Deck.card[permutation.getValue(2)]);
         hand.add(Deck.card[permutation.getValue(3)]);
         hand.add(Deck.card[permutation.getValue(4)]);

         for (int i = 0; i < 5; i++) {
           Card turnup = Deck.card[i];
           if (!hand.contains(turnup)) { 
                      
             CardList.Signature signature = CardList.Signature.fromHandAndTurnup(hand, turnup);
             
             System.out.println(signature.toInt() + " " + signature + " " + hand + ";" + turnup);
             
           }
         }

      }
      
    }
    
    
    /**
     * Prints the signature and its int key for one fixed hand and turnup.
     */
    public static void testHandSignature() {
       List<Card> hand = new ArrayList<Card>();
       hand.add(Deck.getCard("KZ"));
       hand.add(Deck.getCard("PA"));
       hand.add(Deck.getCard("KB"));
       hand.add(Deck.getCard("PZ"));
       hand.add(Deck.getCard("HK"));
       Card turnup = Deck.getCard("HB");
       
       CardList.Signature signature = CardList.Signature.fromHandAndTurnup(hand, turnup);
       
       System.out.println(hand + ";" + turnup + ":" + signature + ";" + signature.toInt());
       
    }

    
    /**
     * Plays games between two AI players until the match is finished, resuming from matchFile when
     * it can be read. The match state is written back after every game.
     */
    public static void play(AiPlayer[] player, String matchFile) {
        
        MatchForBummerl m = null;
        try {
            // If the file cannot be read for any reason, a new match is started with 10000 as its
            // argument and the stack trace is printed.
            m = MatchForBummerl.readFromFile(matchFile);
        }
        catch (Exception e) {
            e.printStackTrace();
            m = new MatchForBummerl(10000);
        }
        
        Conf.lg.println(0, "resuming: dealer " + player[m.dealer()].name);
        Conf.lg.println(0, m.matchStatistics());
        
	// Each game gets a new FiController, dealt by the match's current dealer.
	while (!m.finished()) {
	    FiController fc = new FiController(player, m.dealer());
	    fc.init();

	    
	    // Needs are mirrored: each player gets its own need first and its opponent's second.
	    player[0].setNeed(m.playerNeeds(0), m.playerNeeds(1));
	    player[1].setNeed(m.playerNeeds(1), m.playerNeeds(0));
	    
	    fc.play(null);
	    
	    // Stays 0 if pointsP0Won throws, so a game with an unexpected final state adds no points
	    // to either side.
	    int p = 0; // won by neither
	    
	    try {
		// Points are from player 0's side: player 1 is told the negated value, so 2 for player 0
		// is -2 for player 1.
		p = fc.pointsP0Won();
		
		player[0].notifyPointsScored(p);		
		player[1].notifyPointsScored(-p);		
	    }
	    catch (RuleSet.UnexpectedFinalState ex) {
		Conf.lg.println(ex);
		ex.printStackTrace();
	    }
	    // Narrowed to byte for the match record.
	    m.addPoints((byte)p);
                        
	    Conf.lg.println(0, m.matchStatistics());
            
            // serialize object to file:
            try {
                // Writing after each game lets an interrupted match resume from its last finished
                // game; a failed write is printed but play continues.
                MatchForBummerl.writeToFile(m, matchFile); 
            } catch (IOException e) {
                e.printStackTrace();
            }
            
	}
        
    }


    
    /**
     * Plays a resumable match of an AiPlayer11 against an AiPlayer10. Both random generators are
     * freshly created and both players share one logger in Conf.lg.
     */
    public static void testAi11_Ai10_1(String[] args) {
        
        Conf.rndFiDeck = new Random();
        Conf.rndSituation = new Random();
        
        Conf.lg = new MyLogger("log/AI11-AI10", true);
        
        String matchFile = "log/AI11-AI10-1.result";
        AiPlayer[] player = new AiPlayer[2];
        player[0] = new AiPlayer11(Conf.lg, 2, 1, 3.5, 5, -1.5);
        player[1] = new AiPlayer10(Conf.lg, 2, 1, 3.5, 5);
        
        play(player, matchFile);
    }
    
        
    /**
     * The same pairing with a separate match file and different constructor arguments, so the two
     * matches keep separate results.
     */
    public static void testAi11_Ai10_2(String[] args) {
        
        Conf.rndFiDeck = new Random();
        Conf.rndSituation = new Random();
        
        Conf.lg = new MyLogger("log/AI11-AI10", true);
        
        String matchFile = "log/AI11-AI10-2.result";
        AiPlayer[] player = new AiPlayer[2];
        player[0] = new AiPlayer11(Conf.lg, 0, 0, 3.5, 5, 0);
        player[1] = new AiPlayer10(Conf.lg, 0, 0, 3.5, 5);
        
        play(player, matchFile);
    }
    
    
    
}
