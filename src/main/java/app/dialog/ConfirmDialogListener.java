/*
 * Callback through which ConfirmDialog reports the button that closed it.
 */
package app.dialog;

/**
 * Told which button closed a ConfirmDialog (the button's view id) and the tag the dialog was
 * created with.
 */
public interface ConfirmDialogListener {

    void onDialogResult(int resultCode, String tag);
}
