/*
 * Password change request pairing the current password with the new one, both stored as given.
 */
package com.evdetor.sb.farego.models.request;

public class ChangePasswordRequest {
    public String oldPassword;
    public String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
