/*
 * Dialog listener that ignores every result; the fragment passed in is not kept.
 */
package app.home;

import app.dialog.ConfirmDialogListener;

public class NoOpDialogCallback implements ConfirmDialogListener {

    public NoOpDialogCallback(HomeFragment parent) {
    }

    @Override
    public void onDialogResult(int result, String actionTag) {

    }
}
