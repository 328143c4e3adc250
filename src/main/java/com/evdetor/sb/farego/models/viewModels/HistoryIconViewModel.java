/*
 * Pairs a MODE_TYPE string with its icon and description strings.
 */
package com.evdetor.sb.farego.models.viewModels;

public class HistoryIconViewModel {
    public String MODE_TYPE;
    public String ICON;
    public String DESCRIPTION;
}
