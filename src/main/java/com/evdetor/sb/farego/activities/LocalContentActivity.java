/*
 * Shows one piece of local web content inside the onboarding layout's container. The content type
 * comes from the text of an incoming data uri or, when there is no uri, from an integer extra. The
 * uri has its scheme stripped and is searched for known keywords, and each keyword maps to a
 * content type. A nonzero type on first creation builds a WebContentFragment from the matching
 * string resource. It then pops the back stack and adds that fragment to the container.
 */
package com.evdetor.sb.farego.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.ui.base.BaseFragment;
import app.webcontent.ui.WebContentFragment;
import app.travel.util.AppUtils;
import app.travel.util.FragmentNavigator;

import com.sb.evdetor.R;

import java.util.HashMap;
import java.util.Map;

public class LocalContentActivity extends AuthenticationActivity {

  /**
   * Content type codes. A fragmentType of zero means no type was found, so nothing is shown.
   */
  private static final int SECURITY_CONTENT = 1,
    PRIVACY_CONTENT = 2,
    TOS_CONTENT = 3,
    SUPPORT_CONTENT = 4,
    BATTERY_INFO_CONTENT = 5;

  public int fragmentType = 0;



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);

    Intent intent = getIntent();
    Uri uri = intent.getData();

    int incomingFragmentType = 0;

    if (uri != null) {
      String intentUri = AppUtils.stripScheme(uri);

      // Content type is chosen by the first key found anywhere in the uri.
      Map<String, Integer> uriActivityMap = new HashMap<>();
      uriActivityMap.put("security", SECURITY_CONTENT);
      uriActivityMap.put("privacy", PRIVACY_CONTENT);
      uriActivityMap.put("tos", TOS_CONTENT);
      uriActivityMap.put("support_team", SUPPORT_CONTENT);
      uriActivityMap.put("battery_info", BATTERY_INFO_CONTENT);

      // go through the map, looking for matches
      if (intentUri != null) {
        for (Map.Entry<String, Integer> entry : uriActivityMap.entrySet()) {

          // This is a plain substring test, so a uri text such as help/privacy_page contains
          // privacy and yields PRIVACY_CONTENT (2).
          if (intentUri.indexOf(entry.getKey()) >= 0) {
            incomingFragmentType = entry.getValue();
            break;
          }
        }
      }

    }
    else {
      // The current fragmentType, still 0 here, is the default, so an intent with neither a uri
      // nor the extra shows nothing.
      incomingFragmentType = intent.getIntExtra("ARG_FRAGMENT_TYPE", fragmentType);
    }

    fragmentType = incomingFragmentType;

    // On recreation the restored fragment stays in place, so a second copy is not added.
    if (fragmentType != 0 && savedInstanceState == null) {

      FragmentNavigator fragmentNavigator = getNavigator();
      Map<Integer, BaseFragment> fragmentMap = new HashMap<>();
      fragmentMap.put(SECURITY_CONTENT, WebContentFragment.createWithResource(getString(R.string.content_security)));
      fragmentMap.put(PRIVACY_CONTENT, WebContentFragment.createWithResource(getString(R.string.content_privacy)));
      fragmentMap.put(TOS_CONTENT, WebContentFragment.createWithResource(getString(R.string.content_tos)));
      fragmentMap.put(SUPPORT_CONTENT, WebContentFragment.createWithResource(getString(R.string.content_support)));
      fragmentMap.put(BATTERY_INFO_CONTENT, WebContentFragment.createWithResource(getString(R.string.content_battery_info)));
      BaseFragment fragment = fragmentMap.get(fragmentType);

      // Popping first clears whatever the navigator had stacked before the content is added.
      fragmentNavigator.popBackStack();
      fragmentNavigator.addFragment(R.id.onboarding_fragment_container, fragment, false);
    }
  }

}
