/*
 * Password-reset form. The email box is prefilled from saved settings, and submit sends a
 * ResetPasswordRequest built from the typed email and two fixed literal strings. On a
 * ResetPasswordResponse it shows a toast, pops itself off the back stack and asks
 * OnboardingActivity for step 6. On error it hides progress and shows the server error.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import app.network.ApiCallback;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.evdetor.sb.farego.models.request.ResetPasswordRequest;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.ResetPasswordResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

public class ForgotPasswordFragment extends BaseFragment implements OnClickListener, ApiCallback
{
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
   
      View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
      
      rootView.findViewById(R.id.lforgot_pw_submit_button).setOnClickListener(this);
      
      EditText email = (EditText) rootView.findViewById(R.id.forgot_pw_email_edit);
      
      // Preferences must be loaded before emailAddress is read, or the field would not show the
      // stored value.
      LocalSettings.getInstance().loadPreferences(getActivity());
      
      email.setText(LocalSettings.getInstance().emailAddress);
      
      rootView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener()
      {
	 @Override
	 public void onClick(View v)
	 {
	    getFragmentManager().popBackStack();
	 }
      });
      
      return rootView;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
   }
   
   @Override
   public void onClick(View v)
   {
      if (v.getId() == R.id.lforgot_pw_submit_button)
      {
	 // The field is read from the live view at tap time, so edits made after prefilling are what
	 // gets sent.
	 EditText email = (EditText) getView().findViewById(R.id.forgot_pw_email_edit);
	 
	 showProgress(getActivity(), getString(R.string.forgot_password_progress));
	 
	 ResetPasswordRequest request = new ResetPasswordRequest(email.getText().toString(),
		 "question", "answer");
	 
	 getRemoteService().resetPassword(this, request);
      }
   }
   
   @Override
   public <T extends BaseResponse> void onSuccess(T sender)
   {
      // The dialog is cancelled before the attachment check, so it closes even if the fragment has
      // detached. Responses of any other type are ignored.
      cancelProgress();
      
      if (getActivity() == null)
      {
	 return;
      }
      else if (sender instanceof ResetPasswordResponse)
      {
	 showToast(getString(R.string.forgot_password_sent_success));
	 // Pops this form first and then shows step 6, so back from step 6 does not return to the
	 // form.
	 getFragmentManager().popBackStack();
	 ((OnboardingActivity) (getActivity())).showStep(6);
	 
      }
   }
   
   @Override
   public void onError(ServerExceptionInfo exception)
   {
      hideProgress();
      
      showServerError(exception);
   }
}
