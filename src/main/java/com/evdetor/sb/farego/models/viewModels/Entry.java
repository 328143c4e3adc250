/*
 * An id and title pair; both fields stay public and mutable, and getTitle returns the title field
 * as it is, null included.
 */
package com.evdetor.sb.farego.models.viewModels;

public class Entry {
    public String id;
    public String title;

    public Entry(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
