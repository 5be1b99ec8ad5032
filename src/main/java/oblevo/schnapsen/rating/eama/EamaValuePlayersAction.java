package oblevo.schnapsen.rating.eama;

import java.util.Comparator;
import java.util.List;

import oblevo.schnapsen.PlayersAction;

/**
 * PlayersAction Wrapper similar to CollectedPlayersAction.
 *
 */
public class EamaValuePlayersAction implements Comparable<EamaValuePlayersAction>{
  private final PlayersAction playersAction;
  private EamaValue eamaValue;
  
  /**
   * Constructor.
   * @param playersAction the action to wrap; a clone of it is stored
   */
  public EamaValuePlayersAction(PlayersAction playersAction){
    this.playersAction=playersAction.cloneToPlayersAction();
  }
  
  /**
   * 
   * @return PlayersAction in this wrapper
   */
  public PlayersAction getPlayersAction(){
    return playersAction;
  }
  
  /**
   * 
   * @return EamaValue component 
   */
  public EamaValue getEamaValue(){
    return eamaValue;
  }
  
  /**
   * Setter
   * @param eamaValue the new value
   */
  public void setEamaValue(EamaValue eamaValue){
    this.eamaValue=eamaValue;
  }
  
  /**
   * uses {@link PlayersAction#equalsUpToCOCardByValue(PlayersAction)}
   * @param playersAction the action to compare with
   * @return like {@link PlayersAction#equalsUpToCOCardByValue(PlayersAction)}
   */
  public boolean actionIs(PlayersAction playersAction){
    // Matches by equalsUpToCOCardByValue rather than equals, so actions equal under that rule
    // count as the same.
    return this.playersAction.equalsUpToCOCardByValue(playersAction);
  }

  @Override
  public int compareTo(EamaValuePlayersAction eamaValuePlayersAction){
    // A null argument and a null value both rank lowest, and two null values compare equal.
    if(eamaValuePlayersAction==null){
      return 1;
    }
    if(eamaValuePlayersAction.eamaValue==null){
      if(eamaValue==null){
        return 0;
      }else{
        return 1;
      }
    }else if(eamaValue==null){
      return -1;
    }
    return eamaValue.compareTo(eamaValuePlayersAction.eamaValue);
  }
  
  /**
   * Returns the first action in the list whose value differs from this one's.
   * @param list the actions list as passed to runWeighting
   * @return second best action, or null if none differs
   */
  public EamaValuePlayersAction secondBest(List<EamaValuePlayersAction> list){
    // Returns the first entry in list order that differs, not the best of the rest; this action's
    // own entry and any tied entry are passed over. Every entry needs a value, since
    // EamaValue.compareTo reads the argument's fields.
    for(EamaValuePlayersAction evpa:list){
      if(getEamaValue().compareTo(evpa.getEamaValue())!=0){
        return evpa;
      }
    }
    return null;
  }
  
  @Override
  public String toString(){
    StringBuilder ret=new StringBuilder();
    ret.append('(');
    ret.append(playersAction.toString());
    ret.append(',');
    if(eamaValue!=null){
      ret.append(eamaValue.toString());
    }else{
      ret.append('-');
    }
    ret.append(')');
    return ret.toString();
  }
  
  /**
   * Comparison of the EAMA values with a given value comparator.
   */
  public static class MetaComparator implements Comparator<EamaValuePlayersAction>{
    
    private Comparator<EamaValue> comparator;
    
    public MetaComparator(Comparator<EamaValue> comparator){
      this.comparator=comparator;
    }
    
    @Override
    public int compare(EamaValuePlayersAction eamaValuePlayersAction1,
        EamaValuePlayersAction eamaValuePlayersAction2){
      // Both wrappers need a value, because the comparators shown read the fields of both.
      return comparator.compare(eamaValuePlayersAction1.eamaValue,
          eamaValuePlayersAction2.eamaValue);
    }    
  }
}
