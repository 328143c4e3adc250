package com.evdetor.sb.farego.models.response;

import android.util.Base64;

import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;

import java.util.Calendar;

/**
 * Seed data returned by getSeed. It is usable only when both randomSeed and encryptedSeed are
 * non-empty. expiryTimeSlot is compared with DateTimeUtils.getMinutesSinceBase, so it counts
 * minutes from that same base.
 */
public class GetSeedResponse extends BaseResponse {
    // Time expressed with seconds;
    public static final int EXPIRATION_TIME_MINUTES_AND_SECONDS = 1;
    // Time expressed with hours and minutes
    public static final int EXPIRATION_TIME_HOURS_AND_MINUTES = 0;
    public String plainSeed;
    public String encryptedSeed;
    // The random seed base64 encoded
    public String randomSeed;
    public int userId;
    // The expiration time expressed in minutes
    public int expiryTimeSlot;
    public int ctrLimit;
    public int keyVersion;
    public int issuerId;


    /**
     * This function returns a string in format MM:SS representing how
     * long it is until the random seed expires
     *
     * @return The string representation of time left to random seed expiration
     */
    private String timeBeforeExpirationInMinutesAndSeconds() {
        if (isAvailable()) {
            Calendar base = DateTimeUtils.getBaseCalendar();


            // Whole seconds from the base calendar to UTC now. The long division truncates before
            // the floor.
            int secondsSinceBase = (int) Math.floor((DateTimeUtils.getUtcCalendar().getTime().getTime() - base.getTime().getTime()) / 1000L);
            // Seconds left. A slot of 1000 with 59 700 s elapsed gives 300 s, shown as "05:00".
            // The value is not clamped, so it goes negative past expiry.
            int seedDiff = this.expiryTimeSlot * 60 - secondsSinceBase;
            int minutes = (int) Math.floor(seedDiff / 60);

            return String.format("%02d:%02d", minutes, seedDiff - minutes * 60);
        }
        return "00:00";
    }

    /**
     * True only for an available, unexpired seed whose expiry falls within timeToGo minutes.
     */
    public boolean hasToNotifyUserAboutRemainingTime(int REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES) {
        boolean value = false;
        if (this.isAvailable()) {
            if (!this.isExpired()) {
                int currentTime = DateTimeUtils.getMinutesSinceBase();
                // Uses 1 minute when the configured notify lead exceeds a non-zero argument, and
                // the configured value otherwise. With a config of 10, an argument of 5 gives 1
                // and an argument of 0 gives 10.
                int timeToGo = (AppConfig.instance.seedNotifyRemainingMinutes > REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES) && (REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES != 0) ? 1 : AppConfig.instance.seedNotifyRemainingMinutes;
                value = (currentTime + timeToGo) >= this.expiryTimeSlot;
            }
        }
        return value;
    }

    /**
     * This method will check whether the random seed expires within the refresh period
     * derived from the given number of minutes
     *
     * @return true if the seed expires within the refresh period
     */
    public boolean isWithinExpirationPeriod(int REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES) {
        // Does not check isAvailable, so an empty seed with expiryTimeSlot 0 already counts as
        // within the period.
        int currentTime = DateTimeUtils.getMinutesSinceBase();
        int timeToGo = AppConfig.instance.seedRefreshBeforeExpiryMinutes;
        // The configured lead is kept when it does not exceed the argument or when the argument is
        // 0.
        if ((timeToGo > REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES) && (REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES != 0)) {
            // A quarter of the argument, at least 1. An argument of 10 gives 2, and 3 gives 0,
            // raised to 1.
            timeToGo = (int) Math.floor(REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES * 0.25);
            if (timeToGo < 1) {
                timeToGo = 1;
            }
        }
        return (currentTime + timeToGo) >= this.expiryTimeSlot;
    }

    /**
     * This function returns a string in format HH:MM representing the time left
     * before the random seed will expire
     *
     * @return The string representation of time left to random seed expiration
     */
    private String timeBeforeExpirationInHoursAndMinutes() {
        if (isAvailable()) {
            int minsLeft = timeBlocksBeforeExpiration();
            // Integer division. 135 minutes left gives "02:15".
            int hours = (int) Math.floor(minsLeft / 60);

            return String.format("%02d:%02d", hours, minsLeft - hours * 60);
        }
        return "00:00";
    }

    /**
     * This method returns whether the encrypted seed contains usable data
     *
     * @return true if the encrypted seed contains any value
     */
    public boolean encryptedSeedIsAvailable() {
        return encryptedSeed != null && encryptedSeed.length() > 0;
    }

    /**
     * Decodes URL-safe Base64 and returns null when randomSeed is null. Android's decoder throws
     * IllegalArgumentException on malformed input.
     */
    public byte[] getRandomSeed() {
        if (this.randomSeed != null) {
            return Base64.decode(this.randomSeed, Base64.URL_SAFE);
        }
        return null;
    }

    /**
     * 0 selects HH:MM and 1 selects MM:SS. Any other value returns null.
     */
    public String getTimeBeforeExpirationString(int type) {
        if (type == GetSeedResponse.EXPIRATION_TIME_HOURS_AND_MINUTES) {
            return timeBeforeExpirationInHoursAndMinutes();
        } else if (type == GetSeedResponse.EXPIRATION_TIME_MINUTES_AND_SECONDS) {
            return timeBeforeExpirationInMinutesAndSeconds();
        }
        return null;
    }

    public boolean hasToBeRefreshed(int REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES) {
        return this.isExpired() || this.isWithinExpirationPeriod(REFRESH_REQUIRED_BEFORE_EXPIRATION_IN_MINUTES);
    }

    public boolean isAvailable() {
        return this.randomSeedIsAvailable() && this.encryptedSeedIsAvailable();
    }

    /**
     * This method will check if all the data in this object are consistent.
     * If the seed is defined but any of them is missing, the object will not be considered
     * to be suitable for usage
     *
     * @return false if the seed is defined but incomplete, true otherwise
     */
    public boolean isConsistent() {
        // Only a seed with an encrypted part is checked, so an empty response counts as
        // consistent.
        boolean value = true;
        if (this.isDefined()) {
            value = this.randomSeedIsAvailable() && this.encryptedSeedIsAvailable() && this.userId != 0 && this.expiryTimeSlot > 0;
        }
        return value;
    }

    /**
     * This method will check if the encrypted seed is established
     *
     * @return true if the encrypted seed contains any value
     */
    public boolean isDefined() {
        return this.encryptedSeedIsAvailable();
    }

    /**
     * Expired from the slot minute itself onward. An unavailable seed never counts as expired.
     */
    public boolean isExpired() {
        return this.isAvailable() && DateTimeUtils.getMinutesSinceBase() >= this.expiryTimeSlot;
    }

    /**
     * This method returns whether a random seed is neither null nor empty
     *
     * @return true if the random seed contains any value
     */
    public boolean randomSeedIsAvailable() {
        return randomSeed != null && randomSeed.length() > 0;
    }

    /**
     * This method will calculate the number of minutes left before the random seed will expire
     *
     * @return The number of minutes left before seed expiration
     */
    public int timeBlocksBeforeExpiration() {
        // Returns 0 when the seed is unavailable or past expiry.
        int minsLeft = 0;
        if (isAvailable()) {
            int currentTime = DateTimeUtils.getMinutesSinceBase();
            minsLeft = expiryTimeSlot - currentTime;
            if (minsLeft < 0) {
                minsLeft = 0;
            }
        }
        return minsLeft;
    }

}
