/*
 * Holds a companion text, an e-mail, a name and a numeric user id, and formats the id with leading
 * zeros.
 */
package com.evdetor.sb.farego.models.viewModels;

public class VisualTapViewModel {
    public String companion;
    public String email;
    public String name;
    public int userID;

    /**
     * The user id as text, zero-padded to at least minDigits digits.
     */
    public String getUserId(int minDigits) {
        String id = String.valueOf(userID);
        StringBuilder str = new StringBuilder();
        // Adds minDigits minus the id's length zeros, and none once the id is that long: 42 with
        // minDigits 5 gives "00042", while 123456 stays as it is.
        for (int i = id.length(); i < minDigits; i++) {
            str.append('0');
        }
        return str.append(id).toString();
    }
}
