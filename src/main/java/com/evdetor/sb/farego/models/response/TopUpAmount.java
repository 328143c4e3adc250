/*
 * Holds a top-up amount in cents with its id, formatted as currency text by getAmount and
 * toString.
 */
package com.evdetor.sb.farego.models.response;

import android.app.Activity;

import app.travel.util.AppConfig;

import com.sb.evdetor.R;

public class TopUpAmount {
    public int amount;

    public int id;

    /**
     * Divides by a fixed 100, not by the configured cents per unit that toString uses, then
     * prefixes the currency symbol resource. 1250 gives the symbol followed by 12.5 in
     * currencyFormat.
     */
    public String getAmount(Activity mContext) {
        double doubAmount = Double.valueOf(amount) / 100;
        String res = String.format(AppConfig.instance.currencyFormat, doubAmount);

        return mContext.getString(R.string.currency_symbol) + res;
    }

    @Override
    public String toString() {

        // Whole units and the remainder are formatted separately and joined by a point. At 100 per
        // unit, 1250 gives 12 and 50.
        String inCurrency = String.format(AppConfig.instance.currencyCurrencyFormat,
                (int) Math.floor((double) amount / AppConfig.instance.currencyCentsPerCurrency));
        String inCents = String.format(AppConfig.instance.currencyCurrencyCentFormat,
                (int) Math.floor((double) amount % AppConfig.instance.currencyCentsPerCurrency));

        return inCurrency + "." + inCents;
    }

    /**
     * Leaves id and amount at zero.
     */
    public TopUpAmount() {
        // DO nothing.
    }

    public TopUpAmount(int id, int amount) {
        this.id = id;
        this.amount = amount;
    }
}
