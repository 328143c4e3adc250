/*
 * Asks for the activation e-mail to be sent again to the given user name.
 */
package com.evdetor.sb.farego.models.request;

public class ResendActivationEmailRequest {
    public String username;
}
