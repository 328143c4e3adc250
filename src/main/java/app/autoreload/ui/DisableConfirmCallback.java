/*
 * Listens to the disable-confirmation dialog. Only the yes button starts the fragment's
 * disableAutoReload request, and any other result code leaves auto reload unchanged.
 */
package app.autoreload.ui;

import com.sb.evdetor.R;

import app.dialog.ConfirmDialogListener;

public class DisableConfirmCallback implements ConfirmDialogListener {
    public final AutoReloadSettingsFragment fragment;

    public DisableConfirmCallback(AutoReloadSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogResult(int resultCode, String tag) {
        if (resultCode == R.id.dialog_message_popup_button_yes) {
            fragment.disableAutoReload();
        }
    }
}
