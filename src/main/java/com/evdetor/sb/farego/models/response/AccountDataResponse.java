/*
 * Holds account data returned by the gateway and turns the stored parts into display text.
 * getFullAddress joins the address fields into lines, resolving state and country through
 * NetworkUtils. getFullName joins the name parts with spaces.
 */
package com.evdetor.sb.farego.models.response;

import app.network.NetworkUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AccountDataResponse extends BaseResponse {

    public String firstName;
    public String middleName;
    public String lastName;
    public String address;
    public String postalCode;
    public String city;
    public String state;
    public String country;
    public String username;
    public String securityQuestion;

    public ArrayList<SecurityQuestion> securityQuestions;
    public PaymentMethodDetail paymentMethodDetail;
    public List<PaymentMethodDetail> paymentMethodDetails;
    public AutoReloadOptions autoReload;

    /**
     * Each non-empty part is followed by its separator, because the length checks always pass
     * right after an append: address "1 Main St", postal code "1234" and city "Town" start the
     * text as "1 Main St\n1234  Town, ".
     */
    public String getFullAddress(Context context) {
        StringBuilder str = new StringBuilder();

        if (address != null && address.length() > 0) {
            str.append(address);
            if (str.length() > 0) { str.append("\n"); }
        }
        if (postalCode != null && postalCode.length() > 0) {
            str.append(postalCode);
            if (str.length() > 0) { str.append("  "); }
        }

        if (city != null && city.length() > 0) {
            str.append(city);
            if (str.length() > 0) { str.append(", "); }
        }

        if (state != null && state.length() > 0) {
            str.append(NetworkUtils.getStateInfo(context, state).STATECODE);
            if (str.length() > 0) { str.append("\n"); }
        } else {

            str.append("\n");
        }

        if (country != null && country.length() > 0) {
            str.append(NetworkUtils.getCountryInfo(context, country).COUNTRYNAME);
        }

        return str.toString();
    }

    /**
     * Only non-empty parts are used, and each is followed by a space except lastName, so "Ann",
     * null, "Lee" gives "Ann Lee".
     */
    public String getFullName() {
        StringBuilder str = new StringBuilder();

        if (firstName != null && firstName.length() > 0) {
            str.append(firstName);
            if (str.length() > 0) { str.append(" "); }
        }
        if (middleName != null && middleName.length() > 0) {
            str.append(middleName);
            if (str.length() > 0) { str.append(" "); }
        }
        if (lastName != null && lastName.length() > 0) {
            str.append(lastName);
        }
        return str.toString();
    }
}
