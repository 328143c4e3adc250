/*
 * One FAQ item: its id, its title and its resource, all strings.
 */
package com.evdetor.sb.farego.models.viewModels;

public class FaqViewModel {
    public String FAQ_ID;
    public String FAQ_TITLE;
    public String FAQ_RESOURCE;
}
