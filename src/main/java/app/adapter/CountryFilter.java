/*
 * Filter for CountryListAdapter that always searches the full list in allCountries. It keeps the
 * countries whose name starts with the typed text, ignoring case, then writes the matches into the
 * shown list and refreshes the adapter.
 */
package app.adapter;

import android.widget.Filter;

import com.evdetor.sb.farego.models.viewModels.CountryViewModel;

import java.util.ArrayList;
import java.util.Arrays;

public class CountryFilter extends Filter {
  public final CountryListAdapter adapter;

  public CountryFilter(CountryListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public FilterResults performFiltering(CharSequence constraint) {
    FilterResults filterResults = new FilterResults();
    ArrayList<CountryViewModel> tempList = new ArrayList<>();
    //constraint is the result from text you want to filter against
    //objects is your data set you will filter from
    if (constraint == null || constraint.length() == 0) {
      // An empty or null constraint returns a new list holding all countries, which restores the
      // full list.
      filterResults.count = adapter.allCountries.COUNTRIES.length;
      filterResults.values = new ArrayList<>(Arrays.asList(adapter.allCountries.COUNTRIES));
      return filterResults;
    }
    for (int i = 0; i < adapter.allCountries.COUNTRIES.length; i++) {
      CountryViewModel item = adapter.allCountries.COUNTRIES[i];
      // keep countries whose name starts with the constraint
      if (item.COUNTRYNAME.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
        tempList.add(item);
      }
    }
    filterResults.count = tempList.size();
    filterResults.values = tempList;
    return filterResults;
  }

  @Override public void publishResults(CharSequence constraint, FilterResults results) {
    // performFiltering always stores an ArrayList here. Converting it to an array replaces the
    // shown array, so positions bound before the refresh pointed into the old array.
    ArrayList<CountryViewModel> list = (ArrayList<CountryViewModel>) results.values;
    adapter.countries.COUNTRIES = list.toArray(new CountryViewModel[list.size()]);
    adapter.notifyDataSetChanged();
  }
}
