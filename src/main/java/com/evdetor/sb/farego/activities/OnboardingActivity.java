/*
 * Hosts the onboarding steps in one container and can show a pending message as a dialog. A data
 * uri always starts at step 0. Otherwise the ARG_FRAGMENT_TYPE and ARG_MESSAGE extras pick the
 * step and the message. showStep builds the step's fragment from an integer type. onResume shows
 * pendingMessage and then clears it, so the message appears once.
 */
package com.evdetor.sb.farego.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import app.activity.fragments.AuthenticationActivity;
import app.dialog.ConfirmDialog;
import app.ui.base.BaseFragment;
import app.onboarding.ConfirmationFragment;
import app.onboarding.ForgotPasswordConfirmationFragment;
import app.onboarding.ForgotPasswordFragment;
import app.onboarding.LogonFragment;
import app.onboarding.RegisterFragment;
import app.travel.util.AppUtils;
import app.travel.util.FragmentNavigator;

import com.sb.evdetor.R;

import java.util.HashMap;
import java.util.Map;

public class OnboardingActivity extends AuthenticationActivity {


  /**
   * Filled from the ARG_MESSAGE extra and cleared after its first display attempt in onResume.
   */
  public String pendingMessage;
  public int fragmentType = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);

    Intent intent = getIntent();
    Uri uri = intent.getData();

    if (uri != null) {
      String intentUri = AppUtils.stripScheme(uri);

      if (intentUri != null) {
        intentUri.indexOf("signup");
      }
      fragmentType = 0;
      // Like the extra path, only the first creation shows the step; a recreation restores it.
      if (savedInstanceState == null) {
        showStep(0);
      }
    }
    else {
      fragmentType = intent.getIntExtra("ARG_FRAGMENT_TYPE", 0);
      // The message waits until onResume, when the window can show a dialog.
      pendingMessage = intent.getStringExtra("ARG_MESSAGE");

      if (savedInstanceState == null) {
        showStep(fragmentType);
      }
    }
  }

  /**
   * Shows an onboarding step within this activity.
   *
   * @param fragmentType The type of step.
   */
  public void showStep(int fragmentType) {

    // Steps 4 and 6 pop the current entry first, so the confirmation takes the place of the step
    // before it.
    if (fragmentType == 4
      || fragmentType == 6) {
      getNavigator().popBackStack();
    }

    Map<Integer, BaseFragment> fragmentMap = new HashMap<>();
    fragmentMap.put(0, new RegisterFragment());
    fragmentMap.put(2, new LogonFragment());
    fragmentMap.put(3, new ForgotPasswordFragment());
    fragmentMap.put(4, ConfirmationFragment.newInstance(0));
    fragmentMap.put(6, new ForgotPasswordConfirmationFragment());

    BaseFragment fragment = fragmentMap.get(fragmentType);

    // the logon step replaces the back stack instead of being added onto it
    if (fragmentType == 2) {
      FragmentNavigator fragmentNavigator = getNavigator();
      fragmentNavigator.popBackStack();
      fragmentNavigator.addFragment(R.id.onboarding_fragment_container, fragment, false);
    }
    else {
      getNavigator().addFragment(R.id.onboarding_fragment_container, fragment, true);
    }

  }

  @Override
  public void onResume() {
    super.onResume();

    if (pendingMessage != null) {
      Dialog dialog = new ConfirmDialog(this, pendingMessage, "OnboardingMessage", false, null);

      try {
        dialog.show();
      }
      catch (WindowManager.BadTokenException e) {
        // the activity window may no longer be valid for showing a dialog
      }

      // This is cleared even when showing failed, so a later resume does not retry the message.
      pendingMessage = null;
    }
  }

}
