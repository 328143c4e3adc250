/*
 * Holds the QUESTIONS array of SecretQuestionViewModel entries.
 */
package com.evdetor.sb.farego.models.viewModels;

public class SecretQuestionListViewModel {
    public SecretQuestionViewModel[] QUESTIONS;
}
