/*
 * A traveller type's title with how many of that type travel; the count may be zero.
 */
package com.evdetor.sb.farego.models.viewModels;

public class TravellerType {
    public String title;
    public int quantity;

    public TravellerType(String title, int quantity) {
        this.title = title;
        this.quantity = quantity;
    }
}
