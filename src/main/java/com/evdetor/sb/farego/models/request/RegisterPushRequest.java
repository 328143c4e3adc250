/*
 * Push registration body with the push token and phone id. loginToken is transient, which leaves
 * it out of Java serialization and out of Gson's default output.
 */
package com.evdetor.sb.farego.models.request;

public class RegisterPushRequest {
    public String pushToken;
    public String phoneId;
    // sent as the Authorization header, not in the body
    public transient String loginToken;

    public RegisterPushRequest(String pushToken, String phoneId) {
        this.pushToken = pushToken;
        this.phoneId = phoneId;
    }
}
