/*
 * Confirmation screen whose mode comes from the int that newInstance stores in its arguments. Mode
 * 2, which LogonFragment uses for error 0014, swaps the large header for reconfirmation text. Its
 * buttons reopen OnboardingActivity on fragment type 2 and close this one, open an email app
 * through a chooser, resend the activation email to the saved address, or open local content 4.
 * Resend results come back through onSuccess and onError.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.network.ApiCallback;
import app.travel.util.AppUtils;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.evdetor.sb.farego.models.request.ResendActivationEmailRequest;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

public class ConfirmationFragment extends BaseFragment implements OnClickListener, ApiCallback
{
   /**
    * Filled in onCreate from the arguments, which runs before onCreateView reads it.
    */
   public int	confirmationStatus;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(R.layout.fragment_confirmation, container, false);
      
      rootView.findViewById(R.id.confirmation_login_button).setOnClickListener(this);
      rootView.findViewById(R.id.confirmation_email_button).setOnClickListener(this);
      rootView.findViewById(R.id.confirmation_resend_email_button).setOnClickListener(this);
      rootView.findViewById(R.id.confirmation_contact_us_button).setOnClickListener(this);
      
      rootView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener()
      {
	 @Override
	 public void onClick(View v)
	 {
	    getActivity().finish();
	 }
      });
      
      if (confirmationStatus == 2)
      {
	 TextView header = (TextView) rootView.findViewById(R.id.confirmation_header_text_large);
	 
	 header.setText(getString(R.string.confirmation_header_small_reconfirm));
      }
      
      return rootView;
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      
      // The fragment must be built through newInstance. Otherwise getArguments() returns null and
      // this line throws.
      confirmationStatus = args.getInt("ARG_CONFIRMATION_STATUS");
   }
   
   @Override
   public void onClick(View v)
   {
      if (v.getId() == R.id.confirmation_login_button)
      {
	 Intent activityRun = new Intent(getActivity(), OnboardingActivity.class);
	 // Uses the same extra key and type 2 as ForgotPasswordConfirmationFragment. The current
	 // activity is then finished, so back does not return here.
	 activityRun.putExtra("ARG_FRAGMENT_TYPE", 2);
	 startActivity(activityRun);
	 getActivity().finish();
      }
      
      if (v.getId() == R.id.confirmation_email_button)
      {
	 // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen, not a compose window.
	 // The chooser lets the user pick which app.
	 Intent intent = new Intent(Intent.ACTION_MAIN);
	 intent.addCategory(Intent.CATEGORY_APP_EMAIL);
	 
	 startActivity(Intent.createChooser(intent, getString(R.string.email_client_goto)));
      }
      
      if (v.getId() == R.id.confirmation_resend_email_button)
      {
	 // Preferences are reloaded so that emailAddress holds the stored value before it is sent.
	 LocalSettings.getInstance().loadPreferences(getActivity());
	 
	 ResendActivationEmailRequest resendActivationEmailRequest = new ResendActivationEmailRequest();
	 resendActivationEmailRequest.username = LocalSettings.getInstance().emailAddress;
	 
	 showProgress(getActivity(), getString(R.string.confirmation_email_progress) + " "
		 + resendActivationEmailRequest.username);
	 
	 getRemoteService().resendActivationEmail(this, resendActivationEmailRequest);
      }
      
      if (v.getId() == R.id.confirmation_contact_us_button)
      {
	 AppUtils.openLocalContent(getActivity(), 4);
      }
   }
   
   public static ConfirmationFragment newInstance(int type)
   {
      ConfirmationFragment retval = new ConfirmationFragment();
      
      Bundle args = new Bundle();
      
      args.putInt("ARG_CONFIRMATION_STATUS", type);
      
      retval.setArguments(args);
      
      return retval;
   }
   
   @Override
   public <T extends BaseResponse> void onSuccess(T sender)
   {
      // Progress is hidden even when detached. The response type is not checked, so any success
      // shows the resent toast.
      hideProgress();
      
      if (getActivity() != null)
      {
	 showToast(getString(R.string.confirmation_email_resent));
      }
   }
   
   @Override
   public void onError(ServerExceptionInfo exception)
   {
      // Unlike onSuccess, nothing here checks that an activity is still attached.
      hideProgress();
      
      showServerError(exception);
   }
}
