/*
 * Lets the user edit the account name and, when AppConfig shows address fields, the postal
 * address, then sends the change to the account API. onCreateView fills the form from the locally
 * stored account data. Country and state are picked in lookup fragments pushed onto the activity's
 * navigator, and those lookups report back through onItemClick. saveAccount validates the fields,
 * builds an UpdateAccountRequest and passes this fragment as the API callback. A successful
 * response copies the form back into the stored account data, and a login-required error starts
 * authentication, after which onResult runs saveAccount again.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.network.NetworkUtils;
import app.adapter.ItemClickListener;
import app.network.ApiCallback;
import app.ui.base.BaseFragment;
import app.onboarding.ResultListener;
import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.MyAccountActivity;
import com.evdetor.sb.farego.models.request.UpdateAccountRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.UpdateAccountResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.CountryViewModel;
import com.evdetor.sb.farego.models.viewModels.StateViewModel;
import com.sb.evdetor.R;

import java.util.regex.Pattern;

/**
 * Edit account fragment screen
 * 
 */
public class EditAccountFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, ApiCallback, ResultListener {
	
	/**
	 * Views bound in onCreateView. saveButton is disabled while a save is in flight and is
	 * re-enabled on a validation failure, on a non-login error and on success.
	 */
	public Button saveButton;
	public Button countryButton;
	public Button stateButton;
	
	public EditText firstNameEdit;
	public EditText middleNameEdit;
	public EditText lastNameEdit;
	public EditText addressEdit;
	public EditText zipEdit;
	public EditText cityEdit;
	
	/**
	 * The current country and state picks. Null means none is chosen, which sends null codes in
	 * the request and fails the mandatory-address check.
	 */
	public CountryViewModel selectedCountry = null;
	public StateViewModel selectedState = null;
	
