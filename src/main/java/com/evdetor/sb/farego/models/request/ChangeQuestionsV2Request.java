/*
 * Request setting three security questions at once. Each numbered id goes with the answer text of
 * the same number.
 */
package com.evdetor.sb.farego.models.request;

public class ChangeQuestionsV2Request {
    public String securityQuestionId1;
    public String securityQuestionId2;
    public String securityQuestionId3;
    public String securityAnswerText1;
    public String securityAnswerText2;
    public String securityAnswerText3;
}
