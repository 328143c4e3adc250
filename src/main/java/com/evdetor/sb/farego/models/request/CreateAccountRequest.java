/*
 * Holds the body of an account-creation request. The constructor fills the name, the security
 * question and the credentials. addAddressInfo fills the address fields and turns empty values
 * into null. phoneId is a public field that the caller sets directly.
 */
package com.evdetor.sb.farego.models.request;

public class CreateAccountRequest {

    public String address;
    public String city;
    public String country;
    public String phoneId;
    public String postalCode;
    public String state;

    public String firstName;
    public String middleName;
    public String lastName;
    public String securityAnswer;
    public String securityQuestion;
    public String password;
    public String username;

    public CreateAccountRequest() {
    }

    /**
     * The arguments take the question before the answer and the username before the password.
     * Values are stored as given, so empty strings stay empty here, unlike the address fields.
     */
    public CreateAccountRequest(String firstName, String middleName, String lastName,
                                String securityQuestion, String securityAnswer,
                                String username, String password) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.securityAnswer = securityAnswer;
        this.securityQuestion = securityQuestion;
        this.password = password;
        this.username = username;
    }

    /**
     * Returns null for null or zero-length input and the string unchanged otherwise, so a blank
     * such as a single space is kept.
     */
    private String nullIfEmpty(String str) {
        if(str == null) {
            return null;
        } else if(str.length() == 0) {
            return null;
        }
        return str;
    }

    /**
     * The parameters run city, address, postal code, state, country, not in field order. Each empty
     * value becomes null.
     */
    public void addAddressInfo(String city, String address, String postalCode, String state, String country) {
        this.city = nullIfEmpty(city);

        this.address = nullIfEmpty(address);
        this.postalCode = nullIfEmpty(postalCode);
        this.state = nullIfEmpty(state);
        this.country = nullIfEmpty(country);
    }
}
