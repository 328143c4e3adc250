/*
 * Static helpers used by the screens. They cover network state, checking a password against the
 * configured pattern and showing its strength, toast messages, and the log-on input check. They
 * also parse JSON look-up lists from raw resources through Gson and build a barcode generator from
 * the stored device id, seed reply and traveller types. Nothing is cached, so every look-up
 * reopens and parses its resource.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import app.travel.util.AppConfig;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;
import barcode.generator.BarcodeGenerator;
import barcode.type.BarcodeType;

import com.evdetor.sb.farego.models.viewModels.BarCodeViewModel;
import com.evdetor.sb.farego.models.viewModels.CountryListViewModel;
import com.evdetor.sb.farego.models.viewModels.CountryViewModel;
import com.evdetor.sb.farego.models.viewModels.HistoryIconListViewModel;
import com.evdetor.sb.farego.models.viewModels.SecretQuestionListViewModel;
import com.evdetor.sb.farego.models.viewModels.StateListViewModel;
import com.evdetor.sb.farego.models.viewModels.StateViewModel;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.io.InputStreamReader;

/**
 * Helpers shared by the screens: connectivity, the password rule and strength, messages, the
 * log-on input check, and the look-up lists from res/raw (read afresh on every call).
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Whether the password matches the configured pattern (PW_VALIDATION_PATTERN). */
    public static boolean isValidPassword(String password) {
        // String.matches must match the whole password, not just a part of it. A null password is
        // rejected without consulting the pattern.
        return password != null && password.matches(AppConfig.instance.passwordValidationPattern);
    }

    /** Shows strength 3 (a valid password) as strong and less as weak, in the screen's password_strength text. */
    public static void setPasswordStrength(Activity activity, int strength) {
        // A null activity, or a screen without a password_strength view, makes the call do
        // nothing.
        TextView view = activity == null ? null : (TextView) activity.findViewById(R.id.password_strength);
        if (view != null) {
            // The threshold is 3: a strength of 2 shows weak, and a strength of 3 or more shows
            // strong.
            view.setText(strength >= 3 ? R.string.password_strength_strong : R.string.password_strength_weak);
            view.setTextColor(activity.getResources().getColor(strength >= 3 ? R.color.base_password_strong : R.color.base_password_weak));
        }
    }

    public static void showMessage(Activity activity, String message) {
        // Uses a long toast. The activity also supplies the strings in validateLogon, so it must
        // not be null there.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** An e-mail address and a non-empty password; otherwise says what is wrong and returns false. */
    public static boolean validateLogon(Activity activity, String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(activity, activity.getString(R.string.logon_invalid_email_address));
            return false;
        }
        // Only an empty or null password is refused. A single space has length 1 and passes.
        if (password == null || password.length() == 0) {
            showMessage(activity, activity.getString(R.string.logon_missing_password));
            return false;
        }
        return true;
    }

    public static SecretQuestionListViewModel getSecretQuestions(Context context) {
        return readRaw(context, R.raw.secret_questions, SecretQuestionListViewModel.class);
    }

    public static CountryListViewModel getCountryList(Context context) {
        return readRaw(context, R.raw.countries, CountryListViewModel.class);
    }

    public static StateListViewModel getStateList(Context context) {
        return readRaw(context, R.raw.states, StateListViewModel.class);
    }

    /** The icon and description of each kind of history entry, by MODE_TYPE. */
    public static HistoryIconListViewModel getHistoryIcons(Context context) {
        return readRaw(context, R.raw.history_icons, HistoryIconListViewModel.class);
    }

    /**
     * Opens the raw resource on every call and lets Gson fill an instance of type from its JSON.
     * The four list getters above all go through here.
     */
    public static <T> T readRaw(Context context, int rawId, Class<T> type) {
        return new Gson().fromJson(new InputStreamReader(context.getResources().openRawResource(rawId)), type);
    }

    /**
     * The state with the given code from res/raw/states.json, or null when there is none.
     */
    public static StateViewModel getStateInfo(Context context, String code) {
        // Parses the whole states list on every call. The match ignores case, so "ny" finds "NY".
        // The first match wins if codes repeat, and a null code matches nothing, so the result is
        // null.
        StateListViewModel list = new Gson().fromJson(new InputStreamReader(
                context.getResources().openRawResource(R.raw.states)), StateListViewModel.class);
        for (StateViewModel state : list.STATES) {
            if (state.STATECODE.equalsIgnoreCase(code)) return state;
        }
        return null;
    }

    /**
     * The country with the given code from res/raw/countries.json, or null when there is none.
     */
    public static CountryViewModel getCountryInfo(Context context, String code) {
        CountryListViewModel list = new Gson().fromJson(new InputStreamReader(
                context.getResources().openRawResource(R.raw.countries)), CountryListViewModel.class);
        // Works like getStateInfo but reads the countries list. The comparison ignores case and a
        // null code gives null.
        for (CountryViewModel country : list.COUNTRIES) {
            if (country.COUNTRYCODE.equalsIgnoreCase(code)) return country;
        }
        return null;
    }

    /**
     * A generator for the ticket of this device: the stored seed and travellers, in the configured
     * representation (BASE64_BARCODE_REPRESENTATION).
     */
    public static BarcodeGenerator createBarcodeGenerator(Context context, BarcodeType type) {
        // The ticket's fields are filled after construction. The device id comes from
        // DeviceIdManager, and the seed reply and traveller types come from LocalSettings, all
        // read at the time of the call.
        BarCodeViewModel ticket = new BarCodeViewModel(context);
        ticket.deviceId = DeviceIdManager.getInstance().getDeviceId(context).encodedId;
        ticket.encryptedSeedResponse = LocalSettings.getInstance().getSeedResponse(context);
        ticket.companionViewModel = LocalSettings.getInstance().getTravellerTypeViewModel(context);
        return new BarcodeGenerator(type, ticket, AppConfig.instance.base64BarcodeRepresentation);
    }
}
