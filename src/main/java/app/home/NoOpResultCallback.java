/*
 * Dialog listener that does nothing with any result; the constructor argument is discarded.
 */
package app.home;

import app.dialog.ConfirmDialogListener;

public class NoOpResultCallback implements ConfirmDialogListener {

    public NoOpResultCallback(HomeFragment parent) {
    }

    @Override
    public void onDialogResult(int result, String actionTag) {

    }
}
