/*
 * Plain holder of the user name, the password, and a secret question with its answer.
 */
package com.evdetor.sb.farego.models.viewModels;

/**
 * Sign-up data gathered on the first registration screen.
 */
public class CreateAccount {
    public String userName;
    public String password;
    public String secretQuestion;
    public String secretAnswer;
}
