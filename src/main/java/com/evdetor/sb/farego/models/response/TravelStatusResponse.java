/*
 * Holds the travel status and the remaining balance in cents from the gateway. Its helpers format
 * the balance whole, projected after adding an amount, or split into its currency and cents parts.
 */
package com.evdetor.sb.farego.models.response;

import android.app.Activity;

import app.travel.util.AppConfig;

import com.sb.evdetor.R;

public class TravelStatusResponse extends BaseResponse {

    /**
     * Selectors for getBalanceValue(Activity, int); any value other than BALANCE_ELEMENT_CURRENCY
     * returns the cents part.
     */
    public static final int BALANCE_ELEMENT_CURRENCY = 0;
    public static final int BALANCE_ELEMENT_CENTS    = 1;

    public String maskedId;
    public String concessionType;
    public String accountType;
    public String travelStatus;
    public String customerType;
    public int    remainValue;

    public String getBalanceValue(Activity mContext) {
        String value = String.format(AppConfig.instance.currencyFormat,
            (float) remainValue / AppConfig.instance.currencyCentsPerCurrency);

        return mContext.getString(R.string.currency_symbol) + value;
    }

    /**
     * amount is in cents and is added before dividing: 500 plus a balance of 1250 gives 1750,
     * shown as 17.5 after the symbol.
     */
    public String getProjectedBalanceValue(Activity mContext, int amount) {
        String value = String.format(AppConfig.instance.currencyFormat,
            ((float) (amount + remainValue) / AppConfig.instance.currencyCentsPerCurrency));
        return mContext.getString(R.string.currency_symbol) + value;
    }

    public String getBalanceValue(Activity context, int mode) {
        if (mode == BALANCE_ELEMENT_CURRENCY) {
            // Integer division keeps the sign for amounts between -1 and 0 units
            int inCurrValue = (int) Math.floor(remainValue / AppConfig.instance.currencyCentsPerCurrency);
            // A whole part of 0 formats without a sign, so when a negative balance yields a whole
            // part of 0, the minus is added here.
            String sign       = (remainValue < 0 && inCurrValue == 0) ? "-" : "";
            String inCurrency = String.format(AppConfig.instance.currencyCurrencyFormat, (int) Math.floor(remainValue / AppConfig.instance.currencyCentsPerCurrency));
            return context.getString(R.string.currency_symbol) + sign + inCurrency;
        } else { // Return CENTS
            // Takes the absolute value of the remainder left after removing whole units, so 1250
            // at 100 per unit gives 50.
            String inCents = String.format(AppConfig.instance.currencyCurrencyCentFormat, (int) Math.abs(remainValue - Math.floor(remainValue / AppConfig.instance.currencyCentsPerCurrency) * AppConfig.instance.currencyCentsPerCurrency));
            return inCents;
        }
    }
    public boolean hasTravelStatus(){
        return this.travelStatus != null && this.travelStatus.length() > 0;
    }

    /**
     * A null status counts as active; only NO_ACTIVE_MEDIUM, in any letter case, counts as
     * inactive.
     */
    public boolean isActiveMedium() {
        if (travelStatus != null) {
            return !travelStatus.equalsIgnoreCase("NO_ACTIVE_MEDIUM");
        } else {
            return true;
        }
    }
}
