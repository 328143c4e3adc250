/*
 * One secret question: its ID, TITLE, a REGEX string and FEEDBACK text.
 */
package com.evdetor.sb.farego.models.viewModels;

public class SecretQuestionViewModel {
    public String ID;
    public String TITLE;
    public String REGEX;
    public String FEEDBACK;
}
