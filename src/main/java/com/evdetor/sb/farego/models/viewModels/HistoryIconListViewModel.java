/*
 * Holds the HISTORY array of HistoryIconViewModel entries.
 */
package com.evdetor.sb.farego.models.viewModels;

public class HistoryIconListViewModel {
    public HistoryIconViewModel[] HISTORY;
}
