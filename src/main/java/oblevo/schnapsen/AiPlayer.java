/*
 * Holds the state a computer card player shares with its subclasses and leaves rating and picking
 * a move to them through weightActions and chooseAction. That state is a Situation built from
 * notifications and dealt cards, the hand, the last chosen action pa, and two need values. A game
 * feeds the player through setSit or the notify and addCard methods, which create the Situation
 * lazily. It then calls preparePlayersAction, which asks the situation for its actions, lets the
 * subclass weight and pick one, optionally records the situation, plays the move into it and
 * prints it. The need fields use 127 as a marker that setNeed keeps and enableNeed clears. The
 * static factory turns a short player code plus a slash-separated option string into a configured
 * subclass instance, or null for an unknown code.
 */
package oblevo.schnapsen;

import at.softwisdom.eam.EamKnowledgeVector;
import at.softwisdom.eam.EamVector;

import java.io.IOException;
import java.util.ArrayList;

import oblevo.schnapsen.rating.pieamc.EamFairRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.util.MyFormatter;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.MyReader;
import oblevo.schnapsen.util.SituationWriter;

/**
 * An abstract base class for all AI players
 */
public abstract class AiPlayer extends PlayerWithHand implements NamedPlayer {
  private static final long serialVersionUID = 107L;

  public static final boolean WRITE_SITUATIONS = false;

  public static final boolean WRITE_SITUATIONS_15120 = false;

  /**
   * Marker stored in iNeed or opNeed to switch that need off; setNeed refuses to overwrite a field
   * holding it. The boxed Byte is unboxed for the comparisons with the byte fields, so they
   * compare the value 127, not object identity.
   */
  public static final Byte NEED_DISABLED = (byte) 127;

  /**
   * Display name returned by getName and padded by get4digitName; many factory branches replace
   * whatever name the subclass constructor chose.
   */
  protected String name;

  /**
   * Output target of printInstructions; when it is null the same text goes to standard output
   * instead.
   */
  protected MyLogger ml;

  /**
   * Null until setSit assigns one or notifyLeader or notifyAction creates one, and reset sets it
   * back to null. preparePlayersAction, notifyLastTrick and the rating-list getters use it without
   * a null check, so one of those calls must come first.
   */
  protected Situation sit;
  /**
   * Count of printed actions; printInstructions pre-increments it, so the first header reads
   * "ACTION 1", and reset returns it to 0.
   */
  protected int nraction;
  /**
   * Starts at Conf.SECONDS_TO_THINK and changes here only through setSecondsToThink; this class
   * never reads it itself.
   */
  protected double secondsToThink;
  /**
   * iNeed is this player's need
   */
  protected byte iNeed;
  /**
   * opNeed is opponent's need
   */
  protected byte opNeed;

  /**
   * When non-null, preparePlayersAction passes it every situation this player decides in.
   */
  protected SituationWriter situationWriter;

  /**
   * A new player starts with no situation, no writer and both needs at 7, the same value
   * enableNeed restores, so both needs begin enabled.
   */
  public AiPlayer(MyLogger ml, String name) {
    this.name = name;
    this.ml = ml;
    this.sit = null;
    this.nraction = 0;
    this.secondsToThink = Conf.SECONDS_TO_THINK;
    this.iNeed = 7;
    this.opNeed = 7;
    this.situationWriter = null;
  }

  /**
   * retrieves the information to be shown in the player-board
   * @return the information to be shown in the player-board (like "oblevo.schnapsen.EamaPlayer6, iNeed: 7, opNeed: 7")
   */
  @Override
  public String getSelfDescription() {
    // A disabled need appears here as 127, since the marker is stored in the same fields.
    return getClass().getName() + ", iNeed: " + iNeed + ", opNeed: " + opNeed;
  }

  public void setSituationWriter(SituationWriter sw) {
    // Passing null stops further recording in preparePlayersAction.
    situationWriter = sw;
  }

  /**
   * Assures the situationWriter is closed (if one exists).
   * @throws IOException
   */
  public void closeSituationWriter() throws IOException {
    // The writer reference is kept after closing, so preparePlayersAction keeps calling
    // addSituation on it until setSituationWriter(null) is called.
    if (situationWriter != null) {
      situationWriter.close();
    }
  }

  /**
   * sets the time this player should think for each move<br>
   * defaults to {@link Conf#SECONDS_TO_THINK}
   * @param secondsToThink the time to think in seconds
   */
  public void setSecondsToThink(double secondsToThink) {
    this.secondsToThink = secondsToThink;
  }

  /**
   * enables the player to make use of the need.
   * 
   * @see #disableNeed()
   */
  public void enableNeed() {
    // The only public method here that lifts the 127 marker; writing 7 directly overrides any
    // earlier disable call as well as any value set through setNeed.
    this.iNeed = 7;
    this.opNeed = 7;
  }

