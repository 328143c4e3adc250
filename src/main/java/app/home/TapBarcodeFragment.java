/*
 * Tap page that shows a barcode, a verification code of up to three characters, a running clock
 * and the saved traveller entitlement. onCreateView builds the barcode once and registers for
 * preference changes; while the page is visible and resumed, a ClockUpdateThread and a
 * BarcodeExpiryThread run as a pair, started by startUpdates and interrupted by stopUpdates. The
 * expiry thread calls back into refreshBarcode or hideBarcode, and refreshBarcode stores the
 * barcode time in LocalSettings that the expiry thread reads. A change to the saved travellers
 * regenerates the barcode through updateCompanionText, and holding the barcode starts a ripple and
 * locks paging.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.network.NetworkUtils;
import app.dialog.ConfirmDialog;
import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;
import app.travel.util.helper.ImageLoadListener;
import app.travel.util.helper.ImageLoader;
import app.travel.util.nfc.NfcHelper;
import barcode.generator.BarcodeGenerator;
import barcode.type.BarcodeType;
import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.viewModels.BarCodeViewModel;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.sb.evdetor.R;
import com.ximedes.library.RippleTouchView;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for the edit button and as the preference listener registered in
 * onCreateView.
 */
public class TapBarcodeFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // -----------------------------------------------------------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------------------------------------------------------

    public ImageView barcodeImage;
    /**
     * Written every 300 ms by ClockUpdateThread's UI runnable, together with dateText.
     */
    public TextView timeText;
    public TextView dateText;
    /**
     * refreshBarcode fills this with the short verification code and hideBarcode clears it.
     */
    public TextView verificationText;

    public RippleTouchView rippleBackground;

    /**
     * Must be set before the barcode is touched, because the touch handling toggles paging through
     * pager.pager.
     */
    public TapPagerFragment pager;

    /**
     * The pair started by startUpdates, kept here for stopUpdates to interrupt.
     */
    public Thread clockThread = null;
    public Thread expiryThread = null;

    /**
     * Baseline that updateCompanionText compares against; it has to be loaded before that method
     * first runs, which onCreateView does.
     */
    public TravellerTypeViewModel companionModel;

    /**
     * Remembered so onResume() restarts updates only if the page was last reported visible.
     */
    public boolean userVisible = false;

    // ---------------------------------------------------------------------------------------------------------------------
    // DISPLAY
    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tap_barcode, container, false);

        // Loaded before updateCompanionText below, which calls isModified on it.
        companionModel = LocalSettings.getInstance().getTravellerTypeViewModel(getActivity());

        // ----------------------------------------------------------------------------------------------------------

        if (AppConfig.instance.travelerTypesCanEdit) {
            // With editing allowed the edit button opens Manage Travellers; otherwise it is
            // removed from the layout.
            view.findViewById(R.id.tap_edit_companion).setOnClickListener(this);
        } else {
            view.findViewById(R.id.tap_edit_companion).setVisibility(View.GONE);
        }

        // ----------------------------------------------------------------------------------------------------------

        barcodeImage = (ImageView) view.findViewById(R.id.barcode_image_bar_code);
        timeText = (TextView) view.findViewById(R.id.barcode_time_text);
        dateText = (TextView) view.findViewById(R.id.barcode_date_text);
        verificationText = (TextView) view.findViewById(R.id.barcode_verfication_code_text);

        // ----------------------------------------------------------------------------------------------------------

        rippleBackground = (RippleTouchView) view.findViewById(R.id.tap_barcode_ripple_background);

        // Runs only after a press has lasted 300 ms; it locks the pager so the hold is not taken
        // as a swipe.
        final Runnable rippleRunnable = new Runnable() {
            @Override
            public void run() {
                pager.pager.setPagingEnabled(false);

                // Show the ripples and start the animation
                RippleTouchView ripple = rippleBackground;
                // A press that starts while a hide is still scheduled cancels that hide, so the
                // ripple stays up.
                Runnable hideRunnable = ripple.hideRunnable;
                if (hideRunnable != null) {
                    ripple.removeCallbacks(hideRunnable);
                }
                // animationRunning keeps a second long press from restarting the animator set
                // while it is already running.
                if (!ripple.animationRunning) {
                    for (RippleTouchView.RippleView rippleView : ripple.rippleViews) {
                        rippleView.setVisibility(View.VISIBLE);
                        rippleView.bringToFront();
                    }
                    ripple.animatorSet.start();
                    ripple.animationRunning = true;
                }
                ripple.invalidate();
            }
        };

        barcodeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Every event is forwarded first, so the ripple view sees the whole gesture
                // regardless of the cases below.
                rippleBackground.onTouchEvent(motionEvent);

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Delayed by 300 ms: a release sooner removes it, so a short tap shows no
                        // ripple and never locks paging.
                        barcodeImage.postDelayed(rippleRunnable, 300);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP: {

                        // Cancels a ripple that has not started yet and unlocks paging even if it
                        // was never locked.
                        barcodeImage.removeCallbacks(rippleRunnable);
                        pager.pager.setPagingEnabled(true);

                        // Hide the ripples after the delay
                        RippleTouchView ripple = rippleBackground;
                        if (ripple.animationRunning) {
                            // Hiding waits for the ripple view's hideDelay, and only if the
                            // animation actually started.
                            ripple.postDelayed(ripple.hideRunnable, ripple.hideDelay);
                        }
                        break;
                    }
                }
                // Returning true claims the gesture, so later move, up and cancel events keep
                // arriving here.
                return true;
            }
        });

        // ---------------------------------------------------------------------------------------------------------------------
        // Kick off
        // ---------------------------------------------------------------------------------------------------------------------

        refreshBarcode();
        // Runs after refreshBarcode; it regenerates the barcode again only if the saved travellers
        // differ from companionModel.
        updateCompanionText(view);

        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.barcode_view_flipper);
        // The flipper moves to its next child every 650 ms for as long as the view exists.
        viewFlipper.setFlipInterval(650);
        viewFlipper.startFlipping();

        // Any preference change but the barcode time re-runs setUserVisibleHint with the current hint.
        LocalSettings.getInstance().getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        if (getActivity() != null) {
            HomeActivity activity = (HomeActivity) getActivity();
            // The NFC question is asked at most once: NfcPromptCallback stores this flag for any
            // answer.
            if (!activity.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE)
                    .getBoolean("PREF_HAS_ASKED_USER_WANTS_USE_NFC", false)) {
                boolean shouldPrompt = false;
                if (AppConfig.instance.showNfcTap) {
                    Context context = getActivity();
                    // Asks only when NFC tap is enabled in AppConfig, the device has host card
                    // emulation and NFC is present but switched off.
                    if (context.getPackageManager().hasSystemFeature("android.hardware.nfc.hce")
                            && NfcHelper.getInstance().isNfcAvailable(getActivity())
                            && !NfcHelper.getInstance().isNfcEnabled(getActivity())) {
                        shouldPrompt = true;
                    }
                }

                if (shouldPrompt) {
                    Dialog d = new ConfirmDialog(
                            getActivity(),
                            getString(R.string.home_question_active_nfc),
                            "askToEnabledNfc",
                            true,
                            new NfcPromptCallback(this, activity)
                    );

                    // show throws BadTokenException when the activity's window can no longer host
                    // a dialog; the prompt is then skipped.
                    try {
                        d.show();
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            }
        }

        return view;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // PAGER ACTIONS
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Starts the clock and expiry updates while visible and stops them otherwise
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // userVisible is kept so onResume can restart the pair; true starts it and false
        // interrupts it.
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tap_edit_companion) {
            ((HomeActivity) getActivity()).showManageTravellers(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // The page's own write of the barcode time restarts nothing, so hiding keeps the threads stopped.
        if (getActivity() != null && !"LAST_BAR_CODE_UPDATE".equals(s)) {
            // setUserVisibleHint starts the update threads when the hint is true and stops them otherwise.
            setUserVisibleHint(getUserVisibleHint());
            // Saved travellers show here and go into a new barcode.
            updateCompanionText(getView());
        }
    }

    @Override
    public void onDestroy() {
        // Update threads are stopped before super.onDestroy().
        stopUpdates();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Threads stop whenever the page pauses, and onResume restarts them only when the page was
        // last reported visible.
        stopUpdates();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // userVisible is false until the first hint arrives, so a page never reported visible
        // starts nothing.
        if (this.userVisible) {
            startUpdates();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // UPDATES
    // ---------------------------------------------------------------------------------------------------------------------

    public final void startUpdates() {
        // The running pair stops first, so one pair runs at a time and stopUpdates ends it.
        stopUpdates();
        // Each thread is started before its field is set; the fields always hold the latest pair
        // for stopUpdates.
        Thread clockThread = new ClockUpdateThread(this);
        clockThread.start();
        this.clockThread = clockThread;

        Thread expiryThread = new BarcodeExpiryThread(this);
        expiryThread.start();
        this.expiryThread = expiryThread;
    }

    public final void stopUpdates() {
        // Only interrupts: the fields keep their threads, which end at their next loop check or
        // sleep, and interrupting a thread that has already ended has no effect.
        if (expiryThread != null) {
            expiryThread.interrupt();
        }

        if (clockThread != null) {
            clockThread.interrupt();
        }
    }

    /**
     * Static entry points that BarcodeExpiryThread calls from the UI thread.
     */
    public static void refreshBarcodeOf(TapBarcodeFragment f) {
        f.refreshBarcode();
    }

    public static void hideBarcodeOf(TapBarcodeFragment f) {
        f.hideBarcode();
    }

    public final void refreshBarcode() {
        // get the barcode values

        BarCodeViewModel barCodeViewModel = new BarCodeViewModel(getActivity());
        // Seed, device id and travellers are read fresh on each call, so a barcode built after a
        // traveller change reflects it.
        GetSeedResponse seedResponse = LocalSettings.getInstance().getSeedResponse(getContext());
        barCodeViewModel.deviceId = DeviceIdManager.getInstance().getDeviceId(getActivity()).encodedId;
        barCodeViewModel.encryptedSeedResponse = seedResponse;
        barCodeViewModel.companionViewModel = new TravellerTypeViewModel(getActivity());

        try {
            // Any exception while building, encoding or loading the barcode falls through to the
            // catch, which hides the barcode.
            BarcodeGenerator generator = NetworkUtils.createBarcodeGenerator(getActivity(), BarcodeType.Barcode);
            String payload = generator.getPayload();
            String encoded = generator.encode(payload);
            String verificationCode = DateTimeUtils.reverse(encoded);

            // Only the first three characters of DateTimeUtils.reverse(encoded) are shown; a
            // result of one or two characters is shown whole.
            if (verificationCode.length() >= 3) {
                verificationCode = verificationCode.substring(0, 3);
            }

            // The bitmap arrives through the listener and is applied later by
            // BarcodeBitmapUpdater, which also makes the image visible again.
            ImageLoader.load(generator, barcodeImage,
                    new ImageLoadListener() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                // The bitmap is applied on the UI thread and dropped when getActivity() is
                                // null.
                                activity.runOnUiThread(new BarcodeBitmapUpdater(TapBarcodeFragment.this, bitmap));
                            }
                        }
                    }
            );

            this.verificationText.setText(verificationCode);
            this.verificationText.postInvalidate();

            // -------------------------------------------------------------------
            // Update barcode update time
            // -------------------------------------------------------------------

            LocalSettings.getInstance().loadPreferences(getActivity());
            // Seconds and milliseconds are zeroed, so the stored time is the start of the minute:
            // a refresh at 10:05:40 is stored as 10:05:00, and with a five-minute lifetime the
            // expiry thread refreshes at 10:10:00, 4 min 20 s later.
            Calendar gmtCalendar = DateTimeUtils.getUtcCalendar();
            gmtCalendar.set(Calendar.SECOND, 0);
            gmtCalendar.set(Calendar.MILLISECOND, 0);
            Date updateTime = gmtCalendar.getTime();
            LocalSettings.getInstance().lastBarCodeUpdate = updateTime;
            // This save is what BarcodeExpiryThread reloads on each tick to measure the barcode's
            // age.
            LocalSettings.getInstance().savePreferences(getActivity());

        } catch (Exception e) {
            // A failure to build the barcode hides it and stops the update threads instead of
            // leaving an older image up.
            hideBarcode();
        }
    }

    public final void hideBarcode() {
        // stop updates
        stopUpdates();
        // GONE stays in effect until a later refreshBarcode delivers a bitmap through
        // BarcodeBitmapUpdater.
        barcodeImage.setVisibility(View.GONE);
        verificationText.setText("");
        barcodeImage.postInvalidate();
        verificationText.postInvalidate();

        // The stored time goes back to 0, so any age measured from it is far past the lifetime;
        // the threads were stopped above, so no refresh follows from that.
        LocalSettings.getInstance().setLastBarCodeUpdate(0L);
        LocalSettings.getInstance().savePreferences(getActivity());
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // UPDATE COMPANION TEXT
    // ---------------------------------------------------------------------------------------------------------------------

    /**
     * Update Companion entitlement text
     */
    public final void updateCompanionText(View parentView) {
        // Nothing happens while getActivity() is null.
        if (getActivity() != null) {
            // parentView is the fragment's root view, which holds the companion text.
            TextView tapCompanionText = (TextView) parentView.findViewById(R.id.tap_companion_text);
            TravellerTypeViewModel traveller = LocalSettings.getInstance().getTravellerTypeViewModel(getActivity());

            // The entitlement prefix "TRAVEL ENTITLEMENT – " is cut from the traveller's text
            // before it is shown.
            tapCompanionText.setText(traveller.toString(getActivity())
                    .replace("TRAVEL ENTITLEMENT \u2013 ", ""));

            // A change from the previous model makes a new barcode; an unchanged model leaves the
            // current one.
            if (companionModel.isModified(traveller)) {
                companionModel = traveller;
                refreshBarcode();
            }

            // Taken as the new baseline in both branches, so the next preference change compares
            // against what was just loaded.
            companionModel = traveller;
        }
    }

}
