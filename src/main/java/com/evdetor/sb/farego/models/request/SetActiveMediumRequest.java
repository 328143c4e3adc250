/*
 * Request carrying a subscriber token, a session token and a phone id.
 */
package com.evdetor.sb.farego.models.request;

public class SetActiveMediumRequest {
    public String subscriberToken;
    public String loginToken;
    public String phoneId;
}
