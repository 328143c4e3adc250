/*
 * Asks the user to log on again, showing a message, an e-mail field filled from LocalSettings and
 * a password field. Submit dismisses the dialog and hands both texts to the listener. Every other
 * way out goes through cancel(), which reaches onCancel and then listener.onDismiss(), so exactly
 * one listener method runs per closing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.onboarding.ActionListener;
import app.travel.util.DialogUtils;
import app.travel.util.LocalSettings;

import com.sb.evdetor.R;

/**
 * The step-up prompt: the message, the e-mail address (filled with the stored one) and the
 * password. Log on reports onSubmit(email, password); cancel, back or touching outside report
 * onDismiss().
 */
public class PopupDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    public final String message;
    public final String tag;
    public final ActionListener listener;

    public PopupDialog(Context context, String message, String tag, ActionListener listener) {
        super(context);
        this.message = message;
        this.tag = tag;
        this.listener = listener;
        // The cancel listener is set in the constructor, so back and outside touches also reach
        // onCancel, not just the cancel button.
        setOnCancelListener(this);
        DialogUtils.register(this, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_step_up);
        ((TextView) findViewById(R.id.step_up_message)).setText(message);
        ((EditText) findViewById(R.id.step_up_email)).setText(LocalSettings.getInstance().emailAddress);
        findViewById(R.id.step_up_submit).setOnClickListener(this);
        findViewById(R.id.step_up_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.step_up_submit) {
            // dismiss() does not fire the cancel listener, so a submit never also reports
            // onDismiss. The fields can still be read after dismissal.
            dismiss();
            // The listener must not be null: here and in onCancel it is called without a check.
            listener.onSubmit(((EditText) findViewById(R.id.step_up_email)).getText().toString(),
                    ((EditText) findViewById(R.id.step_up_password)).getText().toString());
        } else {
            // cancel() closes the dialog and fires onCancel, so the cancel button takes the same
            // path as back or an outside touch.
            cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onDismiss();
    }
}
