/*
 * Wraps a mutable list of Entry; getEntries returns that same list, and get(position) throws
 * IndexOutOfBoundsException outside 0 to size minus one.
 */
package com.evdetor.sb.farego.models.viewModels;

import java.util.ArrayList;
import java.util.List;

public class EntryList {
    public List<Entry> entries = new ArrayList<>();

    public List<Entry> getEntries() {
        return entries;
    }

    public Entry get(int position) {
        return entries.get(position);
    }
}
