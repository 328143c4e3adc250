/*
 * Password reset request: the user name with a security question and its answer, all stored as
 * given.
 */
package com.evdetor.sb.farego.models.request;

public class ResetPasswordRequest {
    public String username;
    public String question;
    public String answer;

    public ResetPasswordRequest(String username, String question, String answer) {
        this.username = username;
        this.question = question;
        this.answer = answer;
    }
}