	/**
	 * Set when the matching lookup is opened and kept afterwards, so onItemClick can read the
	 * selection back from them.
	 */
	public CountryLookupFragment countrySelectionFragment = null;
	public StateLookupFragment stateSelectionFragment = null;
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called by a lookup fragment when it closes. Both lookups are read each time, so a lookup
	 * opened earlier has its selection copied again. A null selection only turns the button gray
	 * and keeps its previous text.
	 */
	@Override
	public void onItemClick(View view, int position, int id) {
		// selection closed, process result, update buttons
		if (this.countrySelectionFragment != null) {
			this.selectedCountry = this.countrySelectionFragment.selectedCountry;
		}
		if (this.stateSelectionFragment != null) {
			this.selectedState = this.stateSelectionFragment.selectedState;
		}
		if (this.selectedCountry == null) {
			this.countryButton.setTextColor(getResources().getColor(R.color.colorAcatoGray));
		} else {
			this.countryButton.setText(this.selectedCountry.COUNTRYNAME);
			this.countryButton.setTextColor(getResources().getColor(R.color.colorTextSelectorWithContent));
		}
		if (this.selectedState == null) {
			this.stateButton.setTextColor(getResources().getColor(R.color.colorAcatoGray));
		} else {
			this.stateButton.setText(this.selectedState.STATENAME);
			this.stateButton.setTextColor(getResources().getColor(R.color.colorTextSelectorWithContent));
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each id check is separate, so a click runs only the branch for its own id. The text
		// button and the image button open the same lookup.
		if (v.getId() == R.id.edit_account_save_button) {
			saveAccount();
		}
		if (v.getId() == R.id.address_button_select_country || v.getId() == R.id.address_image_button_select_country) {
			// A new lookup is made on each click and replaces the reference that onItemClick reads
			// from. It is added to the activity's container with back-stack support.
			this.countrySelectionFragment = new CountryLookupFragment();
			this.countrySelectionFragment.listener = this;
			getMyAccountActivity().getNavigator().addFragment(R.id.my_account_fragment_container, this.countrySelectionFragment, true);
		}
		if (v.getId() == R.id.address_button_select_state || v.getId() == R.id.address_image_button_select_state) {
			this.stateSelectionFragment = new StateLookupFragment();
			this.stateSelectionFragment.listener = this;
			getMyAccountActivity().getNavigator().addFragment(R.id.my_account_fragment_container, this.stateSelectionFragment, true);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Binds the views and click listeners, shows or hides the address section according to
		// AppConfig, and fills the form from the stored account data.
		View view = inflater.inflate(R.layout.fragment_edit_account, container, false);

		// register clicks
		view.findViewById(R.id.edit_account_save_button).setOnClickListener(this);
		view.findViewById(R.id.address_button_select_country).setOnClickListener(this);
		view.findViewById(R.id.address_button_select_state).setOnClickListener(this);
		view.findViewById(R.id.address_image_button_select_country).setOnClickListener(this);
		view.findViewById(R.id.address_image_button_select_state).setOnClickListener(this);

        // set content
        this.saveButton = (Button)view.findViewById(R.id.edit_account_save_button);
        this.countryButton = (Button)view.findViewById(R.id.address_button_select_country);
        this.stateButton = (Button)view.findViewById(R.id.address_button_select_state);

        this.firstNameEdit = (EditText)view.findViewById(R.id.edit_account_edit_first_name);
        this.middleNameEdit = (EditText)view.findViewById(R.id.edit_account_edit_middle_name);
        this.lastNameEdit = (EditText)view.findViewById(R.id.edit_account_edit_last_name);
        this.addressEdit = (EditText)view.findViewById(R.id.address_edit_address);
        this.zipEdit = (EditText)view.findViewById(R.id.address_edit_zip);
        this.cityEdit = (EditText)view.findViewById(R.id.address_edit_city);
        
		// hide address fields when they are not configured
		view.findViewById(R.id.address_layout_address).setVisibility(AppConfig.instance.showAddressFields ? View.VISIBLE : View.GONE);
		// Red required-field marks appear only when address fields are both shown and mandatory,
		// the same condition saveAccount checks.
		boolean mandatoryValues = AppConfig.instance.showAddressFields && AppConfig.instance.addressFieldsMandatory;
		view.findViewById(R.id.address_red_mark_address).setVisibility(mandatoryValues ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.address_red_mark_zip).setVisibility(mandatoryValues ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.address_red_mark_city).setVisibility(mandatoryValues ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.address_red_mark_country).setVisibility(mandatoryValues ? View.VISIBLE : View.GONE);

		// support back button
		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dialogs are dismissed before popping the back stack, so none stays on screen
				// over the previous fragment.
				EditAccountFragment.this.dismissDialogs();
				EditAccountFragment.this.getFragmentManager().popBackStack();
			}
		});

		// show user account details
		AccountDataResponse accountDetails = LocalSettings.getInstance().getAccountData(getActivity());
		// With no stored account data, the form stays empty and no country or state is selected.
		if (accountDetails != null) {
			this.firstNameEdit.setText(accountDetails.firstName);
			this.middleNameEdit.setText(accountDetails.middleName);
			this.lastNameEdit.setText(accountDetails.lastName);
			if (AppConfig.instance.showAddressFields) {
				this.addressEdit.setText(accountDetails.address);
				this.zipEdit.setText(accountDetails.postalCode);
				this.cityEdit.setText(accountDetails.city);
				// show country and state
				String selectedCountryCode = accountDetails.country;
				// Stored country and state codes are looked up as full view models. An unknown
				// code gives null, which shows the placeholder text in gray and leaves the
				// selection empty.
				CountryViewModel selectedCountry = NetworkUtils.getCountryInfo(getActivity(), selectedCountryCode);
				this.countryButton.setText(selectedCountry == null ? getString(R.string.country_place_holder) : selectedCountry.COUNTRYNAME);
				this.countryButton.setTextColor(getResources().getColor(selectedCountry == null ? R.color.colorAcatoGray : R.color.colorTextSelectorWithContent));
				this.selectedCountry = selectedCountry;
				String selectedStateCode = accountDetails.state;
				StateViewModel selectedState = NetworkUtils.getStateInfo(getActivity(), selectedStateCode);
				this.stateButton.setText(selectedState == null ? getString(R.string.state_place_holder) : selectedState.STATENAME);
				this.stateButton.setTextColor(getResources().getColor(selectedState == null ? R.color.colorAcatoGray : R.color.colorTextSelectorWithContent));
				this.selectedState = selectedState;
			}
		}

