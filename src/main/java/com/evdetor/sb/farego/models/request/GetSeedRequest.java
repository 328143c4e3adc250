/*
 * Seed request carrying the session's log-on token and this device's id.
 */
package com.evdetor.sb.farego.models.request;

public class GetSeedRequest {
    public String loginToken;
    public String deviceId;
}
