package com.evdetor.sb.farego.activities;

import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.ui.settings.SettingsFragment;
import app.travel.util.FragmentNavigator;

import com.sb.evdetor.R;

public class SettingsActivity extends AuthenticationActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_container);

    // A recreated activity keeps the SettingsFragment the fragment manager restored; a new one
    // pops the back stack and adds a SettingsFragment.
    if (savedInstanceState != null) return;
    FragmentNavigator fragmentNavigator = getNavigator();
    SettingsFragment settingsFragment = new SettingsFragment();
    fragmentNavigator.popBackStack();
    fragmentNavigator.addFragment(R.id.base_fragment_container, settingsFragment, false);

  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
