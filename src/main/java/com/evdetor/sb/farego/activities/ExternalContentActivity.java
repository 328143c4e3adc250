/*
 * Shows external content named by a resource URI and title from the launch intent, and keeps both
 * across recreation through the saved state bundle. On first creation it reads the extras and
 * starts an ExternalContentTask for this activity when a URI is present. On recreation it restores
 * the two values and starts nothing.
 */
package com.evdetor.sb.farego.activities;

import android.os.Bundle;

import app.activity.callbacks.ExternalContentTask;
import app.activity.fragments.AuthenticationActivity;

import com.sb.evdetor.R;

public class ExternalContentActivity extends AuthenticationActivity {

  public String resourceUri = null;
  public String resourceTitle = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_container);

    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      if(extras != null) {
        resourceUri = extras.getString("ARG_RESOURCE_URI");
        resourceTitle = extras.getString("ARG_RESOURCE_TITLE");
      }
    } else {
      // The values were written with putString; reading them as Serializable still returns them,
      // because String is Serializable, and a missing key gives null.
      resourceUri = (String) savedInstanceState.getSerializable("ARG_RESOURCE_URI");
      resourceTitle = (String) savedInstanceState.getSerializable("ARG_RESOURCE_TITLE");
      // the fragment manager has restored the content shown before
      return;
    }

    if(resourceUri != null){
      // The task gets three null parameters; the only thing handed to it is this activity, through
      // its constructor.
      new ExternalContentTask(this).execute(null, null, null);
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Null values are saved as well, so a missing URI stays missing after recreation.
    outState.putString("ARG_RESOURCE_URI", resourceUri);
    outState.putString("ARG_RESOURCE_TITLE", resourceTitle);
  }

}
