/*
 * Reply holding a payment page address, readable directly or through getUrl.
 */
package com.evdetor.sb.farego.models.response;

public class GetPaymentMethodURLResponse extends BaseResponse {
    public String url;

    public String getUrl() { return url; }
}
