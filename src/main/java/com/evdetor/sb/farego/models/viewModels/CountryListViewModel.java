/*
 * Holds the COUNTRIES array, each entry a CountryViewModel with a name and a code.
 */
package com.evdetor.sb.farego.models.viewModels;

public class CountryListViewModel {
    public CountryViewModel[] COUNTRIES;
}
