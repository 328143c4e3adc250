/*
 * Shows the app version and a back button that closes the activity.
 */
package com.evdetor.sb.farego.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.fragments.AuthenticationActivity;

import com.sb.evdetor.R;

public class AppInfoActivity extends AuthenticationActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_info);

    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    TextView appVersion = (TextView) findViewById(R.id.app_version);
    // Formats the app_version string resource with two literal arguments, so the text shown comes
    // from these values and not from the installed package.
    appVersion.setText(getString(R.string.app_version, "1.0.2", 60));

  }
}
