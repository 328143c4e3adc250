/*
 * A security question carrying only its id, as listed in AccountDataResponse.securityQuestions.
 */
package com.evdetor.sb.farego.models.response;

public class SecurityQuestion {
    public String id;
}
