/*
 * Keeps one TravellerType per title from the traveller_types string array, in that array's order.
 * From the counts it derives a summary text, a change check against another list, and whether
 * anyone besides the user travels. Position matters: the constructor gives a count of one to index
 * 0, and isModified compares counts index by index.
 */
package com.evdetor.sb.farego.models.viewModels;

import android.content.Context;

import com.sb.evdetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The travellers the user travels with: one entry per type with its count. Stored as JSON in the
 * settings, so it holds no Context.
 */
public class TravellerTypeViewModel {
    /**
     * The en dash is written as a Unicode escape.
     */
    public static final String PREFIX = "TRAVEL ENTITLEMENT \u2013 ";

    public List<TravellerType> travellerTypes = new ArrayList<>();

    /**
     * The default list: the user alone, one of the first type.
     */
    public TravellerTypeViewModel(Context context) {
        // Every title starts at 0 except the first, so with the titles Adult, Child and Senior the
        // counts start as 1, 0, 0.
        String[] titles = context.getResources().getStringArray(R.array.traveller_types);
        for (int i = 0; i < titles.length; i++) {
            travellerTypes.add(new TravellerType(titles[i], i == 0 ? 1 : 0));
        }
    }

    /**
     * "TRAVEL ENTITLEMENT – " followed by the counted types, e.g. "1 Adult, 2 Child".
     */
    public String toString(Context context) {
        // Zero counts are left out, and the separator only starts after the first printed type.
        // Counts 1, 2, 0 give PREFIX followed by "1 Adult, 2 Child", while all zeros give PREFIX
        // alone. The context argument is not read.
        StringBuilder str = new StringBuilder(PREFIX);
        String separator = "";
        for (TravellerType type : travellerTypes) {
            if (type.quantity > 0) {
                str.append(separator).append(type.quantity).append(' ').append(type.title);
                separator = ", ";
            }
        }
        return str.toString();
    }

    public boolean isModified(TravellerTypeViewModel other) {
        // Null or a different list length counts as modified; otherwise only the quantities are
        // compared by position, never the titles.
        if (other == null || other.travellerTypes.size() != travellerTypes.size()) return true;
        for (int i = 0; i < travellerTypes.size(); i++) {
            if (travellerTypes.get(i).quantity != other.travellerTypes.get(i).quantity) return true;
        }
        return false;
    }

    /**
     * True when more than the user alone travels.
     */
    public boolean hasAdditionalTravellers() {
        int count = 0;
        for (TravellerType type : travellerTypes) {
            count += type.quantity;
        }
        // The sum must exceed one: 1 Adult alone gives false, and 2 Adult or 1 Adult with 1 Child
        // gives true.
        return count > 1;
    }
}
