/*
 * Top-up amount reply extended with a list of the amounts offered.
 */
package com.evdetor.sb.farego.models.response;

import java.util.List;

public class AutoReloadTopUpResponse extends TopUpAmountResponse {
    public List<TopUpAmount> topUpAmounts;
}
