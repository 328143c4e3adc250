/*
 * Background loop that wakes every 300 ms and, while the fragment has an activity, posts a
 * runnable to the UI thread that writes the current time and date into the fragment's timeText and
 * dateText. The loop ends when the thread is interrupted, either at the loop check or as an
 * InterruptedException thrown from sleep.
 */
package app.home;

import app.travel.util.DateTimeUtils;

import java.util.Date;

/**
 * Ticker updates the absolute time and date on the tap screen
 */
public class ClockUpdateThread extends Thread {

    // ---------------------------------------------------------------------------------------------------------------------
    // MEMBERS
    // ---------------------------------------------------------------------------------------------------------------------

    public final TapBarcodeFragment fragment;

    public ClockUpdateThread(TapBarcodeFragment parent) {
        super();
        fragment = parent;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {

                sleep(300L);

                // With no activity there is nothing to post to, so that tick is skipped and the
                // loop keeps running.
                if (fragment.getActivity() != null) {

                    fragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // getActivity() is checked again because this runnable runs later than it was
                            // posted.
                            if (fragment.getActivity() != null) {
                                // Both texts are built from this one Date, so the time and date
                                // shown come from the same instant.
                                Date now = new Date();
                                fragment.timeText.setText(DateTimeUtils.formatDate(fragment.getActivity(), now, 0));
                                fragment.dateText.setText(DateTimeUtils.formatDate(fragment.getActivity(), now, 2));
                            }
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
        }
    }

}
