/*
 * The three limits are boxed, so any of them may be null, while id is always a number.
 */
package com.evdetor.sb.farego.models.response;

/**
 * Limits of a freely chosen top-up amount, all in cents.
 */
public class VariableTopUpAmounts {
    public int id;
    public Integer min;
    public Integer max;
    public Integer rounding;
}
