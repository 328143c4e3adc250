/*
 * Hosts the tap screen: a pager of tap pages from TopUpPagerAdapter with up to three indicator
 * buttons, plus back and help controls. The selected page drives both the highlighted indicator
 * and the LocalSettings flag that says whether to listen for NFC; only page 0 turns listening on.
 * While resumed, the window is kept awake, and a timer returns to the home screen after the
 * configured number of seconds. onPause stops both the timer and NFC listening, and onResume
 * starts them again. When the view is destroyed, the page fragments are removed so that the next
 * tap screen builds fresh ones.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import app.adapter.TopUpPagerAdapter;
import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;
import app.travel.util.nfc.NfcHelper;

import com.evdetor.sb.farego.activities.HelpActivity;
import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.evdetor.sb.farego.widgets.CustomViewPager;
import com.sb.evdetor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TapPagerFragment extends HomeChildFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * A new task and a new timer replace these fields on each resume. Disabling cancels them but
     * leaves the references in place.
     */
    public TimerTask screenTimeoutTask = null;
    public Timer screenOffTimer = null;

    public CustomViewPager pager;
    public List<Button> indicators;
    public TopUpPagerAdapter pagerAdapter;
    /**
     * Because the flag lives on the fragment instance, the traveller prompt appears at most once
     * per instance, even if the view is rebuilt.
     */
    public boolean promptShown = false;

    /**
     * All three conditions must hold: the config switch, an NFC adapter and the
     * host-card-emulation system feature. The same test decides whether the extra NFC tab and
     * third indicator exist.
     */
    public final boolean isNfcTapAvailable() {
        return AppConfig.instance.showNfcTap &&
                NfcHelper.getInstance().isNfcAvailable(getActivity()) &&
                getActivity().getPackageManager().hasSystemFeature("android.hardware.nfc.hce");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    public final void setScreenOnTimeout(boolean enabled) {
        // When the wake-lock config is off, the whole method does nothing, so neither the
        // keep-awake flag nor the timeout ever applies.
        if (AppConfig.instance.wakeLockTapViewEnabled) {
            if(getActivity() != null) {
                if (enabled) {
                    this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // This runnable runs on the UI thread. It drops the keep-awake flag and then
                    // returns to the home fragment, which ends the tap session after the timeout.
                    class TapTimeoutRunnable implements Runnable {
                        @Override
                        public void run() {
                            TapPagerFragment.this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            getHomeActivity().showHomeFragment();
                        }
                    }

                    this.screenTimeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own background thread, so the window
                            // and navigation work is posted to the UI thread. It is skipped if the
                            // fragment has been detached.
                            if(getActivity() != null)
                                getActivity().runOnUiThread(new TapTimeoutRunnable());
                        }
                    };

                    screenOffTimer = new Timer();
                    // The delay is given in milliseconds; for example, 30 configured seconds gives
                    // 30000 ms.
                    screenOffTimer.schedule(screenTimeoutTask, AppConfig.instance.wakeLockStayAwakeSecs * 1000);
                } else {
                    this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Cancelling the Timer as well as the task ends the timer's background thread.
                    // Both cancels are harmless to repeat, as happens when onPause is followed by
                    // onDestroy.
                    if (this.screenTimeoutTask != null) {
                        this.screenTimeoutTask.cancel();
                    }
                    if (this.screenOffTimer != null) {
                        this.screenOffTimer.cancel();
                    }
                }
            }
        }
    }

    /**
     * All indicators are cleared before one is set, so exactly one is selected; i must be below
     * the list size of 3. The NFC-listening flag changes only when NFC tap is both available and
     * enabled: page 0 sets it true and any other page sets it false.
     */
    public final void selectIndicator(int i) {
        for (int j = 0; j < this.indicators.size(); j++) {
            this.indicators.get(j).setSelected(false);
        }
        this.indicators.get(i).setSelected(true);

        if(isNfcTapAvailable() && NfcHelper.getInstance().isNfcEnabled(getActivity())) {
            boolean shouldListenForNfc = (i == 0);
            LocalSettings.getInstance().setShouldListenToNfc(getActivity(), shouldListenForNfc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tap, container, false);

        pager = (CustomViewPager) rootView.findViewById(R.id.tap_pager);

        this.indicators = new ArrayList<>();
        this.indicators.add((Button) rootView.findViewById(R.id.tap_indicator_1));
        this.indicators.add((Button) rootView.findViewById(R.id.tap_indicator_2));
        this.indicators.add((Button) rootView.findViewById(R.id.tap_indicator_3));

        // Hiding the third indicator matches the adapter's hasExtraTab being false, so two pages
        // show two indicators.
        if(!isNfcTapAvailable()) {
            indicators.get(2).setVisibility(View.GONE);
        }

        // Page 0 is the pager's starting item, so the indicator and NFC flag are set for it before
        // the adapter is attached.
        selectIndicator(0);

        pagerAdapter = new TopUpPagerAdapter(getHomeActivity().getSupportFragmentManager());
        pagerAdapter.hasExtraTab = isNfcTapAvailable();
        // The adapter keeps a back-reference to this fragment.
        pagerAdapter.tapPager = this;
        pager.setAdapter(this.pagerAdapter);

        pager.addOnPageChangeListener(this);

        if(isNfcTapAvailable()) {
            // If NFC is not enabled, switch to the second page.
            if (!NfcHelper.getInstance().isNfcEnabled(getActivity())) {
                // The page-change listener is added first, so this jump to page 1 also goes
                // through onPageSelected and moves the indicator. It also turns NFC listening off,
                // since page 0 is the NFC page.
                pager.setCurrentItem(1);
            }
        }

        View subToolbarView = rootView.findViewById(R.id.back_button);
        subToolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActivity().onBackPressed();
            }
        });

        View helpButton = rootView.findViewById(R.id.tap_need_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), HelpActivity.class);
                // The help screen receives the page to load as this extra.
                i.putExtra("ARG_RESOURCE_HELP_FILE", "help_03.html");
                getActivity().startActivity(i);
            }
        });

        /**
         * Prompt the traveller(s) added screen only if:
         *   - they haven't been prompted
         *   - they have added additional travellers
         */
        if(getActivity() != null) {
            TravellerTypeViewModel travellerTypeViewModel = LocalSettings.getInstance().getTravellerTypeViewModel(getActivity());
            if (travellerTypeViewModel.hasAdditionalTravellers() && !promptShown) {
                // The flag is set before the traveller manager opens, so rebuilding this view
                // while the prompt is up does not open it a second time.
                promptShown = true;
                ((HomeActivity) getActivity()).showManageTravellers(true);
            }
        }

        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Post the ripple view's pending runnable while the pager scrolls.
        if(pagerAdapter.getBarcodeFragment() != null) {
            // onPageScrolled fires repeatedly during a drag, so the hide runnable is posted once
            // per callback while the ripple animation runs.
            TapBarcodeFragment tapBarcodeFragment = pagerAdapter.getBarcodeFragment();

            if (tapBarcodeFragment.getView() != null) {
                if (tapBarcodeFragment.rippleBackground != null) {
                    if (tapBarcodeFragment.rippleBackground.animationRunning) {
                        tapBarcodeFragment.rippleBackground.postDelayed(tapBarcodeFragment.rippleBackground.hideRunnable, tapBarcodeFragment.rippleBackground.hideDelay);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This keeps the indicator and NFC listening in step with swipes as well as programmatic
        // page changes.
        selectIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // The pages sit in the activity's support fragment manager, which would keep them in this
        // old pager: they go with it, so the next tap screen builds its own.
        FragmentTransaction transaction = getHomeActivity().getSupportFragmentManager().beginTransaction();
        // Pages the adapter never created are null and are skipped.
        for (Fragment page : new Fragment[] {pagerAdapter.nfcFragment, pagerAdapter.barcodeFragment, pagerAdapter.visualFragment}) {
            if (page != null) {
                transaction.remove(page);
            }
        }
        // commitNow runs the removal immediately, so the pages are gone before the view is torn
        // down. Allowing state loss lets it run even after the activity has saved its state.
        transaction.commitNowAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This covers destruction without a preceding pause, so no timer outlives the fragment.
        this.setScreenOnTimeout(false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.setScreenOnTimeout(false);
        // NFC listening is always turned off while the tap screen is not in the foreground,
        // whatever page is shown. onResume turns it back on.
        LocalSettings.getInstance().setShouldListenToNfc(getActivity(), false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getHomeActivity().setAppBarCaption(getString(R.string.home_tap_caption), false);
        // Every resume starts a fresh timeout, so returning to the screen resets the countdown.
        this.setScreenOnTimeout(true);
        if(isNfcTapAvailable()) {
            // Unlike selectIndicator, this does not check whether NFC is enabled; it only requires
            // NFC tap to be available.
            boolean shouldListenForNfc = (pager.getCurrentItem() == 0);
            LocalSettings.getInstance().setShouldListenToNfc(getActivity(), shouldListenForNfc);
        }
    }

    /** Takes this page off the screen (HomeActivity, when leaving the tap screen). */
    public void remove() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
