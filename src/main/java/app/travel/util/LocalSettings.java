/*
 * Persists login, account, seed and display state in one private SharedPreferences file through a
 * lazily created shared instance. A few values (login token, email, barcode time, push token) are
 * mirrored in fields that loadPreferences fills and savePreferences writes back. The rest are read
 * and written directly by key, with response objects stored as Gson JSON. Writes use commit, so
 * each setter blocks until the data is written.
 */
package app.travel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.google.gson.Gson;

import java.util.Date;

public class LocalSettings {
    public static LocalSettings instance = null;
    public String emailAddress;
    public String loginToken;
    public Date lastBarCodeUpdate;
    /**
     * Starts empty rather than null, so savePreferences stores it unless it is later set to null.
     */
    public String pnSubscriberToken = "";

    public static LocalSettings getInstance()
    {
        if (instance==null)
            instance = new LocalSettings();
        return instance;
    }

    public void reset(Context context)
    {
        // Loading first keeps the stored email and push token in the fields, so the save below
        // writes them back unchanged while only the login token and barcode time are reset.
        loadPreferences(context);
        loginToken = "";
        setLastBalanceUpdate(context, 0);
        setLastBarCodeUpdate(0L);
        savePreferences(context);
        // Stored objects are replaced by freshly constructed ones rather than removed, so later
        // reads parse default objects instead of finding no data.
        setSeedResponse(context, new GetSeedResponse());
        TravelStatusResponse travelStatus = new TravelStatusResponse();
        // There is no setter for the account status, so reset writes its JSON under the key
        // directly.
        putString(context, "PREF_ACCOUNT_STATUS", (new Gson()).toJson(travelStatus));
        setAccountData(context, new AccountDataResponse());
        TravellerTypeViewModel travellerTypeViewModel = new TravellerTypeViewModel(context);
        putString(context, "PREF_COMPANION_VIEW_DATA", (new Gson()).toJson(travellerTypeViewModel));
    }

    public final String getPreference(Context context, String key) {
        // A null context or a missing key yields "", which Gson.fromJson turns into null.
        // getAccountStatus and getAccountData pass that null on, while the other getters
        // substitute a new object.
        if (context==null) return "";
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(key, "");
    }

    public final SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public TravelStatusResponse getAccountStatus(Context context) {
        TravelStatusResponse ret;
        Gson gson = new Gson();
        String json = getPreference(context, "PREF_ACCOUNT_STATUS");
        ret = gson.fromJson(json, TravelStatusResponse.class);
        return ret;
    }

    public AccountDataResponse getAccountData(Context context) {
        AccountDataResponse ret;
        Gson gson = new Gson();
        String json = getPreference(context, "PREF_ACCOUNT_DATA");
        ret = gson.fromJson(json, AccountDataResponse.class);
        // When address fields are mandatory, an empty or missing country is filled from the
        // configured default; this requires AppConfig.instance to exist.
        if (ret != null && AppConfig.instance.addressFieldsMandatory) {
            if (ret.country == null || ret.country.length() == 0)
                ret.country = AppConfig.instance.defaultCountryCode;
        }
        return ret;
    }

    public TravellerTypeViewModel getTravellerTypeViewModel(Context context) {
        TravellerTypeViewModel ret;
        Gson gson = new Gson();
        String json = getPreference(context, "PREF_COMPANION_VIEW_DATA");
        ret = gson.fromJson(json, TravellerTypeViewModel.class);
        if (ret == null)
            ret = new TravellerTypeViewModel(context);
        return ret;
    }

    public PaymentMethodDetail getPaymentMethodDetail(Context context)
    {
        PaymentMethodDetail ret;
        Gson gson = new Gson();
        String json = getPreference(context, "PREF_CREATE_PAYMENT_METHOD_DETAIL");
        ret = gson.fromJson(json, PaymentMethodDetail.class);
        if (ret == null)
            ret = new PaymentMethodDetail();
        return ret;
    }

    public GetSeedResponse getSeedResponse(Context context) {
        GetSeedResponse ret;
        Gson gson = new Gson();
        String json = getPreference(context, "PREF_SEED_RESPONSE");
        ret = gson.fromJson(json, GetSeedResponse.class);
        if (ret == null)
            ret = new GetSeedResponse();
        return ret;
    }

    public int getSeedExpiryLength(Context context)
    {
        // Holds the minute count computed by setSeedResponse, or 0 if none was stored.
        return getSharedPreferences(context).getInt("PREF_DETERMINED_SEED_EXP_LENGTH", 0);
    }

    public boolean shouldShowBarcodeAtStartUp(Context context)
    {
        return getSharedPreferences(context).getBoolean("PREF_SHOW_BARCODE_AT_START_UP", false);
    }

