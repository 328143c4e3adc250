/*
 * Pairs a country's display name with its code, both plain strings.
 */
package com.evdetor.sb.farego.models.viewModels;

public class CountryViewModel {
    public String COUNTRYNAME;
    public String COUNTRYCODE;
}
