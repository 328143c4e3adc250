/*
 * Request for one security question: its id, its text and the answer.
 */
package com.evdetor.sb.farego.models.request;

public class ChangeQuestionRequest {
    public String securityQuestionId;
    public String securityQuestion;
    public String securityAnswer;
}
