/*
 * Shows a message with either one OK button or yes and no buttons, chosen by yesNo. The
 * constructor stores its four values and registers the dialog with DialogUtils. onCreate builds
 * the window from those values, and every button leads to onClick, which closes the dialog and
 * then passes the clicked view's id and the tag to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.travel.util.DialogUtils;

import com.sb.evdetor.R;

/**
 * A message with yes and no buttons (yesNo) or a single OK button. Any button closes the dialog
 * and reports its view id and the tag to the listener, if there is one.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public final String message;
    public final String tag;
    /**
     * Decides which buttons onCreate shows. The value is fixed for the dialog's life, so one
     * dialog never switches between modes.
     */
    public final boolean yesNo;
    public final ConfirmDialogListener listener;

    public ConfirmDialog(Context context, String message, String tag, boolean yesNo, ConfirmDialogListener listener) {
        super(context);
        this.message = message;
        this.tag = tag;
        this.yesNo = yesNo;
        this.listener = listener;
        // Registration records the owning activity when the context is an Activity, which lets
        // DialogUtils.dismissAll close this dialog along with its activity.
        DialogUtils.register(this, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.dialog_message_text)).setText(message);
        ((LinearLayout) findViewById(R.id.dialog_message_button_layout)).setWeightSum(yesNo ? 2 : 1);
        // OK and the yes/no pair are never visible together. The divider is shown only in yes/no
        // mode, where there are two buttons to separate.
        findViewById(R.id.dialog_message_popup_button_ok).setVisibility(yesNo ? View.GONE : View.VISIBLE);
        findViewById(R.id.dialog_message_popup_button_yes).setVisibility(yesNo ? View.VISIBLE : View.GONE);
        findViewById(R.id.dialog_message_popup_button_no).setVisibility(yesNo ? View.VISIBLE : View.GONE);
        findViewById(R.id.dialog_message_divider).setVisibility(yesNo ? View.VISIBLE : View.GONE);
        // All three buttons get the listener. Buttons set to GONE cannot be clicked, so only the
        // visible ones ever report.
        findViewById(R.id.dialog_message_popup_button_ok).setOnClickListener(this);
        findViewById(R.id.dialog_message_popup_button_yes).setOnClickListener(this);
        findViewById(R.id.dialog_message_popup_button_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so it closes even if the listener
        // throws or opens another dialog. The result code is the view id, for example
        // R.id.dialog_message_popup_button_no.
        dismiss();
        // A null listener is allowed; in that case the click only closes the dialog.
        if (listener != null) {
            listener.onDialogResult(v.getId(), tag);
        }
    }
}
