package app.account;

import com.evdetor.sb.farego.models.viewModels.StateViewModel;

import java.util.Comparator;

/**
 * Orders StateViewModel entries by STATENAME in case-sensitive String order. Other element types
 * throw ClassCastException.
 */
public class StateComparator implements Comparator {

  @Override
  public int compare(Object arg0, Object arg1) {
     StateViewModel state1 = (StateViewModel) arg0;
     StateViewModel state2 = (StateViewModel) arg1;
     
    return state1.STATENAME.compareTo(state2.STATENAME);
  }

  public StateComparator(StateLookupFragment fragment) {}
   
}
