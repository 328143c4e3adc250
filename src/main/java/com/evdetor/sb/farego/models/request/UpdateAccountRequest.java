/*
 * Account update body. The name fields are assigned directly, while the address fields are set
 * only as a group through addAddress.
 */
package com.evdetor.sb.farego.models.request;

public class UpdateAccountRequest {
    public String firstName;
    public String middleName;
    public String lastName;
    public String address;
    public String postalCode;
    public String city;
    public String state;
    public String country;

    /**
     * Overwrites all five address fields together, so passing nulls leaves the whole address null.
     */
    public void addAddress(String address, String postalCode, String city, String state, String country) {
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.state = state;
        this.country = country;
    }
}