    /**
     * Every method uses this same file name, whether it calls this helper or opens the file
     * directly.
     */
    public SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE);
    }

    public String getLoginToken(Context context)
    {
        return getSharedPreferences(context).getString("LOGIN_TOKEN", "");
    }

    public Date getLastBalanceUpdate(Context context)
    {
        SharedPreferences settings = getSharedPreferences(context);
        // Interpreted as milliseconds since the epoch; an absent value gives 0.
        long lastUpdate = settings.getLong("PREF_LAST_BALANCE_UPDATE", 0);
        return new Date(lastUpdate);
    }

    public void loadPreferences(Context context)
    {
        if (context == null) return;
        SharedPreferences settings = context.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE);
        if (settings == null) return;
        loginToken = settings.getString("LOGIN_TOKEN", "");
        emailAddress = settings.getString("EMAIL_ADDRESS", "");
        // With no stored value, the barcode time defaults to now rather than to 0.
        setLastBarCodeUpdate(settings.getLong("LAST_BAR_CODE_UPDATE", new Date().getTime()));
        pnSubscriberToken = settings.getString("PN_SUBSCRIBER_TOKEN", "");
    }

    public void savePreferences(Context context)
    {
        if (context == null) return;
        SharedPreferences settings = context.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE);
        if (settings == null) return;

        SharedPreferences.Editor editor = settings.edit();
        if (loginToken != null)
            editor.putString("LOGIN_TOKEN", loginToken);
        // Written even when null; SharedPreferences treats a null putString as removing the key.
        editor.putString("EMAIL_ADDRESS", emailAddress);
        if (lastBarCodeUpdate != null)
            editor.putLong("LAST_BAR_CODE_UPDATE", lastBarCodeUpdate.getTime());
        if (pnSubscriberToken != null)
            editor.putString("PN_SUBSCRIBER_TOKEN", pnSubscriberToken);
        editor.commit();
    }

    /**
     * Returns commit's result, which is false when the write fails; a null context also returns
     * false.
     */
    public final boolean putString(Context context, String key, String value) {
        if (context == null) return false;
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        return editor.commit();
    }

    public void clearLoginToken(Context context)
    {
        // Changes only the stored token; the loginToken field keeps its value, so a later
        // savePreferences writes it back.
        SharedPreferences settings = context.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("LOGIN_TOKEN", "");
        edit.commit();
    }

    public void setHasAskedDeviceActive(Context context, boolean hasAskedUserWhetherDeviceShouldBeSetActive)
    {
        if (context == null) return;
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("PREF_HAS_ASKED_USER_WANTS_TO_SET_DEVICE_ACTIVE", hasAskedUserWhetherDeviceShouldBeSetActive);
        editor.commit();
    }

    /**
     * A null context throws NullPointerException here, unlike setHasAskedDeviceActive.
     */
    public void setShouldListenToNfc(Context c, boolean shouldListenToNFC)
    {
        SharedPreferences.Editor editor = getEditor(c);
        editor.putBoolean("PREF_SHOULD_LISTEN_TO_NFC", shouldListenToNFC);
        editor.commit();
    }

    public void setLastBalanceUpdate(Context c, int minute)
    {
        SharedPreferences.Editor editor = getEditor(c);
        editor.putLong("PREF_LAST_BALANCE_UPDATE", minute);
        editor.commit();
    }

    public void setSeedUpdateState(Context c, int state)
    {
        SharedPreferences.Editor editor = getEditor(c);
        editor.putInt("PREF_SEED_UPDATE_STATE", state);
        editor.commit();
    }

    /**
     * Only updates the field; savePreferences must run to persist it.
     */
    public void setLastBarCodeUpdate(long millis)
    {
        lastBarCodeUpdate = new Date(millis);
    }

    public void setSeedResponse(Context c,GetSeedResponse seedResp) {
        Gson gson = new Gson();
        String json = gson.toJson(seedResp);
        putString(c, "PREF_SEED_RESPONSE", json);

        int minutesSinceBase = DateTimeUtils.getMinutesSinceBase();
        // Remaining minutes until the seed's expiry slot, on the same scale as
        // DateTimeUtils.getMinutesSinceBase. An expiry slot of 1000 read at minute 940 stores 60,
        // and an already expired slot stores a negative number.
        int seedExpiryLength = seedResp.expiryTimeSlot - minutesSinceBase;

        SharedPreferences.Editor editor = getEditor(c);
        editor.putInt("PREF_DETERMINED_SEED_EXP_LENGTH", seedExpiryLength);
        editor.commit();
    }

    public void setAccountData(Context context, AccountDataResponse accountData) {
        Gson gson = new Gson();
        String json = gson.toJson(accountData);
        putString(context, "PREF_ACCOUNT_DATA", json);
    }

    public void clearSeedResponse(Context context)
    {
        // Unlike setSeedResponse, leaves the stored expiry length unchanged.
        GetSeedResponse gsr = new GetSeedResponse();
        Gson gson = new Gson();
        String json = gson.toJson(gsr);
        putString(context, "PREF_SEED_RESPONSE", json);
    }

}
