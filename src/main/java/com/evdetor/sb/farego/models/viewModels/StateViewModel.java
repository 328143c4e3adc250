/*
 * Pairs a state's display name with its code, both plain strings.
 */
package com.evdetor.sb.farego.models.viewModels;

public class StateViewModel {
    public String STATENAME;
    public String STATECODE;
}
