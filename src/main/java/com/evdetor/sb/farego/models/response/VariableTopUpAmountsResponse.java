/*
 * Adds a list of variable top-up amounts to TopUpAmountResponse; getVariableTopUps parses its
 * response into this type.
 */
package com.evdetor.sb.farego.models.response;

import java.util.List;

public class VariableTopUpAmountsResponse extends TopUpAmountResponse {
    public List<VariableTopUpAmounts> variableTopUpAmounts;
}