  /**
   * causes the player to not use the need of both the player himself
   * and the opponent.
   * 
   * @see #enableNeed()
   */
  public void disableNeed() {
    // From now on setNeed leaves both fields at 127 until enableNeed runs.
    this.iNeed = NEED_DISABLED;
    this.opNeed = NEED_DISABLED;
  }

  /**
   * Does nothing here; subclasses may override it.
   * 
   * @param isMax
   */
  public void setIsMax(boolean isMax) {
  }

  /**
   * causes the player to not use the need of the opponent.
   * 
   * @see #enableNeed()
   */
  public void disableOpNeed() {
    // iNeed stays as it was and can still be changed through setNeed.
    this.opNeed = NEED_DISABLED;
  }

  /**
   * causes the player to not use the need of the player himself.
   * 
   * @see #enableNeed()
   */
  public void disableINeed() {
    // opNeed stays as it was and can still be changed through setNeed.
    this.iNeed = NEED_DISABLED;
  }

  /**
   * sets the  <code>iNeed</code> and <code>opNeed</code> to given new values.
   * However, if the respective need was disabled via {@link #disableNeed()},
   * {@link #disableINeed()}, or {@link #disableOpNeed()} it is NOT enabled again
   * and will remain disabled.
   * 
   * @param iNeed
   *          the new need of the player himself
   * @param opNeed
   *          the new need of the opponent player
   * 
   * @see #enableNeed()
   */
  public void setNeed(byte iNeed, byte opNeed) {
    // Each field is checked on its own. For example, after disableOpNeed, setNeed(3, 5) sets iNeed
    // to 3 while opNeed stays 127. Passing 127 as a new value locks that need the same way a
    // disable call would.
    if (this.iNeed != NEED_DISABLED) {
      this.iNeed = iNeed;
    }
    if (this.opNeed != NEED_DISABLED) {
      this.opNeed = opNeed;
    }
  }

  /**
   * Returns the need of the player himself.
   * 
   * @return the need of the player himself
   */
  public byte getINeed() {
    return this.iNeed;
  }

  /**
   * Returns the opponent's need that <b>this</b> player knows.
   * 
   * @return the opponent's need that <b>this</b> player knows
   */
  public byte getOpNeed() {
    return this.opNeed;
  }

  /**
   * Assigns a new situation to this <code>player</code>.
   * As a side-effect, calls {@link #reset()} and sets the turnup
   * from the situation's deck.
   * @param newsit
   *          the new situation to be assigned to this <code>player</code>.
   */
  public void setSit(Situation newsit) {
    // reset must run first because it sets sit to null; assigning newsit before it would lose the
    // new situation at once. The action counter also restarts at 0 here.
    this.reset();
    this.setTurnup(newsit.getS().getDeck().turnup());
    this.sit = newsit;
  }

  public MyLogger getLogger() {
    return ml;
  }

