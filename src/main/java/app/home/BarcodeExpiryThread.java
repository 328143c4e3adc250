/*
 * Background loop that once a second moves onto the UI thread of the fragment's activity and
 * checks how many whole minutes have passed since the barcode time LocalSettings holds. When that
 * age reaches AppConfig's maxBarcodeLifeTimeMinutes, a seed that has not expired gets a new
 * barcode through TapBarcodeFragment.refreshBarcodeOf, and an expired seed gets the barcode
 * hidden. TapBarcodeFragment starts and interrupts this thread together with its clock thread.
 */
package app.home;

import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;
import com.evdetor.sb.farego.models.response.GetSeedResponse;

import java.util.Date;

/**
 * Refreshes the barcode once it gets too old, or hides it when the seed has expired
 */
public class BarcodeExpiryThread extends Thread {

    public final TapBarcodeFragment fragment;

    public BarcodeExpiryThread(TapBarcodeFragment parent) {
        super();
        fragment = parent;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {

                // An interrupt during the sleep throws InterruptedException, and the outer catch
                // ends run() quietly.
                sleep(1000L);

                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalSettings.getInstance().loadPreferences(fragment.getActivity());
                            // Milliseconds become whole seconds before the cast, then whole
                            // minutes by integer division: a gap of 179000 ms gives 179 s and an
                            // age of 2.
                            int barcodeAge = (int) ((new Date().getTime() - LocalSettings.getInstance().lastBarCodeUpdate.getTime()) / 1000L) / 60;

                            if (barcodeAge >= AppConfig.instance.maxBarcodeLifeTimeMinutes) {
                                GetSeedResponse seedResponse = LocalSettings.getInstance().getSeedResponse(fragment.getActivity());
                                boolean isStillValid = !seedResponse.isExpired();

                                // refreshBarcodeOf writes a new barcode time, so the age falls
                                // back near zero; hideBarcodeOf interrupts this thread through
                                // stopUpdates.
                                if (isStillValid) {
                                    TapBarcodeFragment.refreshBarcodeOf(fragment);
                                } else {
                                    TapBarcodeFragment.hideBarcodeOf(fragment);
                                }
                            }
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
        }
    }

}
