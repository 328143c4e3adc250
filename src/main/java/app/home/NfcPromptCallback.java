/*
 * Dialog listener for the NFC question asked by TapBarcodeFragment: any answer stores
 * PREF_HAS_ASKED_USER_WANTS_USE_NFC as true, and only the yes button opens the system NFC
 * settings.
 */
package app.home;

import android.content.Intent;
import android.provider.Settings;

import app.dialog.ConfirmDialogListener;
import app.travel.util.LocalSettings;
import com.evdetor.sb.farego.activities.HomeActivity;
import com.sb.evdetor.R;

public class NfcPromptCallback implements ConfirmDialogListener {

    /**
     * Remembers that the user was asked and opens the NFC settings on "yes"
     */
    public NfcPromptCallback(TapBarcodeFragment parent, HomeActivity act) {
        fragment = parent;
        activity = act;
    }

    public final TapBarcodeFragment fragment;
    public final HomeActivity activity;


    @Override
    public void onDialogResult(int result, String actionTag) {

        // Written before the result check, so an answer other than yes still counts as asked;
        // commit writes synchronously.
        LocalSettings.getInstance().getEditor(activity)
                .putBoolean("PREF_HAS_ASKED_USER_WANTS_USE_NFC", true)
                .commit();

        if (result != R.id.dialog_message_popup_button_yes) {
            return;
        }

        // Launched from the fragment with request code 0, so the result returns to
        // TapBarcodeFragment.
        fragment.startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 0);
    }
}
