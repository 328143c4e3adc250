/*
 * Click listener whose only effect is to call NotificationActivity.finishAndGoHome with its
 * activity.
 */
package app.activity.callbacks;

import android.view.View;

import com.evdetor.sb.farego.activities.NotificationActivity;

public class NotificationClickListener implements View.OnClickListener {
  public final NotificationActivity activity;

  public NotificationClickListener(NotificationActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    NotificationActivity.finishAndGoHome(activity);
  }
}
