/*
 * Listens to the status dialog shown after auto reload is disabled. Whatever result closes the
 * dialog, it asks the host AutoReloadActivity to show its reload fragment, passing true.
 */
package app.autoreload.ui;

import com.evdetor.sb.farego.activities.AutoReloadActivity;

import app.dialog.ConfirmDialogListener;

public class AutoReloadStatusCallback implements ConfirmDialogListener {
    public final AutoReloadSettingsFragment fragment;

    public AutoReloadStatusCallback(AutoReloadSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogResult(int resultCode, String tag) {
        AutoReloadActivity host = (AutoReloadActivity) fragment.getActivity();
        host.showReloadFragment(true);
    }
}
