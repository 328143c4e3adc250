/*
 * Orders country view models alphabetically by COUNTRYNAME using String.compareTo, which is
 * case-sensitive; the fragment given to the constructor is not kept.
 */
package app.account;

import com.evdetor.sb.farego.models.viewModels.CountryViewModel;

import java.util.Comparator;

public class CountryComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        CountryViewModel country1 = (CountryViewModel) o1;
        CountryViewModel country2 = (CountryViewModel) o2;

        return country1.COUNTRYNAME.compareTo(country2.COUNTRYNAME);
    }

    public CountryComparator(CountryLookupFragment fragment) {}
}
