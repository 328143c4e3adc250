/*
 * Shows the account's name, email and address, first from locally cached account data if there is
 * any, then again when a fresh account-data request answers and its result is cached. Taps go
 * through onClick to the host MyAccountActivity (chosen by a fragment-type number), to
 * AutoReloadActivity, to a payment-method list fragment or to a device-ID dialog. Server replies
 * come back through onSuccess and onError. A login failure asks the host to authenticate, and
 * onResult then resends the account request or closes the screen. After each success the settings
 * button is shown or hidden by a ButtonVisibilityUpdater posted to the UI thread.
 */
package app.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.network.ApiCallback;
import app.onboarding.ResultListener;
import app.payment.PaymentMethodListFragment;
import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.AutoReloadActivity;
import com.evdetor.sb.farego.activities.MyAccountActivity;
import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.UnregisterMediumResult;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

import app.network.NetworkUtils;

public class MyAccountFragment extends BaseFragment implements OnClickListener, ApiCallback, ResultListener
{
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
      
      rootView.findViewById(R.id.my_account_unregister_device_button).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_button_change_pw).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_button_history).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_button_payment_method).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_button_settings).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_edit).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_button_change_security_questions).setOnClickListener(this);
      rootView.findViewById(R.id.my_account_button_device_info).setOnClickListener(this);
      rootView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener()
	    {

	       @Override
	       public void onClick(View v)
	       {
		  getActivity().finish();
	       }
	    });
      
      // When the config turns address fields off, the whole address block is hidden, but
      // bindAccountData still writes into the hidden address TextView.
      if (!AppConfig.instance.showAddressFields)
      {
	 rootView.findViewById(R.id.my_account_layout_address).setVisibility(View.GONE);
      }
      
      AccountDataResponse account = LocalSettings.getInstance().getAccountData(getActivity());
      
      // The cache is empty before the first successful load, and then the fields keep their layout
      // defaults until onSuccess binds the reply.
      if (account != null)
      {
	 // The inflated root is passed in because getView() still returns null while onCreateView is
	 // running.
	 bindAccountData(rootView, account);
      }
      
      // Load account data
      AccountDataRequest request = new AccountDataRequest();
      
      // This fragment is the callback, so the reply arrives later in onSuccess or onError,
      // possibly after the fragment has detached.
      getRemoteService().accountData(this, request);
      
      return rootView;
   }
   
   @Override
   public void onError(ServerExceptionInfo exception)
   {
      // this call can be delayed, so check that everything is set
      // when doing callbacks.
      if (getActivity() == null)
      {
	 return;
      }
      
      // authenticate request failed, need to login
      if (exception.needsToLogin())
      {
	 // host should show authentication
	 getAccountActivity().requestAuthentication(this, null, exception.expectedResponse,
	       0);
      }
      else
      {
	 // After showing the error, only a failed account-data load closes the screen. Failures of
	 // other requests leave it open.
	 showServerError(exception);
	 
	 if (exception.expectedResponse instanceof AccountDataResponse && getActivity() != null)
	 {
	    getActivity().finish();
	 }
	 
      }
   }
   
   @Override
   public <T extends BaseResponse> void onSuccess(T sender)
   {
      
      // this call can be delayed, so check that everything is set
      // when doing callbacks.
      if (getActivity() == null)
	 return;
      
      // The compiler needs every branch below to assign this final exactly once.
      final int buttonVisibility;
      
      if (sender instanceof AccountDataResponse)
      {
	 AccountDataResponse account = (AccountDataResponse) sender;
	 
	 // Caching the reply lets the next onCreateView bind straight away, and lets the settings
	 // button open AutoReloadActivity.
	 LocalSettings.getInstance().setAccountData(getActivity(), account);
	 buttonVisibility = View.VISIBLE;
	 // A null root makes bindAccountData fall back to getView(), which exists by the time a reply
	 // arrives.
	 bindAccountData(null, account);
      }
      else if (sender instanceof UnregisterMediumResult)
      {
	 // Every response other than account data hides the settings button, including unregister and
	 // payment-URL replies.
	 buttonVisibility = View.GONE;
      }
      else if (sender instanceof GetPaymentMethodURLResponse)
      {
	 buttonVisibility = View.GONE;
	 String url = ((GetPaymentMethodURLResponse) sender).getUrl();
	 
	 // The payment-method URL from the server is handed to the host activity to open.
	 getAccountActivity().openUrl(url);
      }
      else
      {
	 buttonVisibility = View.GONE;
      }
      
      if (getActivity() != null)
      {
	 // The updater looks up the button through fragment.getView(), so the view must still exist
	 // when the posted runnable runs.
	 getActivity().runOnUiThread(new ButtonVisibilityUpdater(this, buttonVisibility));
      }
      hideProgress();
   }
   
   /**
    * rootView may be null only once the fragment's view exists. It is used during onCreateView,
    * where getView() would still be null.
    */
   public final void bindAccountData(View rootView, AccountDataResponse account)
   {
      View view = rootView;
      if (view == null)
      {
	 view = getView();
      }
      
      TextView txtName = (TextView) view.findViewById(R.id.my_account_name);
      TextView txtEmail = (TextView) view.findViewById(R.id.my_account_email);
      TextView txtAddress = (TextView) view.findViewById(R.id.my_account_address);
      
      txtName.setText(account.getFullName());
      txtEmail.setText(account.username);
      txtAddress.setText(account.getFullAddress(getActivity()));
   }
   
   /**
    * Receives the outcome of the authentication requested in onError. originalRequest is ignored.
    * Only AccountDataResponse results act: success resends the account request, and failure closes
    * the screen.
    */
   @Override
   public void onResult(boolean success, View panel, BaseResponse response,
	 int originalRequest)
   {
   
      if (success)
      {
	 if (response instanceof AccountDataResponse)
	 {
	    // resend account data request
	    AccountDataRequest request = new AccountDataRequest();
	    
	    getRemoteService().accountData(this, request);
	 }
      }
      else
      {
	 if (response instanceof AccountDataResponse)
	 {
	    getActivity().finish();
	 }
      }
      
   }
   
   @Override
   public void onErrorResponse(BaseResponse response)
   {
      // Any error response closes the hosting activity.
      getActivity().finish();
   }
   
   public final MyAccountActivity getAccountActivity()
   {
      // Throws ClassCastException if this fragment is hosted by any activity other than
      // MyAccountActivity.
      return (MyAccountActivity) getActivity();
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
   
   @Override
   public void onClick(View v)
   {
      // The checks are separate ifs, but each compares against a different id, so at most one
      // branch runs per tap.
      if (v.getId() == R.id.my_account_button_payment_method)
      {
	 MyAccountActivity activity = getAccountActivity();
	 // The activity keeps a reference to the new payment list fragment before it is added to the
	 // account container.
	 activity.paymentFragment = PaymentMethodListFragment.newInstance(
	       activity.getString(R.string.your_payment_methods), true, false, false);
	 activity.getNavigator().addFragment(R.id.my_account_fragment_container,
	       activity.paymentFragment, true);
      }
      
      if (v.getId() == R.id.my_account_button_history)
      {
	 // History, change password and edit (types 2, 3 and 1) need a connection. Offline they only
	 // show a toast.
	 if (NetworkUtils.isConnected(getActivity()))
	 {
	    getAccountActivity().showFragmentByType(2);
	 }
	 else
	 {
	    showToast(getString(R.string.home_need_to_go_online));
	 }
      }
      
      if (v.getId() == R.id.my_account_button_change_pw)
      {
	 if (NetworkUtils.isConnected(getActivity()))
	 {
	    getAccountActivity().showFragmentByType(3);
	 }
	 else
	 {
	    showToast(getString(R.string.home_need_to_go_online));
	 }
      }
      
      if (v.getId() == R.id.my_account_button_settings)
      {
	 // With no cached account data, a tap on settings does nothing.
	 if (LocalSettings.getInstance().getAccountData(getActivity()) != null)
	 {
	    Intent activityRun = new Intent(getActivity(), AutoReloadActivity.class);
	    
	    startActivity(activityRun);
	 }
      }
      
      if (v.getId() == R.id.my_account_unregister_device_button)
      {
	 onUnregisterDevice();
      }
      if (v.getId() == R.id.my_account_button_change_security_questions)
      {
	 // Security questions (type 6) opens without any connectivity check.
	 getAccountActivity().showFragmentByType(6);
      }
      if (v.getId() == R.id.my_account_edit)
      {
	 if (NetworkUtils.isConnected(getActivity()))
	 {
	    getAccountActivity().showFragmentByType(1);
	 }
	 else
	 {
	    showToast(getString(R.string.home_need_to_go_online));
	 }
      }
      
      if (v.getId() == R.id.my_account_button_device_info)
      {
	 
	 String txtMessage;
	 
	 TravelStatusResponse status = LocalSettings.getInstance().getAccountStatus(getActivity());
	 // A null or empty masked id shows the fixed placeholder text instead.
	 if (status.maskedId != null && !status.maskedId.equals(""))
	 {
	    txtMessage = status.maskedId;
	 }
	 else
	 {
	    txtMessage = "Not available yet";
	 }
	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
	 builder.setTitle("Device ID");
	 builder.setMessage(txtMessage);
	 
	 // The dialog cannot be dismissed by back or an outside tap. The OK button, with a null
	 // listener, just closes it.
	 builder.setCancelable(false);
	 
	 builder.setPositiveButton("OK", null);
	 
	 AlertDialog alertDialog = builder.create();
	 alertDialog.show();
	 
      }
   }
   
   private void onUnregisterDevice()
   {
      showToast("onUnregisterDevice not implemented yet");
   }
}
