/*
 * Password change request that, unlike ChangePasswordRequest, also carries the user name. All
 * three values are stored as given.
 */
package com.evdetor.sb.farego.models.request;

public class OneTimeChangePasswordRequest {
    public String oldPassword;
    public String newPassword;
    public String username;

    public OneTimeChangePasswordRequest(String oldPassword, String newPassword, String username) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.username = username;
    }
}
