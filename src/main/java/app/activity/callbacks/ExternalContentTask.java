/*
 * Shows a web content page inside an external-content screen. The activity's resourceUri and
 * resourceTitle are read when the task runs, and the new fragment is added to the base fragment
 * container through the activity's navigator.
 */
package app.activity.callbacks;

import android.os.AsyncTask;

import app.webcontent.ui.WebContentFragment;

import com.evdetor.sb.farego.activities.ExternalContentActivity;
import com.sb.evdetor.R;

public class ExternalContentTask extends AsyncTask {
  public final ExternalContentActivity activity;

  public ExternalContentTask(ExternalContentActivity activity) {
    this.activity = activity;
  }

  @Override
  public Object doInBackground(Object... params) {
    // The fragment is built and added on the UI thread, so the background thread only posts the
    // work and returns null right away.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        WebContentFragment fragment = WebContentFragment.newInstance(activity.resourceUri, activity.resourceTitle, false);
        activity.getNavigator().addFragment(R.id.base_fragment_container, fragment, false);
      }
    });
    return null;
  }
}
