/*
 * Travel status query carrying the session's log-on token and the device id, both set at
 * construction.
 */
package com.evdetor.sb.farego.models.request;

public class TravelStatusRequest {
    public String loginToken;
    public String deviceId;

    public TravelStatusRequest(String loginToken, String deviceId) {
        this.loginToken = loginToken;
        this.deviceId = deviceId;
    }
}
