/*
 * Reacts to the answer of a confirm dialog on the home screen, logging out only when the yes
 * button was chosen.
 */
package app.activity.callbacks;

import app.dialog.ConfirmDialogListener;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.sb.evdetor.R;

public class HomeDialogCallback implements ConfirmDialogListener {
  public final HomeActivity activity;

  public HomeDialogCallback(HomeActivity activity) {this.activity = activity;}

  @Override public void onDialogResult(int action, String itemName) {
    // Every other action id, such as a no or a cancel, is ignored and the user stays logged in.
    if (action == R.id.dialog_message_popup_button_yes) {
      activity.logoutWithReason(null);
    }
  }
}
