/*
 * Single-button screen shown after a password-reset request. The button restarts
 * OnboardingActivity on fragment type 2 and finishes the current activity.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.sb.evdetor.R;

public class ForgotPasswordConfirmationFragment extends BaseFragment implements OnClickListener
{
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(R.layout.fragment_forgot_password_confirmation, container, false);
      
      rootView.findViewById(R.id.forgot_pw_confirm_login_button).setOnClickListener(this);
      
      return rootView;
   }
   
   @Override
   public void onClick(View v)
   {
      if (v.getId() == R.id.forgot_pw_confirm_login_button)
      {
	 
	 Intent activityRun = new Intent(getActivity(), OnboardingActivity.class);
	 
	 // This key and value match ConfirmationFragment's login button, so both lead to the same
	 // onboarding fragment.
	 activityRun.putExtra("ARG_FRAGMENT_TYPE", 2);
	 
	 startActivity(activityRun);
	 
	 getActivity().finish();
	 
      }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
   
}
