/*
 * Closes the top-up flow after the checkout confirmation dialog. Whichever button was pressed, it
 * resets the last balance update to 0 and finishes the fragment's activity.
 */
package app.payment;

import app.dialog.ConfirmDialogListener;
import app.travel.util.LocalSettings;

public class ConfirmPaymentDialogListener implements ConfirmDialogListener
{
    public final ConfirmPaymentFragment fragment;

    public ConfirmPaymentDialogListener(ConfirmPaymentFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDialogResult(int which, String token)
    {
        LocalSettings.getInstance().setLastBalanceUpdate(this.fragment.getActivity(), 0);
        this.fragment.getActivity().finish();
    }
}
