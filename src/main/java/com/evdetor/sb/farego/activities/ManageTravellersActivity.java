/*
 * Hosts the travellers management screen and passes it a reconfirm flag. The flag comes from the
 * intent on first creation and from saved state afterward. Each creation replaces the container's
 * fragment with a new instance.
 */
package com.evdetor.sb.farego.activities;

import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.home.ManageTravellersFragment;
import app.travel.util.FragmentNavigator;

import com.sb.evdetor.R;

public class ManageTravellersActivity extends AuthenticationActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_travellers);

    boolean isSetting = false;

    if (savedInstanceState == null) {

      Bundle arguments = getIntent().getExtras();
      isSetting = (arguments == null) ? false : arguments.getBoolean("TRAVEL_TYPE_RECONFIRM");
    }
    else {

      // The saved value is the extra that onSaveInstanceState always writes, so it is present
      // whenever this activity saved state.
      isSetting = (Boolean) savedInstanceState.getSerializable("TRAVEL_TYPE_RECONFIRM");
    }

    ManageTravellersFragment fragment = ManageTravellersFragment.newInstance(isSetting);

    FragmentNavigator navigator = getNavigator();
    navigator.replaceFragment(R.id.manage_travellers_fragment_container, fragment);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Reads the intent extra again rather than the local flag, defaulting to false.
    outState.putSerializable("TRAVEL_TYPE_RECONFIRM", getIntent().getBooleanExtra("TRAVEL_TYPE_RECONFIRM", false));
  }

}
