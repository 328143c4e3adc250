package app.network;

import android.content.Context;

import com.evdetor.sb.farego.models.viewModels.CountryListViewModel;
import com.evdetor.sb.farego.models.viewModels.CountryViewModel;
import com.evdetor.sb.farego.models.viewModels.StateListViewModel;
import com.evdetor.sb.farego.models.viewModels.StateViewModel;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.io.InputStreamReader;

/**
 * Helpers shared by the screens: country and state look-ups from res/raw.
 */
public class NetworkUtils {

    /**
     * The state with the given code from res/raw/states.json, or null when there is none.
     */
    public static StateViewModel getStateInfo(Context context, String code) {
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
        for (CountryViewModel country : list.COUNTRIES) {
            if (country.COUNTRYCODE.equalsIgnoreCase(code)) return country;
        }
        return null;
    }
}
