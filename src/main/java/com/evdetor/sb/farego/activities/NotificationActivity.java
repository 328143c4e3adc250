/*
 * Displays a notification message in a one-button dialog layout. The text comes from the
 * ARG_NOTIFICATION_TEXT extra on first creation and from saved state after recreation. It is saved
 * again on each onSaveInstanceState. Only the OK button is shown, and its
 * NotificationClickListener receives this activity. finishAndGoHome closes the activity and opens
 * HomeActivity.
 */
package com.evdetor.sb.farego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.callbacks.NotificationClickListener;
import app.activity.fragments.AuthenticationActivity;

import com.sb.evdetor.R;

public class NotificationActivity extends AuthenticationActivity {

  public String notificationText = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification);

    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        notificationText = extras.getString("ARG_NOTIFICATION_TEXT");
      }
    }
    else {
      notificationText = (String) savedInstanceState.getSerializable("ARG_NOTIFICATION_TEXT");
    }

    // With no text, the layout stays as inflated and no click listener is attached.
    if (notificationText != null) {
      TextView dialogMessageTextView = findViewById(R.id.dialog_message_text);
      dialogMessageTextView.setText(notificationText);

      LinearLayout buttonsLayout = findViewById(R.id.dialog_message_button_layout);
      // A weight sum of 1 matches the single visible button.
      buttonsLayout.setWeightSum(1);

      findViewById(R.id.dialog_message_popup_button_ok).setVisibility(View.VISIBLE);
      findViewById(R.id.dialog_message_popup_button_yes).setVisibility(View.GONE);
      findViewById(R.id.dialog_message_popup_button_no).setVisibility(View.GONE);
      findViewById(R.id.dialog_message_divider).setVisibility(View.GONE);

      findViewById(R.id.dialog_message_popup_button_ok).setOnClickListener(new NotificationClickListener(this));

    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("ARG_NOTIFICATION_TEXT", notificationText);
  }

  /**
   * Finishes the activity and opens the home screen.
   * @param activity The activity.
   */
  public static void finishAndGoHome(NotificationActivity activity) {
    // finish only marks the activity to close, so it can still start HomeActivity from its own
    // context afterward.
    activity.finish();
    Intent intent = new Intent(activity, HomeActivity.class);
    activity.startActivity(intent);
  }

}
