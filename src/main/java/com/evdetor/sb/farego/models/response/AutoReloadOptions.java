/*
 * Holds auto reload settings from the gateway, with helpers to read the expiry date, check the
 * status and format the cent amounts as currency text.
 */
package com.evdetor.sb.farego.models.response;

import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;

import java.util.Date;

public class AutoReloadOptions {
    public static final String IS_ENABLED_VALUE = "active";

    public String expiryDate;
    public String status;
    public int threshold; // in cents
    public int value; //in cents

    public Date getExpirationDate() {
        if (expiryDate == null) { return new Date(); }
        return DateTimeUtils.parseIsoDate(expiryDate);
    }

    /**
     * Compares case-insensitively with "active". status must not be null, or this throws a
     * NullPointerException.
     */
    public boolean isEnabled() {
        return status.equalsIgnoreCase(IS_ENABLED_VALUE);
    }
    /**
     * Divides the cents by the configured cents per unit as a float, so 2500 at 100 per unit
     * formats 25.0 with currencyFormat.
     */
    public String getTopUp(){
        return String.format(AppConfig.instance.currencyFormat,
            (float)value / AppConfig.instance.currencyCentsPerCurrency);
    }
    public String getThreshold(){
        return String.format(AppConfig.instance.currencyFormat,
            (float)threshold / AppConfig.instance.currencyCentsPerCurrency);

    }

}
