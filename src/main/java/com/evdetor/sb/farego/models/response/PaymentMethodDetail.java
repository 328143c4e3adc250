/*
 * One stored payment method: its id, its type, the masked card number and a token, plus the common
 * reply fields.
 */
package com.evdetor.sb.farego.models.response;

public class PaymentMethodDetail extends BaseResponse {
    public int paymentDetailId;
    public String paymentMethodType;
    public String maskedCardNumber;
    public String paymentToken;

    public PaymentMethodDetail() {
    }
}
