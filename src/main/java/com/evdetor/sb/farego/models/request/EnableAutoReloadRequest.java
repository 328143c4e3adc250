/*
 * Enables automatic reload with a payment detail and a top-up, both given by id.
 */
package com.evdetor.sb.farego.models.request;

public class EnableAutoReloadRequest {
    public int paymentMethodDetailsId;
    public int topUpId;
}
