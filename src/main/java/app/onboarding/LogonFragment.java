/*
 * Login screen. It prefills the saved email, validates both fields through
 * NetworkUtils.validateLogon and sends an AuthenticateRequest. An AuthenticateResponse saves the
 * typed email, starts HomeActivity and finishes this activity. A GetSeedResponse stores the seed
 * and starts HomeActivity without finishing. Errors branch three ways: a forced password change
 * pushes ChangePasswordFragment with this fragment as callback, a not-adult error shows a toast,
 * and other errors show the server error, with code 0014 swapping in ConfirmationFragment in mode
 * 2.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.fragments.AuthenticationActivity;
import app.network.ApiCallback;
import app.ui.base.BaseFragment;
import app.ui.base.KeyboardVisibilityListener;
import app.changepassword.ChangePasswordCallback;
import app.changepassword.ChangePasswordFragment;
import app.travel.util.AppUtils;
import app.travel.util.ErrorMessages;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.response.AuthenticateResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.OneTimeChangePasswordViewModel;
import com.sb.evdetor.R;

import app.network.NetworkUtils;

public class LogonFragment extends BaseFragment implements OnClickListener, ApiCallback, ChangePasswordCallback
{
   
   public EditText	emailEdit;
   public EditText	passwordEdit;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(R.layout.fragment_logon, container, false);
      
      emailEdit = (EditText) rootView.findViewById(R.id.logon_email_edit);
      passwordEdit = (EditText) rootView.findViewById(R.id.logon_password_edit);
      
      rootView.findViewById(R.id.logon_logon_button).setOnClickListener(this);
      rootView.findViewById(R.id.logon_forgot_password).setOnClickListener(this);
      
      final TextView txSignup = (TextView) rootView.findViewById(R.id.logon_signup_info);
      
      // LinkMovementMethod makes the link span in this text tappable.
      txSignup.setMovementMethod(LinkMovementMethod.getInstance());
      txSignup.setOnClickListener(new OnClickListener()
      {
	 
	 @Override
	 public void onClick(View v)
	 {
	    ((OnboardingActivity) getActivity()).showStep(0);
	    
	 }
      });
      
      rootView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener()
      {
	 @Override
	 public void onClick(View v)
	 {
	    getActivity().finish();
	 }
      });
      
      // This alternate forgot-password link goes to step 0, the same step as the sign-up text,
      // while logon_forgot_password goes to step 3.
      rootView.findViewById(R.id.logon_forgot_password_alt).setOnClickListener(new OnClickListener()
      {
	 
	 @Override
	 public void onClick(View v)
	 {
	    ((OnboardingActivity) getActivity()).showStep(0);
	 }
      });
      String normalSignup = getString(R.string.logon_sign_up) + " ";
      String newSignup = getString(R.string.logon_sign_up_link);
      // Builds HTML: the sign-up text, a space, then an anchor to a custom-scheme URL around the
      // link text, then a trailing space.
      normalSignup = normalSignup + "<a href='fgmonboarding://signup'>" + newSignup + "</a> ";
      
      // Html.fromHtml turns the anchor into a URLSpan, and the result passes through
      // AppUtils.replaceUrlSpans before it is shown.
      txSignup.setText(AppUtils.replaceUrlSpans(Html.fromHtml(normalSignup)));
      
      LocalSettings.getInstance().loadPreferences(getActivity());
      
      emailEdit.setText(LocalSettings.getInstance().emailAddress);
      
      // The password box gets focus only when a saved email longer than 3 characters exists. The
      // null check keeps length() from throwing.
      if (LocalSettings.getInstance().emailAddress != null
	    && LocalSettings.getInstance().emailAddress.length() > 3)
      {
	 passwordEdit.requestFocus();
      }
      
      // Watch for changes in keyboard visibility
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(
	    new KeyboardVisibilityListener(this, rootView));
      
      return rootView;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   public <T extends BaseResponse> void onSuccess(T sender)
   {
      // this call can be delayed, so check that everything is set
      // when doing callbacks.
      if (getActivity() == null)
	 return;
      
      cancelProgress();
      
      if (sender instanceof AuthenticateResponse)
      {
	 // Loads the stored preferences, replaces only the email with the typed one, then saves.
	 LocalSettings.getInstance().loadPreferences(getActivity());
	 LocalSettings.getInstance().emailAddress = emailEdit.getText().toString();
	 LocalSettings.getInstance().savePreferences(getActivity());
	 
	 Intent activityRun = new Intent(getActivity(), HomeActivity.class);
	 
	 startActivity(activityRun);
	 
	 // The login activity is finished, so back from HomeActivity does not return to it.
	 getActivity().finish();
      }
      // This is a separate if, not else-if. A seed response starts HomeActivity but leaves this
      // activity open.
      if (sender instanceof GetSeedResponse)
      {
	 
	 GetSeedResponse seed = (GetSeedResponse) sender;
	 
	 LocalSettings.getInstance().setSeedResponse(getActivity(), seed);
	 
	 Intent activityRun = new Intent(getActivity(), HomeActivity.class);
	 
	 startActivity(activityRun);
      }
   }
   
   @Override
   public void onError(ServerExceptionInfo exception)
   {
      hideProgress();
      
      // Like onSuccess, a late call with no activity attached does nothing more.
      if (getActivity() == null)
	 return;
      
      // The typed email is saved even when login fails, so the next visit prefills it. No
      // loadPreferences call comes first here, unlike onSuccess.
      LocalSettings.getInstance().emailAddress = emailEdit.getText().toString();
      LocalSettings.getInstance().savePreferences(getActivity());
      
      if (exception.mustChangePassword())
      {
	 // The view model carries the message, email and current password, so the change-password
	 // screen can reuse the entered credentials.
	 OneTimeChangePasswordViewModel viewModel = new OneTimeChangePasswordViewModel(
	       getString(R.string.must_change_password), emailEdit.getText().toString(),
	       passwordEdit.getText().toString());
	 
	 // The cast requires the host to be an OnboardingActivity, which also types as
	 // AuthenticationActivity.
	 AuthenticationActivity activity = (OnboardingActivity) getActivity();
	 
	 ChangePasswordFragment fgmChangePassword = new ChangePasswordFragment();
	 fgmChangePassword.mode = ChangePasswordFragment.PasswordChangeMode.MustChange;
	 fgmChangePassword.headerText = viewModel.headerText;
	 // The change-password result comes back to this fragment through ChangePasswordCallback.
	 fgmChangePassword.callback = this;
	 fgmChangePassword.viewModel = viewModel;
	 
	 activity.getNavigator().addFragment(R.id.onboarding_fragment_container,
	       fgmChangePassword, true);
      }
      else if (exception.travelEntityNotAdult())
      {
	 showToast(ErrorMessages.getErrorMessage(getHostActivity(), exception));
      }
      else
      {
	 // The 0014 check below runs only when showServerError returns true.
	 if (showServerError(exception))
	 {
	    // Check if error is 0014
	    // If so, show the confirmation fragment in reconfirmation mode
	    if (exception.response.code.equalsIgnoreCase("0014"))
	    {
	       
	       // Mode 2 makes ConfirmationFragment show its reconfirmation header. The fragment
	       // replaces the current one instead of being added.
	       ConfirmationFragment fgmConfirmation = ConfirmationFragment
		     .newInstance(2);
	       
	       ((AuthenticationActivity) getHostActivity()).getNavigator().replaceFragment(R.id.onboarding_fragment_container,
		     fgmConfirmation);
	    }
	 }
      }
   }
   
   /**
    * When validateLogon returns false, no progress is shown and no request is sent.
    */
   public final void attemptLogon()
   {
      if (NetworkUtils.validateLogon(getActivity(), emailEdit.getText().toString(),
	    passwordEdit.getText().toString()))
      {
	 AuthenticateRequest request = new AuthenticateRequest(emailEdit.getText().toString(),
	       passwordEdit.getText().toString());
	 
	 showProgress(getActivity(), getString(R.string.logon_progress));
	 
	 getRemoteService().authenticate(this, request);
      }
   }
   
   @Override
   public void onClick(View v)
   {
      // Any open dialogs are dismissed before each tap is handled.
      dismissDialogs();
      
      if (v.getId() == R.id.logon_logon_button)
      {
	 attemptLogon();
      }
      
      if (v.getId() == R.id.logon_forgot_password)
      {
	 ((OnboardingActivity) getActivity()).showStep(3);
	 
      }
   }
   
   @Override
   public void onKeyboardShown()
   {
      // Both keyboard callbacks only check that the fragment is attached and do nothing else.
      if (getActivity() == null || getView() == null)
	 return;
      
   }
   
   @Override
   public void onKeyboardHidden()
   {
      if (getActivity() == null || getView() == null)
	 return;
   }
}
