/*
 * Three public strings set together by the constructor: a header text, the user name and the
 * current password.
 */
package com.evdetor.sb.farego.models.viewModels;

/**
 * What the login screen hands to the mandatory change-password screen.
 */
public class OneTimeChangePasswordViewModel {
    public String headerText;
    public String userName;
    public String currentPassword;

    public OneTimeChangePasswordViewModel(String headerText, String userName, String currentPassword) {
        this.headerText = headerText;
        this.userName = userName;
        this.currentPassword = currentPassword;
    }
}
