/*
 * Orders StateViewModel items by STATENAME using String.compareTo, which is case-sensitive, so
 * uppercase letters sort before lowercase.
 */
package app.account;

import com.evdetor.sb.farego.models.viewModels.StateViewModel;

import java.util.Comparator;

public class StateComparator implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
     StateViewModel state1 = (StateViewModel) o1;
     StateViewModel state2 = (StateViewModel) o2;
     
    return state1.STATENAME.compareTo(state2.STATENAME);
  }

  public StateComparator(StateLookupFragment fragment) {}
   
}
