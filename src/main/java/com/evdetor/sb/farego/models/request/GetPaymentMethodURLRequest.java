/*
 * Payment method page request with a single oneTime flag.
 */
package com.evdetor.sb.farego.models.request;

public class GetPaymentMethodURLRequest {
    public boolean oneTime;
}
