/*
 * Extra detail of a history entry: its start zone, end zone and products.
 */
package com.evdetor.sb.farego.models.response;

import java.util.List;

public class HistoryExtra {
    public String legZoneStart;
    public String legZoneEnd;
    public List<Product> products;
}
