/*
 * Holds the STATES array of StateViewModel entries.
 */
package com.evdetor.sb.farego.models.viewModels;

public class StateListViewModel {
    public StateViewModel[] STATES;
}
