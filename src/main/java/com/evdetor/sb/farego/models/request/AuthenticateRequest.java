/*
 * Log-on request holding the user name and password exactly as passed to the constructor.
 */
package com.evdetor.sb.farego.models.request;

public class AuthenticateRequest {
    public String username;
    public String password;

    public AuthenticateRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