  @Override
  public void reset() {
    // The inherited state is cleared first, then the situation and action counter. Name, writer,
    // think time and both need values survive a reset.
    super.reset();
    sit = null;
    nraction = 0;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  /**
   * The steps run in a fixed order. createActions fills the situation's action list, weightActions
   * rates it, and chooseAction picks from it; the chosen action is stored in pa, which checkout
   * and printInstructions read later. The writer's addSituation is called before playMyAction
   * applies the move, and printing comes last, once pa is set.
   */
  @Override
  public PlayersAction preparePlayersAction() {
    sit.createActions();
    weightActions();
    pa = chooseAction();
    if (situationWriter != null) {
      situationWriter.addSituation(sit);
    }
    sit.playMyAction(pa);
    printInstructions();
    return pa;
  }

  /**
   * retrieves the list of actions ("moves") that the player can currently
   * choose from with their ratings (while doing this in a manner that
   * can be parsed easily later)
   * <ul>
   * See additionally method {@link #getBestSimplePlayersAction()}<br>
   * </ul>
   * 
   * @return a list of {@link SimplePlayersAction} the player can choose from
   */
  public ArrayList<SimplePlayersAction> getRatedSimplePlayersActionList() {
    // A new list is built on each call, so adding or removing entries in the result leaves the
    // situation's own list unchanged. The list is only meaningful after createActions and
    // weightActions have run for the current situation.
    ArrayList<SimplePlayersAction> ret = new ArrayList<SimplePlayersAction>();
    for (SimplePlayersAction spa : sit.getPas()) {
      ret.add(spa.cloneSimplePlayersAction());
    }
    return ret;
  }

  /**
   * retrieves the list of actions ("moves") that the player can currently
   * choose from with their ratings in a somewhat parsefriendly string
   * <ul>
   * See additionally method {@link #getBestSimplePlayersAction()}<br>
   * </ul>
   * 
   * @return a list of {@link SimplePlayersAction} the player can choose from
   */
  public String parsefriendlyRatingString() {
    // Formats the same entries getRatedSimplePlayersActionList returns, in the same order.
    return SimplePlayersAction.makeParsefriendlyString(this.getRatedSimplePlayersActionList());
  }

  /**
   * retrieves the move the player would currently choose, as chosen by
   * {@link #chooseAction()}
   * 
   * @return the move (an {@link SimplePlayersAction}) the player would make
   *         currently
   */
  public SimplePlayersAction getBestSimplePlayersAction() {
    // chooseAction is called again here rather than reusing pa. Its result is cast to
    // SimplePlayersAction, so a subclass returning another PlayersAction type fails with
    // ClassCastException.
    return ((SimplePlayersAction) this.chooseAction()).cloneSimplePlayersAction();
  }

  /**
   * Adds a card to the player's hand by reading the respective card via {@link MyReader}.
   * @see #addCard(Card)
   */
  @Override
  public void addCard() {
    // Reads the card with the prompt "Card" and then delegates, so the situation also learns about
    // it when one exists.
    Card c = MyReader.readCard("Card");
    addCard(c);
  }

  /**
   * Adds a card to the player's hand and to the current situation (if one exists).
   * @see #addCard()
   */
  @Override
  public void addCard(Card card) {
    // The hand is updated first and always; cards added while sit is still null are recorded by
    // this method only in hand.
    hand.add(card);
    if (sit != null) {
      sit.addCard(card);
    }
  }

  /**
   * The situation is created lazily, so a leader notice can arrive before setSit; initLeader
   * always receives 0 from this method.
   */
  @Override
  public void notifyLeader() {
    if (sit == null) {
      sit = new Situation(this);
    }
    sit.initLeader(0);
  }

  @Override
  public void notifyAction(PlayersAction pa) {
    // Same lazy creation as notifyLeader; the opponent's action is then applied through
    // playHerAction.
    if (sit == null) {
      sit = new Situation(this);
    }
    sit.playHerAction(pa);
  }

  @Override
  public void notifyLastTrick() {
    // Needs an existing situation, as sit is dereferenced directly.
    sit.playAutocheckout();
  }

  @Override
  public boolean checkout() {
    // Reads the action chosen by the latest preparePlayersAction, so the answer refers to this
    // player's last move.
    return pa.checkout();
  }

  /**
   * Base value 0; this class keeps no count of rated worlds.
   */
  public int worldsRated() {
    return 0;
  }

  /**
   * Base value 0, like worldsRated.
   */
  public long worldsTotal() {
    return 0;
  }

  @Override
  public String get4digitName() {
    return MyFormatter.padTo(name, 4);
  }

  public void printInstructions() {
    StringBuilder sb = new StringBuilder();
    // Works on a copy of the hand, so the swap below never reorders or changes the real hand.
    ArrayList<Card> lhand = (ArrayList<Card>) hand.clone();
    // Pre-increment, so numbering starts at 1 after a reset.
    sb.append("========= ACTION " + (++nraction));
    // Reports the 1-based position of the 'B' card of the turnup's colour, then swaps it for the
    // turnup in the copy so later positions refer to the hand after the exchange. For example,
    // copy [c1, c2, B, c4, c5] prints "TJ: 3" and becomes [c1, c2, c4, c5, turnup]; if the turnup
    // is then played, "CARD: 5" is printed.
    if (pa.exTJ()) {
      sb.append(" === TJ: " + (lhand.indexOf(Deck.getCard(turnup.col, 'B')) + 1));
      lhand.remove(Deck.getCard(turnup.col, 'B'));
      lhand.add(turnup);
    }
    if (pa.close()) {
      sb.append(" === CLOSE");
    }
    // indexOf returns -1 for a card not in the copy, so such a card prints as position 0.
    sb.append(" === CARD: " + (lhand.indexOf(pa.card()) + 1));
    // Values 2 and 4 get the labels "20" and "40" and the position of the partner card of the same
    // colour: 'K' when a 'D' is played and 'D' when a 'K' is played. For any other card value the
    // label is printed with no position after it.
    if (pa.getMariage() == 2) {
      sb.append(" === 20: ");
      if (pa.card().val == 'D') {
        sb.append(lhand.indexOf(Deck.getCard(pa.card().col, 'K')) + 1);
      } else if (pa.card().val == 'K') {
        sb.append(lhand.indexOf(Deck.getCard(pa.card().col, 'D')) + 1);
      }
    } else if (pa.getMariage() == 4) {
      sb.append(" === 40: ");
      if (pa.card().val == 'D') {
        sb.append(lhand.indexOf(Deck.getCard(pa.card().col, 'K')) + 1);
      } else if (pa.card().val == 'K') {
        sb.append(lhand.indexOf(Deck.getCard(pa.card().col, 'D')) + 1);
      }
    }
    if (pa.checkout()) {
      sb.append(" === CHECKOUT");
    }
    sb.append(" =========");
    // Printing goes to the logger when there is one, else to standard output.
    if (ml != null) ml.println(sb);
    else System.out.println(sb);
  }

  /**
   * Called by preparePlayersAction right after createActions, so implementations rate the actions
   * currently held by sit.
   */
  public abstract void weightActions();

  /**
   * The result becomes pa and is played into the situation by preparePlayersAction;
   * getBestSimplePlayersAction also calls it without playing the result.
   */
  public abstract PlayersAction chooseAction();

  /**
   * Does nothing here; subclasses may override it.
   * @param minRated
   */
  public void setMinRated(int minRated) {
  }

  /**
   * retrieves the list of actions ("moves") that the player can currently
   * choose from with their ratings
   * <ul>
   * See additionally method {@link #getBestSimplePlayersAction()}<br>
   * </ul>
   * 
   * @return a list of {@link PlayersAction} the player can choose from
   */
  public ArrayList<PlayersAction> getRatedPlayersActionList() {
    // Built from getRatedSimplePlayersActionList, so it has the same entries in the same order,
    // typed as PlayersAction.
    ArrayList<PlayersAction> ret = new ArrayList<PlayersAction>();
    for (SimplePlayersAction spa : getRatedSimplePlayersActionList()) {
      ret.add(spa.cloneSimplePlayersAction());
    }
    return ret;
  }

  /**
   * Creates an AI-player by given name and options.
   * @return the created player
   */
  public static AiPlayer createPlayerByNameAndOptions(String name,
      String options,
      MyLogger myLogger) {

    // A null name is rejected at once, while an unknown name is not: it matches no branch and the
    // method returns null.
    if (name == null) {
      throw new IllegalArgumentException("Player name must not be null!");
    }
    AiPlayer aiPlayer = null;
    String[] opt;
    // An empty option string counts as absent, so every branch falls back to its Conf defaults.
    // Otherwise options are split on "/". Non-numeric fields throw NumberFormatException, and too
    // few fields throw ArrayIndexOutOfBoundsException from the opt index.
    if (options != null && options.equals("")) {
      options = null;
    }

    if (name.equals("AvgP")) {
      // Without options only the logger-only constructor is used and the name stays the
      // constructor's. The defaults of the next branches show the field order Q1 consumers/Q2
      // consumers/time, with the time multiplied by 1000. Example: "2/3/5" passes 2, 3 and 5000,
      // and the name becomes "Av" plus 5 formatted by Conf.namenumpart.
      if (options == null) {
        aiPlayer = new AvgPlayer(myLogger);
      } else {
        opt = options.split("/");
        aiPlayer = new AvgPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("Av" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
    } else if (name.equals("AvgO")) {
      // Same three-field format as AvgP; without options the Conf consumer counts and
      // Conf.TIME_TO_THINK are passed unscaled, so the option's multiplied-by-1000 value takes
      // TIME_TO_THINK's place.
      if (options == null) {
        aiPlayer = new AvgPlayerOPPM(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        opt = options.split("/");
        aiPlayer = new AvgPlayerOPPM(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("AO" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
    } else if (name.equals("AOBP")) {
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        // Same three-field format as AvgP, with name prefix "AB".
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("AB" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
    } else if (name.equals("AOBD")) {
      // Built like AOBP but named with prefix "AD"; setCycstyle(2) below runs on both the default
      // and the options path.
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("AD" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
      ((AvgPlayer) aiPlayer).setCycstyle(2);
    } else if (name.equals("AOBDNN")) {
      // Takes a fourth option field that only the options path passes; afterwards disableNeed
      // fixes both needs at 127, and setNeed cannot change them later.
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000, Integer.parseInt(opt[3]));
        aiPlayer.setName("AN" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
      ((AvgPlayer) aiPlayer).setCycstyle(2);
      aiPlayer.disableNeed();
    } else if (name.equals("AIP5")) {
      // The default passes Conf.TIME_TO_THINK divided by 1000, while the options path parses
      // opt[2] as a double without scaling. The time option is therefore given in the unit of that
      // quotient, unlike AvgP's whole number multiplied by 1000. Four fields are required and no
      // name is set here.
      if (options == null) {
        aiPlayer =
            new AiPlayer5(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer5(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]));
      }
    } else if (name.equals("AIP6")) {
      // Same four-field format and time handling as AIP5.
      if (options == null) {
        aiPlayer =
            new AiPlayer6(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer6(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]));
      }
    } else if (name.equals("AIP7")) {
      // Has no Q2 consumer count, so options are three fields: consumers/time as a double/an int,
      // with the time in the same unit as AIP5.
      if (options == null) {
        aiPlayer =
            new AiPlayer7(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer7(myLogger, Integer.parseInt(opt[0]), Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
    } else if (name.equals("AIP8")) {
      // Same four-field format as AIP5.
      if (options == null) {
        aiPlayer =
            new AiPlayer8(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer8(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]));
      }
    } else if (name.equals("AIP9")) {
      // Same four-field format as AIP5.
      if (options == null) {
        aiPlayer =
            new AiPlayer9(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer9(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]));
      }
    } else if (name.equals("AI10")) {
      // Same four-field format as AIP5.
      if (options == null) {
        aiPlayer =
            new AiPlayer10(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer10(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]));
      }
    } else if (name.equals("AI11")) {
      // AIP5's four fields plus a fifth one, parsed as a double; the default path does not pass
      // it.
      if (options == null) {
        aiPlayer =
            new AiPlayer11(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer11(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]),
            Double.parseDouble(opt[4]));
      }
    } else if (name.equals("A11C")) {
      // Constructed exactly like AI11; enableNeed afterwards sets both needs to 7 whatever the
      // constructor left there, and the fixed name replaces the constructor's.
      if (options == null) {
        aiPlayer =
            new AiPlayer11(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK / 1000);
      } else {
        opt = options.split("/");
        aiPlayer = new AiPlayer11(
            myLogger,
            Integer.parseInt(opt[0]),
            Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]),
            Integer.parseInt(opt[3]),
            Double.parseDouble(opt[4]));
      }
      aiPlayer.enableNeed();
      aiPlayer.setName("A11C");
    } else if (name.equals("AOBS")) {
      // Three-field AvgP format with cycstyle 0.
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("AS" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
      ((AvgPlayer) aiPlayer).setCycstyle(0);
    } else if (name.equals("AOBM")) {
      // Same as AOBS apart from cycstyle 200000; it shares the "AS" name prefix with AOBS and
      // AOBL.
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("AS" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
      ((AvgPlayer) aiPlayer).setCycstyle(200000);
    } else if (name.equals("AOBL")) {
      // Same as AOBS apart from cycstyle 200001.
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Integer.parseInt(opt[2]) * 1000);
        aiPlayer.setName("AS" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
      ((AvgPlayer) aiPlayer).setCycstyle(200001);
    } else if (name.equals("VRMM")) { // options: <consumers>/<depth>/<seconds>
      if (options == null) {
        aiPlayer = new LimitedDepthTreePlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.SECONDS_TO_THINK, Conf.TREE_DEPTH);
      } else {
        opt = options.split("/");
        // The option order is consumers/depth/seconds, but the constructor takes the time before
        // the depth, hence opt[2] ahead of opt[1]. "4/6/3" passes 4, 3 and 6.
        aiPlayer = new LimitedDepthTreePlayer(myLogger, Integer.parseInt(opt[0]),
            Integer.parseInt(opt[2]), Integer.parseInt(opt[1]));
        // The number in the name comes from opt[2], the seconds field: "4/6/3" yields "VR" plus 3
        // formatted by Conf.namenumpart.
        aiPlayer.setName("VR" + Conf.namenumpart.format(Integer.parseInt(opt[2])));
      }
      ((LimitedDepthTreePlayer) aiPlayer).setCycstyle(2);
    } else if (name.equals("VNMM")) {
      if (options == null) {
        // Rating style 1 and a fixed name, so unlike VRMM no option value shows in the name.
        aiPlayer = new VectorPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.SECONDS_TO_THINK, Conf.TREE_DEPTH);
      } else {
        opt = options.split("/");
        // The option order is the same as for VRMM, but the seconds are parsed as a double, so
        // "4/6/2.5" passes 4, 2.5 and 6.
        aiPlayer = new VectorPlayer(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[1]));
      }
      aiPlayer.setName("VNMM");
      ((VectorPlayer) aiPlayer).setCycstyle(2);
      ((VectorPlayer) aiPlayer).setRatingstyle(1);
    } else if (name.equals("VPRM")) {
      if (options == null) {
        // Built like VNMM but with rating style 4.
        aiPlayer = new VectorPlayer(myLogger, Conf.NR_OF_CONSUMERS_Q1, Conf.SECONDS_TO_THINK, Conf.TREE_DEPTH);
      } else {
        opt = options.split("/");
        aiPlayer = new VectorPlayer(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[1]));
      }
      aiPlayer.setName("VPRM");
      ((VectorPlayer) aiPlayer).setCycstyle(2);
      ((VectorPlayer) aiPlayer).setRatingstyle(4);
    } else if (name.equals("EA1A")) {
      if (options == null) {
        // Options are three fields matching the defaults: open threads/seconds as a double/minimum
        // rated. Example: "4/2.5/100" passes 4, 2.5 and 100. Rating version 1 is then set on both
        // paths.
        aiPlayer = new EamaPlayer1(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer1(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      ((EamaPlayer1) aiPlayer).setRatingVersion(1);
      aiPlayer.setName("EA1A");
    } else if (name.equals("EA1B")) {
      // Same as EA1A without setRatingVersion, so the rating version stays whatever the
      // constructor chose.
      if (options == null) {
        aiPlayer = new EamaPlayer1(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer1(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA1B");
    } else if (name.equals("EA2A")) {
      // Same three-field format as EA1A, with no further configuration.
      if (options == null) {
        aiPlayer = new EamaPlayer2(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer2(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA2A");
    } else if (name.equals("EA3A")) {
      // Same three-field format as EA1A.
      if (options == null) {
        aiPlayer = new EamaPlayer3(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer3(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA3A");
    } else if (name.equals("EA3B")) {
      // Like EA3A plus rating version 3 and enableNeed, which puts both needs at 7 after
      // construction.
      if (options == null) {
        aiPlayer = new EamaPlayer3(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer3(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      ((EamaPlayer3) aiPlayer).setRatingVersion(3);
      aiPlayer.enableNeed();
      aiPlayer.setName("EA3B");
    } else if (name.equals("EA4A")) {
      // Same configuration steps as EA3B, on the EamaPlayer4 class.
      if (options == null) {
        aiPlayer = new EamaPlayer4(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer4(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      ((EamaPlayer4) aiPlayer).setRatingVersion(3);
      aiPlayer.enableNeed();
      aiPlayer.setName("EA4A");
    } else if (name.equals("EA5A")) {
      // Four fields: open threads/closed threads/seconds as a double/minimum rated. The defaults
      // take the closed count from Conf.defaultClosedThreads(). disableNeed then fixes both needs
      // at 127.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5A");
      aiPlayer.disableNeed();
    } else if (name.equals("EA5B")) {
      // EA5A construction with the AVERAGE_ONLY_COMPARATOR and needs left as the constructor set
      // them.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5B");
      ((EamaPlayer5) aiPlayer).setComparator(EamVector.AVERAGE_ONLY_COMPARATOR);
    } else if (name.equals("EA5C")) {
      // EA5A construction with the SIMPLE_EAMA_AVERAGE_COMPARATOR.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5C");
      ((EamaPlayer5) aiPlayer).setComparator(EamVector.SIMPLE_EAMA_AVERAGE_COMPARATOR);
    } else if (name.equals("EA5D")) {
      // setLambdaMu acts on the comparator object in a static field of EamVector, and that same
      // object is then handed to the player. EA6D, EA6G and EA6H pass other pairs to setLambdaMu
      // on that object before handing it to their players.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5D");
      EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR.setLambdaMu(0.2, 0.8);
      ((EamaPlayer5) aiPlayer).setComparator(EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR);
    } else if (name.equals("EA5E")) {
      // Plain EA5A construction with no comparator, cycstyle or need changes.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5E");
    } else if (name.equals("EA5F")) {
      // EA5A construction with cycstyle 2.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5F");
      ((EamaPlayer5) aiPlayer).setCycstyle(2);
    } else if (name.equals("EA5G")) {
      // EA5F's setup plus enableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer5(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer5(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            Double.parseDouble(opt[2]), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("EA5G");
      ((EamaPlayer5) aiPlayer).setCycstyle(2);
      aiPlayer.enableNeed();
    } else if (name.equals("EA6A")) {
      // Three-field format of EA1A on EamaPlayer6 with cycstyle 2; most EA6 variants below differ
      // only in comparator or need settings.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6A");
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
    } else if (name.equals("SPCP")) {
      // EA6A plus depth regime EAMHYBRID_NONE from EamFairRater.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("SPCP");
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
      ((EamaPlayer6) aiPlayer).setEamDepthRegime(EamFairRater.EamDepthRegime.EAMHYBRID_NONE);
    } else if (name.equals("SPNC")) {
      // SPCP's setup plus disableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("SPNC");
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
      ((EamaPlayer6) aiPlayer).setEamDepthRegime(EamFairRater.EamDepthRegime.EAMHYBRID_NONE);
      aiPlayer.disableNeed();
    } else if (name.equals("EA6B")) {
      // EA6A plus disableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6B");
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
      aiPlayer.disableNeed();
    } else if (name.equals("EA6C")) {
      // EA6A with the SIMPLE_EAMA_AVERAGE_COMPARATOR.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6C");
      ((EamaPlayer6) aiPlayer).setComparator(EamVector.SIMPLE_EAMA_AVERAGE_COMPARATOR);
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
    } else if (name.equals("EA6D")) {
      // EA6A with the shared weighted comparator after setLambdaMu(0.2, 0.8); see EA5D for the
      // shared object.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6D");
      EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR.setLambdaMu(0.2, 0.8);
      ((EamaPlayer6) aiPlayer).setComparator(EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR);
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
    } else if (name.equals("EA6E")) {
      // Only iNeed is disabled here, so setNeed can still change opNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6E");
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
      aiPlayer.disableINeed();
    } else if (name.equals("EA6F")) {
      // The reverse of EA6E: opNeed is fixed at 127 while iNeed stays adjustable.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6F");
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
      aiPlayer.disableOpNeed();
    } else if (name.equals("EA6G")) {
      // Same as EA6D but with the pair 0.4, 0.6 on the shared comparator.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6G");
      EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR.setLambdaMu(0.4, 0.6);
      ((EamaPlayer6) aiPlayer).setComparator(EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR);
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
    } else if (name.equals("EA6H")) {
      // Same as EA6D but with the pair 0.6, 0.4 on the shared comparator.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6H");
      EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR.setLambdaMu(0.6, 0.4);
      ((EamaPlayer6) aiPlayer).setComparator(EamVector.WEIGHTED_FAKE_EXP_VAL_EAMA_AVERAGE_COMPARATOR);
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
    } else if (name.equals("EA6X")) {
      // EA6A with the AVERAGE_ONLY_COMPARATOR.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6X");
      ((EamaPlayer6) aiPlayer).setComparator(EamVector.AVERAGE_ONLY_COMPARATOR);
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
    } else if (name.equals("EA6Y")) {
      // EA6X plus disableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer6(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer6(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA6Y");
      ((EamaPlayer6) aiPlayer).setComparator(EamVector.AVERAGE_ONLY_COMPARATOR);
      ((EamaPlayer6) aiPlayer).setCycstyle(2);
      aiPlayer.disableNeed();
    } else if (name.equals("EA7A")) { // variations of "EA6A" with KnowledgeVector instead of EamVector
      // Every EA7 branch uses the three-field EA1A format, the
      // KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR and cycstyle 2, and differs only in its two
      // information values. EA7D, EA7E, EA7H and EA7I set them through
      // setInformationValuesRelative, the rest through setInformationValuesAbsolute.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7A");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(1, 0);
    } else if (name.equals("EA7B")) {
      // Absolute information values 0 and 0.2.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7B");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(0, 0.2);
    } else if (name.equals("EA7C")) {
      // Absolute information values 0.75 and 0.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7C");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(0.75, 0);
    } else if (name.equals("EA7D")) {
      // First variant using the relative setter, with 0.2 and 0.4.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7D");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesRelative(0.2, 0.4);
    } else if (name.equals("EA7E")) {
      // Relative information values 0.1 and 0.4.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7E");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesRelative(0.1, 0.4);
    } else if (name.equals("EA7F")) {
      // Absolute information values 0.9 and -0.1.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7F");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(0.9, -0.1);
    } else if (name.equals("EA7G")) {
      // Absolute information values 0.4 and 0.1.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7G");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(0.4, 0.1);
    } else if (name.equals("EA7H")) {
      // Relative values 0.7 and one sixth; this and the three variants after it also call
      // enableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7H");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesRelative(0.7, 1.0 / 6.0);
      aiPlayer.enableNeed();
    } else if (name.equals("EA7I")) {
      // Relative information values 0.2 and 0.18181818181818182, followed by enableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7I");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesRelative(0.2, 0.18181818181818182);
      aiPlayer.enableNeed();
    } else if (name.equals("EA7J")) {
      // Absolute information values 0.9090909090909091 and -0.09090909090909091, followed by
      // enableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7J");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(0.9090909090909091, -0.09090909090909091);
      aiPlayer.enableNeed();
    } else if (name.equals("EA7K")) {
      // Absolute information values 0.8181818181818182 and -0.045454545454545456, followed by
      // enableNeed.
      if (options == null) {
        aiPlayer = new EamaPlayer7(myLogger, Conf.defaultOpenThreads(),
            Conf.SECONDS_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new EamaPlayer7(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]));
      }
      aiPlayer.setName("EA7K");
      ((EamaPlayer7) aiPlayer).setComparator(EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR);
      ((EamaPlayer7) aiPlayer).setCycstyle(2);
      ((EamaPlayer7) aiPlayer).setInformationValuesAbsolute(0.8181818181818182, -0.045454545454545456);
      aiPlayer.enableNeed();
    } else if (name.equals("E4BA")) {
      if (options == null) {
        // Without options the extra constructor arguments are 1.0, null, false and the
        // EAMHYBRID_LOWEST decisions regime.
        aiPlayer = new Eam4BummerlPlayer1(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED,
            1.0, null, false, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
      } else {
        // Options need at least six fields: threads/seconds/minimum rated/a double/a string passed
        // on unparsed/a boolean. Boolean.parseBoolean yields true only for "true" in any letter
        // case, so any other text gives false.
        opt = options.split("/");
        EamK4BRater.EamDecisionsRegime eamDecisionsRegime = EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST;
        if (opt.length > 6) { // optional seventh option names the decisions regime
          // Enum.valueOf needs the exact constant name, otherwise it throws
          // IllegalArgumentException; with exactly six fields EAMHYBRID_LOWEST stays, and fields
          // past the seventh are ignored.
          eamDecisionsRegime = Enum.valueOf(EamK4BRater.EamDecisionsRegime.class, opt[6]);
        }
        aiPlayer = new Eam4BummerlPlayer1(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]),
            Double.parseDouble(opt[3]), opt[4], Boolean.parseBoolean(opt[5]),
            eamDecisionsRegime);
      }
      aiPlayer.setName("E4BA");
      ((Eam4BummerlPlayer1) aiPlayer).setCycstyle(2);
    } else if (name.equals("E4BB")) {
      // Same option handling as E4BA, plus the PRESUMED_VALUE_TIEBREAKING_COMPARATOR.
      if (options == null) {
        aiPlayer = new Eam4BummerlPlayer1(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED,
            1.0, null, false, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
      } else {
        opt = options.split("/");
        EamK4BRater.EamDecisionsRegime eamDecisionsRegime = EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST;
        if (opt.length > 6) { // optional seventh option names the decisions regime
          eamDecisionsRegime = Enum.valueOf(EamK4BRater.EamDecisionsRegime.class, opt[6]);
        }
        aiPlayer = new Eam4BummerlPlayer1(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]),
            Double.parseDouble(opt[3]), opt[4], Boolean.parseBoolean(opt[5]),
            eamDecisionsRegime);
      }
      aiPlayer.setName("E4BB");
      ((Eam4BummerlPlayer1) aiPlayer).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      ((Eam4BummerlPlayer1) aiPlayer).setCycstyle(2);
    } else if (name.equals("E42A")) {
      // Unlike E4BA, the sixth field is passed on as a string rather than parsed as a boolean, and
      // its default is null.
      if (options == null) {
        aiPlayer = new Eam4BummerlPlayer2(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED,
            1.0, null, null, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
      } else {
        opt = options.split("/");
        EamK4BRater.EamDecisionsRegime eamDecisionsRegime = EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST;
        if (opt.length > 6) { // optional seventh option names the decisions regime
          eamDecisionsRegime = Enum.valueOf(EamK4BRater.EamDecisionsRegime.class, opt[6]);
        }
        aiPlayer = new Eam4BummerlPlayer2(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]),
            Double.parseDouble(opt[3]), opt[4], opt[5],
            eamDecisionsRegime);
      }
      aiPlayer.setName("E42A");
      ((Eam4BummerlPlayer2) aiPlayer).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      ((Eam4BummerlPlayer2) aiPlayer).setCycstyle(2);
    } else if (name.equals("E43A")) {
      // Same option handling and comparator as E42A, on the Eam4BummerlPlayer3 class.
      if (options == null) {
        aiPlayer = new Eam4BummerlPlayer3(myLogger,
            Conf.defaultOpenThreads(), Conf.SECONDS_TO_THINK, Conf.MIN_RATED,
            1.0, null, null, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
      } else {
        opt = options.split("/");
        EamK4BRater.EamDecisionsRegime eamDecisionsRegime = EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST;
        if (opt.length > 6) { // optional seventh option names the decisions regime
          eamDecisionsRegime = Enum.valueOf(EamK4BRater.EamDecisionsRegime.class, opt[6]);
        }
        aiPlayer = new Eam4BummerlPlayer3(myLogger, Integer.parseInt(opt[0]),
            Double.parseDouble(opt[1]), Integer.parseInt(opt[2]),
            Double.parseDouble(opt[3]), opt[4], opt[5],
            eamDecisionsRegime);
      }
      aiPlayer.setName("E43A");
      ((Eam4BummerlPlayer3) aiPlayer).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
      ((Eam4BummerlPlayer3) aiPlayer).setCycstyle(2);
    } else if (name.equals("DRS2012") || name.equals("DS12")) {
      if (options == null) {
        // Both codes build the same player. Options are four fields: open threads/closed
        // threads/seconds/minimum rated. The seconds are parsed as a double, multiplied by 1000
        // and truncated to int, so "4/2/1.5/50" passes 1500.
        aiPlayer = new AOBPlayer(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.TIME_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            (int) (Double.parseDouble(opt[2]) * 1000), Integer.parseInt(opt[3]));
      }
      // Either code ends up named "DS12"; disableNeed then fixes both needs at 127.
      aiPlayer.setName("DS12");
      ((AvgPlayer) aiPlayer).setCycstyle(2);
      aiPlayer.disableNeed();
    } else if (name.equals("DRS2012EN")) {
      if (options == null) {
        aiPlayer = new AOBPlayer(myLogger, Conf.defaultOpenThreads(), Conf.defaultClosedThreads(),
            Conf.TIME_TO_THINK, Conf.MIN_RATED);
      } else {
        opt = options.split("/");
        aiPlayer = new AOBPlayer(myLogger, Integer.parseInt(opt[0]), Integer.parseInt(opt[1]),
            (int) (Double.parseDouble(opt[2]) * 1000), Integer.parseInt(opt[3]));
      }
      aiPlayer.setName("D12N"); // like "DS12" but uses the need
      ((AvgPlayer) aiPlayer).setCycstyle(2);
      // Overrides whatever need values the constructor set, so both start at 7.
      aiPlayer.enableNeed();
    } else if (name.equals("Rand")) {
      // Any options are ignored for this code.
      aiPlayer = new RandomPlayer(myLogger);
    }
    // Still null when the name matched no branch, so callers must check the result.
    return aiPlayer;
  }
}
