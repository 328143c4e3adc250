/*
 * Second onboarding step: it collects names, acceptance of the terms and an optional address,
 * checks them against the AppConfig rules, and then sends a CreateAccountRequest. That request
 * also carries the username, password, secret question and answer that arrive as fragment
 * arguments and are read in onCreate. Country choice goes through a CountryLookupFragment added to
 * the onboarding container, which calls back onItemClick. The request is sent with this fragment
 * as ApiCallback. onSuccess stores the email and moves on to ConfirmationFragment, while onError
 * shows the server error and keeps the form.
 */
package app.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.account.CountryLookupFragment;
import app.activity.fragments.AuthenticationActivity;
import app.adapter.ItemClickListener;
import app.network.ApiCallback;
import app.network.NetworkUtils;
import app.travel.util.AppConfig;
import app.travel.util.AppUtils;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.models.request.CreateAccountRequest;
import com.evdetor.sb.farego.models.response.AccountCreateResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.CountryViewModel;
import com.evdetor.sb.farego.models.viewModels.CreateAccount;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener, ApiCallback, ItemClickListener {

    /**
     * Filled in onCreate from the arguments bundle. Its four values go into the request unchanged,
     * and userName is saved as the email address on success.
     */
    public CreateAccount account;

    public EditText firstNameEdit;
    public EditText middleNameEdit;
    public EditText lastNameEdit;
    public SwitchCompat tosToggle;

    /**
     * Null until a country is picked, unless mandatory address fields preselect the configured
     * default in onCreateView. A null value fails the mandatory address check and is sent as a
     * null country code.
     */
    public CountryViewModel selectedCountry;
    public Button countryButton;
    /**
     * A new instance is created on each press of a country button, and onItemClick reads its
     * selectedCountry.
     */
    public CountryLookupFragment countryListFragment;

    public EditText addressEdit;
    public EditText zipEdit;
    public EditText cityEdit;
    public EditText stateEdit;

    /**
     * Called by the country list after a pick. The button shows the country name and turns dark
     * blue when a country is set, gray otherwise.
     */
    @Override
    public void onItemClick(View view, int index, int itemIndex) {

        this.selectedCountry = countryListFragment.selectedCountry;
        String countryName = this.selectedCountry.COUNTRYNAME;

        countryButton.setText(countryName);
        if (this.selectedCountry == null) {
            countryButton.setTextColor(getResources().getColor(R.color.colorAcatoGray));
        } else {
            countryButton.setTextColor(getResources().getColor(R.color.colorAcatoBlueDark));
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.personal_info_create_account_button) {
            Activity activity = getActivity();
            View frameView = getView();
            boolean valid = true;
            boolean addresValid = true;
            CountryViewModel selectedCountry = this.selectedCountry;

            // Address, city, zip, state and a country are required only when the address fields
            // are both shown and mandatory. Otherwise addresValid stays true and an empty address
            // passes.
            if (AppConfig.instance.showAddressFields && AppConfig.instance.addressFieldsMandatory) {
                addresValid = ((TextView) frameView.findViewById(R.id.address_edit_address)).getText().length() != 0
                        && ((TextView) frameView.findViewById(R.id.address_edit_city)).getText().length() != 0
                        && ((TextView) frameView.findViewById(R.id.address_edit_zip)).getText().length() != 0
                        && ((TextView) frameView.findViewById(R.id.address_edit_state)).getText().length() != 0
                        && selectedCountry != null;
            }

            if (!addresValid) {
                valid = false;
                String text = activity.getString(R.string.address_mandatory_but_missing);
                NetworkUtils.showMessage(activity, text);
            }

            // Runs only if the address check passed, and stops at the first failure so that a
            // single toast is shown. The order is first name length, last name length, terms
            // toggle, then zip format.
            if (valid) {
                if (firstNameEdit.length() < AppConfig.instance.minFirstNameLength) {
                    valid = false;
                    showToast(getString(R.string.personal_info_invalid_first_name));
                } else if (lastNameEdit.getText().length() < AppConfig.instance.minLastNameLength) {
                    valid = false;
                    showToast(getString(R.string.personal_info_invalid_last_name));
                } else if (!tosToggle.isChecked()) {
                    valid = false;
                    showToast(getString(R.string.personal_info_tos_must_be_accepted));
                } else if (AppConfig.instance.showAddressFields) {

                    // An empty zip skips the format check. The pattern comes from a string
                    // resource and uses find(), so a match anywhere in the text is enough unless
                    // the pattern itself is anchored.
                    if (zipEdit != null && zipEdit.length() > 0) {
                        Pattern zipCodePattern = Pattern.compile(getString(R.string.zip_code_reg_ex));
                        Matcher matcher = zipCodePattern.matcher(zipEdit.getText().toString());
                        if (!matcher.find()) {
                            valid = false;
                            showToast(getString(R.string.zip_code_invalid));
                        }
                    }
                }
            }
            if (valid) {
                // Names are taken as typed, and the credentials and secret question are carried
                // over from RegisterFragment through account.
                CreateAccountRequest request = new CreateAccountRequest(
                        firstNameEdit.getText().toString(),
                        middleNameEdit.getText().toString(),
                        lastNameEdit.getText().toString(),
                        this.account.secretQuestion,
                        this.account.secretAnswer,
                        this.account.userName,
                        this.account.password);

                // An empty middle name is sent as null rather than as an empty string.
                if (request.middleName.length() == 0) {
                    request.middleName = null;
                }

                // Address info is attached whenever the fields are shown, mandatory or not, so
                // blank fields are sent as empty strings.
                if (AppConfig.instance.showAddressFields) {
                    String countryCode = selectedCountry == null ? null : selectedCountry.COUNTRYCODE;
                    request.addAddressInfo(cityEdit.getText().toString(), addressEdit.getText().toString(), zipEdit.getText().toString(), stateEdit.getText().toString(), countryCode);
                }

                // phoneId carries the encoded id from DeviceIdManager for the current activity.
                request.phoneId = DeviceIdManager.getInstance().getDeviceId(getActivity()).encodedId;

                // Keep the request in the local settings, without the password and the secret answer.
                CreateAccountRequest stored = new Gson().fromJson(new Gson().toJson(request), CreateAccountRequest.class);
                // The Gson round trip built a separate object, so clearing these two fields leaves
                // the request that is sent untouched.
                stored.password = null;
                stored.securityAnswer = null;
                LocalSettings.getInstance().putString(getActivity(), "PREF_CREATE_ACCOUNT_REQUEST", new Gson().toJson(stored));

                // The progress dialog stays up until onSuccess or onError runs for this call.
                showProgress(getActivity(), getString(R.string.register_progress));
                getRemoteService().createAccount(this, request);
            }

        }

        // Both the text button and the image button open the country list, with this fragment as
        // its listener so the pick comes back through onItemClick.
        if (view.getId() == R.id.address_button_select_country || view.getId() == R.id.address_image_button_select_country) {

            this.countryListFragment = new CountryLookupFragment();
            this.countryListFragment.listener = this;

            ((AuthenticationActivity) getHostActivity()).getNavigator().addFragment(R.id.onboarding_fragment_container, this.countryListFragment, true);
        }

    }

    /**
     * Inflates the form, wires the click listeners and applies the AppConfig address settings. The
     * field references kept here are read later by onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);

        firstNameEdit = view.findViewById(R.id.personal_info_first_name);
        middleNameEdit = view.findViewById(R.id.personal_info_middle_name_edit);
        lastNameEdit = view.findViewById(R.id.personal_info_last_name_edit);

        tosToggle = view.findViewById(R.id.personal_info_accept_tos_toggle);
        TextView acceptTosText = view.findViewById(R.id.personal_info_accept_tos_text);
        // LinkMovementMethod lets the anchor built below in the terms text react to taps.
        acceptTosText.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        String tosMessage = getString(R.string.personal_info_accept_tos) + " ";
        // The terms text ends in an anchor whose href uses the fgmcontent scheme. The spanned HTML
        // passes through AppUtils.replaceUrlSpans before it is displayed.
        acceptTosText.setText(AppUtils.replaceUrlSpans(Html.fromHtml(tosMessage +
                "<a style='text-decoration:none' href='fgmcontent://tos'>" + getString(R.string.personal_info_accept_tos_link) + "</a> ")));

        view.findViewById(R.id.personal_info_accept_tos_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the terms text opens local content 3 through AppUtils.openLocalContent.
                AppUtils.openLocalContent(PersonalInfoFragment.this.getActivity(), 3);
            }
        });
        view.findViewById(R.id.personal_info_create_account_button).setOnClickListener(this);

        countryButton = view.findViewById(R.id.address_button_select_country);
        view.findViewById(R.id.address_button_select_country).setOnClickListener(this);
        view.findViewById(R.id.address_image_button_select_country).setOnClickListener(this);

        // With mandatory address fields, the country is preselected from
        // AppConfig.defaultCountryCode, so the country part of the mandatory check is met before
        // any pick.
        if(AppConfig.instance.addressFieldsMandatory){

            selectedCountry = NetworkUtils.getCountryInfo(getActivity(), AppConfig.instance.defaultCountryCode);
            countryButton.setText(selectedCountry.COUNTRYNAME);
        }
        // The whole address block is hidden when address fields are off. The red marks appear only
        // when the fields are both shown and mandatory.
        view.findViewById(R.id.address_layout_address).setVisibility((AppConfig.instance.showAddressFields ) ? View.VISIBLE : View.GONE);

        boolean addresMandatory = AppConfig.instance.showAddressFields && AppConfig.instance.addressFieldsMandatory;
        view.findViewById(R.id.address_red_mark_address) .setVisibility(addresMandatory?View.VISIBLE :View.GONE);
        view.findViewById(R.id.address_red_mark_zip)     .setVisibility(addresMandatory?View.VISIBLE: View.GONE);
        view.findViewById(R.id.address_red_mark_city)    .setVisibility(addresMandatory?View.VISIBLE:View.GONE);
        view.findViewById(R.id.address_red_mark_country) .setVisibility(addresMandatory?View.VISIBLE:View.GONE);

        // These references are kept even when the block is hidden, because onClick reads them
        // whenever showAddressFields is true.
        addressEdit= view.findViewById(R.id.address_edit_address);
        zipEdit= view.findViewById(R.id.address_edit_zip);
        cityEdit= view.findViewById(R.id.address_edit_city);
        stateEdit= view.findViewById(R.id.address_edit_state);


        return view;
    }


    ///Network

    @Override
    public <T extends BaseResponse>  void onSuccess(T response){
        // Only an AccountCreateResponse moves the flow on; any other response type just closes the
        // progress.
        cancelProgress();

        if(response instanceof AccountCreateResponse) {

            // Settings are loaded before the email and an empty login token are set, and then
            // saved back.
            LocalSettings.getInstance().loadPreferences(getActivity());
            LocalSettings.getInstance().emailAddress = this.account.userName;
            LocalSettings.getInstance().loginToken = "";
            LocalSettings.getInstance().savePreferences(getActivity());

            dismissDialogs();
            // The confirmation screen replaces this one instead of being added over it.
            ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance(0);
            ((AuthenticationActivity) getHostActivity()).getNavigator().replaceFragment(R.id.onboarding_fragment_container, confirmationFragment);
        }
    }

    /**
     * The form and its input stay in place, so the user can correct them and press create again
     * after the server error is shown.
     */
    @Override
    public void onError(ServerExceptionInfo exceptionInfo) {

        hideProgress();
        showServerError(exceptionInfo);
    }

    /**
     * Relies on the arguments bundle that RegisterFragment sets before adding this fragment. Each
     * of its four keys is copied into account, and a missing key gives null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.account = new CreateAccount();
        this.account.userName = getArguments().getString(RegisterFragment.ARG_USER_NAME);
        this.account.password = getArguments().getString(RegisterFragment.ARG_WACHTWOORD);
        this.account.secretQuestion = getArguments().getString(RegisterFragment.ARG_SECRET_QUESTION);
        this.account.secretAnswer = getArguments().getString(RegisterFragment.ARG_SECRET_ANSWER);
    }


}