		return view;
	}
	
	/*
	 * Save function, validate input data and call API
	 */
	public final void saveAccount() {
		
		// disable to prevent clicking again
		this.saveButton.setEnabled(false);
		
		// context info
		final Activity currentActivity = getActivity();
		// The mandatory address check below reads fields through the fragment's root view, so
		// saving needs the view to exist.
		final View currentView = getView();
		
		// current country and state for validation
		final CountryViewModel currentCountry = this.selectedCountry;
		final StateViewModel currentState = this.selectedState;
		
		// validate all required data is provided first
		boolean isValidated = true;

		// validate address fields
		if (AppConfig.instance.showAddressFields && AppConfig.instance.addressFieldsMandatory) {
			// mandatory values of address fields but something is missing
			if ((((TextView)currentView.findViewById(R.id.address_edit_address)).getText().length() == 0 ||
					((TextView)currentView.findViewById(R.id.address_edit_city)).getText().length() == 0 ||
					((TextView)currentView.findViewById(R.id.address_edit_zip)).getText().length() == 0 ||
					currentCountry == null || currentState == null)) {
				// Any empty address, city or zip, or a missing country or state, fails this check.
				// This message goes through NetworkUtils.showMessage, while the later checks use
				// toasts.
				isValidated = false;
				NetworkUtils.showMessage(currentActivity, currentActivity.getString(R.string.address_mandatory_but_missing));
			}
		}
		
		// validate first name length
		if (isValidated && !(this.firstNameEdit.getText().length() >= AppConfig.instance.minFirstNameLength)) {
			// Each check after the address one runs only while isValidated is still true, so one
			// save attempt shows at most one message. For example, a minimum of 2 rejects a first
			// name "A".
			this.showToast(this.getString(R.string.personal_info_invalid_first_name));
			isValidated = false;
		}

		// validate last name length
		if (isValidated && !(this.lastNameEdit.getText().length() >= AppConfig.instance.minLastNameLength)) {
			this.showToast(this.getString(R.string.personal_info_invalid_last_name));
			isValidated = false;
		}		
		
		// validate address fields
		if (isValidated && AppConfig.instance.showAddressFields) {
			// An empty zip is skipped here. It can still fail the mandatory check above.
			if (this.zipEdit != null && this.zipEdit.getText().length() > 0) {
				// The pattern comes from string resources, and find() accepts a match anywhere in
				// the text. Only a pattern anchored with ^ and $ tests the whole zip code.
				Pattern pattern = Pattern.compile(this.getString(R.string.zip_code_reg_ex));
				String text = this.zipEdit.getText().toString();
				if (!pattern.matcher(text).find()) {
					isValidated = false;
					this.showToast(this.getString(R.string.zip_code_invalid));				
				}
			}
		}		

		// After a valid request is sent, the button stays disabled until onSuccess or onError
		// re-enables it.
		if (isValidated) {
			// build param
			UpdateAccountRequest request = new UpdateAccountRequest();
			request.firstName = this.firstNameEdit.getText().toString();
			request.middleName = this.middleNameEdit.getText().toString();
			request.lastName = this.lastNameEdit.getText().toString();
			
			// empty middle name is sent as null
			if (request.middleName.length() == 0) {
				request.middleName = null;
			}
			
			// add address
			if (AppConfig.instance.showAddressFields) {
				String addressLine = this.addressEdit.getText().toString();
				String postalCode = this.zipEdit.getText().toString();
				String city = this.cityEdit.getText().toString();
				// Without a selection, the state and country codes are sent as null. Address, zip
				// and city are sent as typed, empty strings included.
				String province = this.selectedState == null ? null : this.selectedState.STATECODE;
				String country = this.selectedCountry == null ? null : this.selectedCountry.COUNTRYCODE;
				request.addAddress(addressLine, postalCode, city, province, country);
			}
			
			// call API
			getRemoteService().updateAccount(this, request);			
		} else {
			// Re-enabled so the user can correct the input and try again.
			this.saveButton.setEnabled(true);
		}
	}

	@Override
	public void onErrorResponse(BaseResponse errorResponse) {
	}

	@Override
	public void onError(ServerExceptionInfo errorResponse) {
		// the callback can arrive after the fragment is detached
		if (getActivity() == null) {
			return;
		}
		// validate: needs to login?
		hideProgress();
		// On a login-required error the save button stays disabled. This fragment is passed as the
		// ResultListener, so onResult repeats the save once login succeeds.
		if (errorResponse.needsToLogin()) {
			// retry on success
			getMyAccountActivity().requestAuthentication(this, null, errorResponse.expectedResponse, 0);
		} else {
			this.showServerError(errorResponse);
			// reenable
			this.saveButton.setEnabled(true);
		}
	}
	
	@Override
	public <T extends BaseResponse> void onSuccess(T result) {
		// Responses of any type other than UpdateAccountResponse only hide the progress.
		hideProgress();
		// check if data changed
		if (result instanceof UpdateAccountResponse) {
			// update account data
			if (getActivity() != null) {
				// The stored account data is updated from the form fields, not from the response.
				// This happens only when a stored copy exists and the fragment is attached.
				AccountDataResponse accountData = LocalSettings.getInstance().getAccountData(getActivity());
				if (accountData != null) {
					// some data is updated
					accountData.firstName = this.firstNameEdit.getText().toString();
					// The middle name gets the same empty-to-null rule as the request.
					accountData.middleName = this.middleNameEdit.getText().toString();
					if (accountData.middleName.length() == 0) {
						accountData.middleName = null;
					}
					accountData.lastName = this.lastNameEdit.getText().toString();
					if (AppConfig.instance.showAddressFields) {
						accountData.address = this.addressEdit.getText().toString();
						accountData.postalCode = this.zipEdit.getText().toString();
						accountData.city = this.cityEdit.getText().toString();
						// Unlike the request, a missing state or country leaves the stored code
						// unchanged instead of clearing it.
						if (this.selectedState != null) {
							accountData.state = this.selectedState.STATECODE;
						}
						if (this.selectedCountry != null) {
							accountData.country = this.selectedCountry.COUNTRYCODE;
						}
					}
					// save in settings
					LocalSettings.getInstance().setAccountData(getActivity(), accountData);
				}
			}
			this.dismissDialogs();
			this.showToast(this.getString(R.string.edit_account_success));
			// reenable
			this.saveButton.setEnabled(true);
			
			// getMyAccountActivity only casts getActivity, so this check skips the screen switch
			// when the fragment is detached.
			if (getMyAccountActivity() != null) {
				getMyAccountActivity().replaceFragment(0);
			}
		}
	}
	
	@Override
	public void onResult(boolean success, View view,
			BaseResponse response, int originalRequest) {
		// retry after login
		if (success) {
			// Re-runs the whole save, so the fields are validated and read again as they are now.
			// A failed login does nothing here.
			saveAccount();
		}
	}
	
	/**
	 * Returns my account parent activity
	 */
	public final MyAccountActivity getMyAccountActivity() {
		// Casts the host activity. It is null when the fragment is detached, and a host of another
		// type throws ClassCastException.
		return (MyAccountActivity)this.getActivity();
	}
}
