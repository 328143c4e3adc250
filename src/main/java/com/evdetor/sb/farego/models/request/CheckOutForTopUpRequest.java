/*
 * Top-up checkout request naming the top-up, the amount, and the stored payment detail id and
 * token.
 */
package com.evdetor.sb.farego.models.request;

public class CheckOutForTopUpRequest {
    public int topUpId;
    /**
     * For example, a top-up of 12.50 is passed as 1250.
     */
    public int amount; // in cents
    public int paymentDetailId;
    public String paymentToken;

    public CheckOutForTopUpRequest(int topUpId, int amount, int paymentDetailId, String paymentToken) {
        this.topUpId = topUpId;
        this.amount = amount;
        this.paymentDetailId = paymentDetailId;
        this.paymentToken = paymentToken;
    }
}
