/*
 * Subclass of PopupDialog that adds no behaviour; it passes all four arguments straight to the
 * parent.
 */
package app.dialog;

import android.content.Context;

import app.onboarding.ActionListener;

/** The step-up prompt as the home screen names it. */
public class StepUpDialog extends PopupDialog {

    public StepUpDialog(Context context, String message, String tag, ActionListener listener) {
        super(context, message, tag, listener);
    }
}
