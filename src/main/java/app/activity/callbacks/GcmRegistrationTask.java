/*
 * Runs push registration off the main thread when AppConfig enables it. The token from the call
 * below is passed to HomeActivity.registerPushToken together with the home activity.
 */
package app.activity.callbacks;

import android.app.Activity;
import android.os.AsyncTask;

import app.travel.util.AppConfig;

import com.evdetor.sb.farego.activities.HomeActivity;

public class GcmRegistrationTask extends AsyncTask {
  public final HomeActivity homeActivity;
  public final Activity activity;

  public GcmRegistrationTask(HomeActivity homeActivity, Activity activity) {
    this.homeActivity = homeActivity;
    this.activity = activity;
  }

  @Override public Object doInBackground(Object... params) {
    try {
      if (AppConfig.instance.doRegisterPush) {
        try {
          // Fetch the push token for the configured sender and hand it to the home screen
          String token = b.d.a.a.e.a_2.a(activity).a(AppConfig.instance.gcmProjectNumber, "GCM", null);
          HomeActivity.registerPushToken(homeActivity, token);
        } catch (IllegalAccessError e) {
        }
      }
      return null;
    } catch (Exception exception) {
      return exception;
    }
  }
}
