/*
 * Holds one account history entry from the gateway. Its helpers format the amount for the locale
 * set in resources, parse the timestamps and build a title and a mode-type key.
 */
package com.evdetor.sb.farego.models.response;

import android.content.Context;

import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;

import com.sb.evdetor.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class History {

    public String dateTime;
    public String name;
    public Integer amount;
    public String location;
    public String zoneId;
    public String routeId;
    public String journeyId;
    public String transactionReference;
    public String legId;
    public String validFrom;
    public String validUntil;
    public String deviceId;
    public String description;

    public String sectionTitle;

    public String type;
    public String mode;
    public HistoryExtra extra;

    public History() {
        extra = new HistoryExtra();
    }

    /**
     * As a side effect, sets the JVM default locale from the resource strings, which changes later
     * locale-dependent formatting elsewhere in the process. At 100 per unit, 1250 formats as 12.5
     * in that locale's currency.
     */
    public String getAmount(Context mContext) {
        if (amount == null) return "";
        String language = mContext.getResources().getString(R.string.locale_language);

        String country = mContext.getResources().getString(R.string.locale_country);
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        double dAmount = amount.doubleValue() / AppConfig.instance.currencyCentsPerCurrency;

        return nf.format(dAmount);
    }

    /**
     * Underscores become spaces, the text is lowercased and its first letter is capitalised, so
     * "TOP_UP" gives "Top up". Values of length one or zero are returned unchanged.
     */
    private String createTitle() {
        if (type == null) return "";
        if (type.length() <= 1) return type;
        String caType = type.replace('_', ' ');
        caType = caType.toLowerCase();
        StringBuilder sb = new StringBuilder().append(caType.substring(0, 1).toUpperCase());
        sb.append(caType.substring(1));
        return sb.toString();
    }

    private Date timeStampToDate(String stamp) {
        // A missing stamp yields the current time rather than null.
        if (stamp == null) { return new Date(); }
        // A trailing "Z" marks UTC and is read as the zone "+0000"; a stamp without it is local time.
        return stamp.endsWith("Z")
                ? DateTimeUtils.parseDate(stamp.replace("Z", "+0000"), "yyyy-MM-dd HH:mm:ssZ")
                : DateTimeUtils.parseDate(stamp, "yyyy-MM-dd HH:mm:ss");
    }

    public Date getDateTime() {
        return timeStampToDate(dateTime);
    }

    /**
     * Both parts are uppercased and joined by an underscore, so "bus" and "tap" give "BUS_TAP". If
     * either is null the key is "default".
     */
    public String getModeType() {
        if (mode == null || type == null) return "default";
        return mode.toUpperCase() + "_" + type.toUpperCase();
    }

    /**
     * An empty description is still returned; createTitle is used only when description is null.
     */
    public String getTitle() { return description != null ? description : createTitle(); }

    public Date getValidFrom() { return timeStampToDate(validFrom); }

    public Date getValidUntil() { return timeStampToDate(validUntil); }

    public boolean isSection() {
        return sectionTitle != null && sectionTitle.length() > 0;
    }
}
