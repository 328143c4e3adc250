/*
 * Loads the app's configuration from Android resources into one object: URLs, contact details,
 * feature flags, timing limits, currency formats, network timeouts and validation settings. Each
 * field initializer calls one of the three resource getters, so every value is read once, in
 * declaration order, while the constructor runs, and later reads cost nothing. Other classes reach
 * the values through the static instance; for example, LocalSettings reads addressFieldsMandatory
 * and defaultCountryCode from it, so instance must be assigned before those callers run.
 */
package app.travel.util;

import android.content.Context;

import com.sb.evdetor.R;

/**
 * Every field reads a resource while the object is built, so appContext must be set before
 * construction. Otherwise the first initializer throws NullPointerException. FareGoApp.onCreate
 * sets appContext and creates the one instance.
 */
public class AppConfig {
    /**
     * Static so the instance field initializers can use it before the object exists; each getter
     * dereferences it directly with no null check.
     */
    public static Context appContext = null;
    /**
     * Callers such as LocalSettings.getAccountData dereference it without a null check, so it must
     * be assigned before they run.
     */
    public static AppConfig instance = null;

    /**
     * Resources.getBoolean, getInteger and getString throw Resources.NotFoundException for an id
     * with no value, so a missing resource makes construction fail instead of yielding a default.
     */
    public final boolean getBooleanResource(int resId){return appContext.getResources().getBoolean(resId);}
    /**
     * Returns a boxed Integer, which the int fields below unbox on assignment.
     */
    public final Integer getIntegerResource(int resId){return appContext.getResources().getInteger(resId);}
    public final String getStringResource(int resId){ return appContext.getString(resId); }

    public final String fareServerBaseUrl = getStringResource(R.string.FARE_SERVER_BASE_URL);
    public final String planTripUrl = getStringResource(R.string.MG_PLAN_A_TRIP_URL);
    public final String tariffInfoUrl = getStringResource(R.string.MG_TARRIF_INFO_URL);
    public final String helpPhoneNumber = getStringResource(R.string.HELP_PHONE_NUMBER);
    public final String helpEmailAddress = getStringResource(R.string.HELP_EMAIL_ADDRESS);
    /**
     * Unlike most fields, this one, passwordValidationPattern and defaultCountryCode are not
     * final, so code may replace them after construction.
     */
    public String gcmProjectNumber = getStringResource(R.string.GCM_PROJECT_NUMBER);

    public final boolean travelerTypesCanEdit = getBooleanResource(R.bool.TRAVELER_TYPES_CAN_EDIT);
    public final boolean shouldOverrideUrlLoading = getBooleanResource(R.bool.SHOULD_OVERRIDE_URL_LOADING);
    public final boolean showConcessionTypeOnHome = getBooleanResource(R.bool.SHOW_CONCESSION_TYPE_ON_HOME);
    public final boolean showAddressFields = getBooleanResource(R.bool.SHOW_ADDRESS_FIELDS);
    public final boolean addressFieldsMandatory = getBooleanResource(R.bool.ADDRESS_FIELDS_ARE_MANDATORY);
    public final boolean wakeLockTapViewEnabled = getBooleanResource(R.bool.WAKE_LOCK_TAP_VIEW_ENABLED);
    public final boolean doRegisterPush = getBooleanResource(R.bool.DO_REGISTER_PUSH);
    public final boolean base64BarcodeRepresentation = getBooleanResource(R.bool.BASE64_BARCODE_REPRESENTATION);
    public final int maxBarcodeLifeTimeMinutes = getIntegerResource(R.integer.MAX_BARCODE_LIFE_TIME_MINUTES);
    public final int maxBalanceLifeTimeMinutes = getIntegerResource(R.integer.MAX_BALANCE_LIFE_TIME_MINUTES);
    public final int minTimeBetweenAppUpdateCheckMinute = getIntegerResource(R.integer.MIN_TIME_BETWEEN_APP_UPDATE_CHECK_MINUTE);
    public final int delayAutoUpdatesErrorMinute = getIntegerResource(R.integer.DELAY_AUTO_UPDATES_IN_CASE_OF_ERRORS_MINUTE);
    public final int delayAutoUpdatesErrorMinuteSecond = getIntegerResource(R.integer.DELAY_AUTO_UPDATES_IN_CASE_OF_ERRORS_MINUTE);
    public final int wakeLockStayAwakeSecs = getIntegerResource(R.integer.WAKE_LOCK_STAY_AWAKE_FOR_SECS);
    public final int seedRefreshBeforeExpiryMinutes = getIntegerResource(R.integer.SEED_A_REFRESH_AT_N_MINUTES_BEFORE_EXPIRATION);
    public final int seedNotifyRemainingMinutes = getIntegerResource(R.integer.SEED_B_NOTIFY_REMAINING_TIME_AT_N_MINUTES_BEFORE_EXPIRATION);

    public final String currencySymbol = getStringResource(R.string.CURRENCY_SYMBOL);
    public final String currencyFormat = getStringResource(R.string.CURRENCY_FORMAT);
    public final String currencyCurrencyFormat = getStringResource(R.string.CURRENCY_CURRENCY_FORMAT);
    public final String currencyCurrencyCentFormat = getStringResource(R.string.CURRENCY_CURRENCY_CENT_FORMAT);
    public final int currencyCentsPerCurrency = getIntegerResource(R.integer.CURRENCY_CENTS_IN_CURRENCY);
    public final int connectTimeOutSec = getIntegerResource(R.integer.CONNECT_TIME_OUT_SEC);
    public final int readTimeOutSec = getIntegerResource(R.integer.READ_TIME_OUT_SEC);
    public final int writeTimeOutSec = getIntegerResource(R.integer.WRITE_TIME_OUT_SEC);
    public final int minFirstNameLength = getIntegerResource(R.integer.MIN_FIRST_NAME_LENGTH);
    public final int minLastNameLength = getIntegerResource(R.integer.MIN_LAST_NAME_LENGTH);

    public String passwordValidationPattern = getStringResource(R.string.PW_VALIDATION_PATTERN);

    public String defaultCountryCode = getStringResource(R.string.DEFAULT_COUNTRY_CODE);
    public final int pushTokenRegistrationIntervalDays = getIntegerResource(R.integer.PUSH_TOKEN_REGISTRATION_WITH_ENDPOINT_INTERVAL_DAYS);

    /**
     * Declared as Boolean, so the primitive from getBooleanResource is boxed; neither field can be
     * null after construction.
     */
    public final Boolean allowSignUp = getBooleanResource(R.bool.ALLOW_SIGN_UP);
    public final Boolean showNfcTap = getBooleanResource(R.bool.SHOW_NFC_TAP);
}
