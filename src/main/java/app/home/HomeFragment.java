/*
 * Drives the home screen. It shows the cached and fetched account balance and travel status, keeps
 * a travel seed current, and raises one-shot dialogs about seed expiry, device time and the active
 * device. A self-rescheduling loop on refreshHandler runs refreshIfStale, which either asks the
 * server for the travel status or checks the stored seed, and each of those paths can end in
 * scheduleRefresh, which posts the next check. Server replies come back through onSuccess and
 * onError, which store results in LocalSettings, repaint the views and carry the loop on.
 * pauseRefreshing and the paused flag stop the loop and resumeRefreshing restarts it; the step-up
 * login and the set-active-device prompt pause it while they wait for the user.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.GetSeedRequest;
import com.evdetor.sb.farego.models.request.SetActiveMediumRequest;
import com.evdetor.sb.farego.models.request.TravelStatusRequest;
import com.evdetor.sb.farego.models.response.AuthenticateResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.SetActiveMediumResponse;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.network.NetworkUtils;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogListener;
import app.dialog.StepUpDialog;
import app.network.ApiCallback;
import app.onboarding.ActionListener;
import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;
import app.travel.util.SeedStatus;

/**
 * Acts as its own ApiCallback, so each request sent through getRemoteService from here returns to
 * onSuccess or onError, which dispatch on the response type.
 */
public class HomeFragment extends HomeChildFragment implements View.OnClickListener, ApiCallback {

    // State
    public boolean accountStatusPending = false;
    /**
     * True while a set-active-medium request runs; setLoading keeps it in step with the CTA
     * spinner, and checkActiveDevice returns early while it is set so the prompt cannot be raised
     * a second time.
     */
    public boolean loading = false;
    /**
     * Once set, scheduleRefresh returns without posting, so the loop stays stopped until onResume,
     * resumeRefreshing or a successful SetActiveMediumResponse clears it.
     */
    public boolean paused = false;
    public final Handler refreshHandler = new Handler();
    /**
     * Posted by scheduleRefresh; when it fires it hops onto the host activity's UI thread and runs
     * refreshIfStale, whose paths end by posting this runnable again, which closes the loop.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runRefreshCheck(HomeFragment.this);
                }
            });
        }
    };
    /**
     * Counts consecutive failed refreshes. scheduleRefresh(true) raises it, while
     * scheduleRefresh(false) and resumeRefreshing set it back to zero, and once it passes the
     * configured threshold the next check waits minutes instead of one second.
     */
    public int refreshCount = 0;
    /**
     * The response a step-up login was raised for; after a successful AuthenticateResponse, a
     * SetActiveMediumResponse here makes onSuccess retry requestSetActiveMedium.
     */
    public BaseResponse lastResponse = null;
    /**
     * Cleared when any reply arrives and after a seed error; onError shows the cannot-update toast
     * for a failed seed request only while it is set.
     */
    public boolean seedUpdatePending = false;

    // Views
    public TextView remainingTimeText;
    public ImageView needHelpImage;
    public TextView readyToTravelText;
    public AppCompatButton refreshBalanceButton;
    public Button balanceButton;
    public TextView concessionTypeText;
    public TextView amount1Text;
    public TextView amount2Text;
    public Button ctaButton;
    public ImageView ctaImage;
    public ProgressBar ctaProgress;

    public Resources resources;
    /**
     * Dialogs are kept in fields so dismissHomeDialogs can close whichever are still on screen
     * before another flow starts.
     */
    public ConfirmDialog setActiveDeviceDialog = null;
    public ConfirmDialog upDateTimeDialog = null;
    public ConfirmDialog remainingTimeDialog = null;
    public ConfirmDialog goOnlineDialog = null;
    /**
     * Binds the views and wires the listeners. The ready label starts INVISIBLE, so it keeps its
     * space until updateBalanceViews shows it or removes it with GONE.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here for getStringRes, which therefore must not run before the view exists.
        resources = getResources();
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Get views
        remainingTimeText = (TextView) view.findViewById(R.id.home_remaining_time_text);
        needHelpImage = (ImageView) view.findViewById(R.id.home_remaining_time_image_need_help);
        readyToTravelText = (TextView) view.findViewById(R.id.home_ready_to_travel_text);
        readyToTravelText.setVisibility(View.INVISIBLE);
        refreshBalanceButton = (AppCompatButton) view.findViewById(R.id.home_refresh_balance_button);
        balanceButton = (Button) view.findViewById(R.id.home_button_balance);
        concessionTypeText = (TextView) view.findViewById(R.id.home_concessionType_text);
        amount1Text = (TextView) view.findViewById(R.id.home_text_amount_1);
        amount2Text = (TextView) view.findViewById(R.id.home_text_amount_2);
        ctaButton = (Button) view.findViewById(R.id.home_cta_button);
        ctaImage = (ImageView) view.findViewById(R.id.home_cta_image);
        ctaProgress = (ProgressBar) view.findViewById(R.id.home_cta_progress);
        // Tints the spinner with the disabled foreground colour so it matches the greyed CTA that
        // setLoading shows while a request runs.
        ctaProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorButtonForegroundDisabled), PorterDuff.Mode.SRC_IN);

        // Set handlers
        refreshBalanceButton.setOnClickListener(new ContinueClickListener(this));
        view.findViewById(R.id.home_button_balance).setOnClickListener(new MyAccountClickListener(this));
        view.findViewById(R.id.home_plan_trip_button).setOnClickListener(new HomeOptionClickListener(this));

        final AppCompatImageView myAccountImage = (AppCompatImageView) view.findViewById(R.id.home_image_my_account);
        final Button myAccountButton = (Button) view.findViewById(R.id.home_my_account_button);
        myAccountButton.setOnTouchListener(new PressFeedbackTouchListener(this, myAccountImage));

        ctaButton.setOnClickListener(new CtaActionClickListener(this));
        // Only the remaining-time text uses this fragment as its click listener, which is why
        // onClick handles just that id.
        remainingTimeText.setOnClickListener(this);

        getHomeActivity().setAppBarCaption(getString(R.string.home_caption), true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unpauses the loop and paints the last saved account status at once, so the screen is filled
     * while the network answers, then starts a check.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Show the cached account status first
        TravelStatusResponse cachedStatus = LocalSettings.getInstance().getAccountStatus(getHostActivity());
        if (cachedStatus != null) {
            getTravelState().statusText = cachedStatus.travelStatus;
            updateBalanceViews(cachedStatus, true);
        }
        // With an unusable seed and a connection, the ready label is removed instead of showing an
        // old state until a fresh status decides it.
        if (getTravelState().isSeedUnusable() && NetworkUtils.isConnected(getHostActivity())) {
            readyToTravelText.setVisibility(View.GONE);
        }
        refreshIfStale();
    }

    @Override
    public void onDestroy() {
        // Stops the loop before the fragment goes away so a queued post cannot run refreshIfStale
        // afterwards.
        pauseRefreshing();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        pauseRefreshing();
        super.onPause();
    }

    /**
     * Closes the home dialogs and re-arms the three one-shot guards kept on HomeActivity, so the
     * expiry, remaining-time and device-time dialogs can appear again; used after a new seed is
     * stored and before the set-active prompt.
     */
    public final void resetDialogFlags() {
        dismissHomeDialogs();
        getHomeActivity().expiredSeedDialogShown = false;
        getHomeActivity().remainingTimeDialogShown = false;
        getHomeActivity().deviceTimeDialogShown = false;
    }

    /**
     * Restarts the loop from scratch: clears paused and the back-off counter, drops any queued
     * post so two checks cannot run side by side, then checks at once.
     */
    public final void resumeRefreshing() {
        paused = false;
        refreshCount = 0;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshIfStale();
    }

    public final void pauseRefreshing() {
        paused = true;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * A seed is requested only when the stored one needs refreshing, the travel status is ready
     * and NetworkUtils.isConnected returns true. Any other case reschedules with the retry count reset.
     */
    public final void requestSeedIfNeeded(GetSeedResponse seedResponse) {
        boolean expired = seedResponse.hasToBeRefreshed(LocalSettings.getInstance().getSeedExpiryLength(getHostActivity()));
        boolean allowed = getTravelState().isStatusReady();

        if (expired && allowed && NetworkUtils.isConnected(getHostActivity())) {

            // Before the request goes out, the balance views and the CTA are repainted from the
            // saved status.
            updateBalanceViews(
                    LocalSettings.getInstance().getAccountStatus(getHostActivity()),
                    false);
            getTravelState().updateStatus();
            if(getHostActivity() != null) {
                getHostActivity().runOnUiThread(new CtaButtonUpdater(this));
            }

            LocalSettings localSettings = LocalSettings.getInstance();
            localSettings.loadPreferences(getHostActivity());
            GetSeedRequest request = new GetSeedRequest();
            request.loginToken = LocalSettings.getInstance().getLoginToken(getHostActivity());
            request.deviceId = DeviceIdManager.getInstance().getDeviceId(getHostActivity()).encodedId;

            // The reply arrives in onSuccess as a GetSeedResponse, which stores it and calls this
            // method again, or in onError; no refresh is posted here, so the loop goes on from one
            // of those.
            getRemoteService().getSeed(this, request);
        }
        else {
            // Seed still valid, status not ready or offline: keep the current seed and check again
            // in one second with the back-off reset.
            scheduleRefresh(false);
        }
    }

    public static void runRefreshCheck(HomeFragment homeFragment) {
        homeFragment.refreshIfStale();
    }

    /**
     * The seed status lives on HomeActivity, so this fragment and the activity read and update the
     * same object.
     */
    public final SeedStatus getTravelState() {
        return getHomeActivity().travelStatus;
    }

    public final void refreshIfStale() {

        if(getHostActivity() == null) {
            return;
        }
        Date lastBalanceUpdate = LocalSettings.getInstance().getLastBalanceUpdate(getHostActivity());
        Date currentTime = new Date();
        // Whole minutes since the last balance update, truncated by the long divisions: a gap of
        // 125000 ms gives 125 s and then 2 minutes.
        int span = (int) Math.floor((currentTime.getTime() - lastBalanceUpdate.getTime()) / 1000L / 60L);

        // A balance at least maxBalanceLifeTimeMinutes old is fetched again; while it is fresher,
        // only the stored seed is checked and no status call is made.
        if (span >= AppConfig.instance.maxBalanceLifeTimeMinutes) {
            requestTravelStatus();
        } else {
            checkSeedAndRefresh();
        }
    }

    /**
     * When NetworkUtils.isConnected returns false, this falls back to the local seed check instead of the network.
     */
    public final void requestTravelStatus() {
        if(getHostActivity() == null) {
            return;
        }

        // Online, the reply lands in onSuccess as a TravelStatusResponse or in onError.
        if (NetworkUtils.isConnected(getHostActivity())) {

            String loginToken = LocalSettings.getInstance().getLoginToken(getHostActivity());
            String seedDeviceId = DeviceIdManager.getInstance().getDeviceId(getHostActivity()).encodedId;
            TravelStatusRequest request = new TravelStatusRequest(loginToken, seedDeviceId);

            getRemoteService().travelStatus(this, request);
        } else {
            checkSeedAndRefresh();
        }
    }

    public final void checkSeedAndRefresh() {
        if (getHostActivity() == null)
            return;
        LocalSettings localSettings = LocalSettings.getInstance();
        GetSeedResponse seedResponse = localSettings.getSeedResponse(getHostActivity());

        // When the travel status is not ready, any stored seed is dropped, since seeds are only
        // requested while the status is ready, and the loop just ticks again.
        if (!getTravelState().isStatusReady()) {
            if (seedResponse.isAvailable())
            {
                localSettings.clearSeedResponse(getHostActivity());
            }
            scheduleRefresh(false);

        } else {
            requestSeedIfNeeded(seedResponse);
        }
    }

    /***
     * Schedule a recheck and refresh
     * @param increment Increase the counting variable controlling the delay of automatic retries, or reset it to initial state
     */
    public final void scheduleRefresh(boolean increment) {
        // While paused, nothing is repainted and nothing is posted. The No branch of the
        // set-active prompt calls this while still paused, so it is the resumeRefreshing call
        // right after that restarts the loop.
        if (paused) {
            return;
        }
        LocalSettings localSettings = LocalSettings.getInstance();

            // Each tick repaints the balance from the saved status and updates the CTA on the UI
            // thread before any dialog logic runs.
            updateBalanceViews(
                    localSettings.getAccountStatus(getHostActivity()),
                    false);
            final SeedStatus travelState = getTravelState();
            travelState.updateStatus();
            if(getHostActivity() != null) {
                getHostActivity().runOnUiThread(new CtaButtonUpdater(this));
            }

            if (travelState.isStatusReady()) {
                GetSeedResponse seedResponse =
                        localSettings.getSeedResponse(getHostActivity());

                // remainingTimeDialogShown is a one-shot guard, so the remaining-time dialog shows
                // once. resetDialogFlags clears it after a new seed is stored.
                if(!getHomeActivity().remainingTimeDialogShown && seedResponse.hasToNotifyUserAboutRemainingTime(LocalSettings.getInstance().getSeedExpiryLength(getActivity()))){
                    getHomeActivity().remainingTimeDialogShown = true;
                    // The online and offline explanations differ; both are format strings that
                    // take the time left as hours and minutes.
                    String message = getString(R.string.home_remaining_tap_period_explanation);
                    if (NetworkUtils.isConnected(getActivity())) {
                        message = getString(R.string.home_remaining_tap_period_explanation_online);
                    }
                    message = String.format(message, seedResponse.getTimeBeforeExpirationString(GetSeedResponse.EXPIRATION_TIME_HOURS_AND_MINUTES));

                    remainingTimeDialog = new ConfirmDialog(getHostActivity(),
                            message,
                            "remainingTimeExplanation",
                            false,
                            null
                            );
                    // If the window cannot be added, BadTokenException is caught and the dialog
                    // simply does not appear; the guard was set above, so it is not tried again.
                    try {
                        remainingTimeDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }

                // expiredSeedDialogShown guards the expired-seed dialog alike. It also closes the
                // remaining-time dialog and requests a fresh travel status.
                if (!getHomeActivity().expiredSeedDialogShown && seedResponse.isExpired()){
                    getHomeActivity().expiredSeedDialogShown = true;
                    if(remainingTimeDialog != null && remainingTimeDialog.isShowing())
                        remainingTimeDialog.dismiss();
                    getHomeActivity().showHomeFragment();
                    // Offline, the user is told to go online; online, the message says the refresh
                    // failed.
                    String message = getString(R.string.home_go_online_to_refresh);
                    if(NetworkUtils.isConnected(getHostActivity())){
                        message = getString(R.string.home_unable_to_refresh);
                    }

                    goOnlineDialog = new ConfirmDialog(getHostActivity(),
                            message,
                            "goOnline",
                            false,
                            new NoOpResultCallback(this)
                            );
                    try {
                        goOnlineDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    // Asks for a fresh status at once. The guard is already set, so if this path
                    // reaches scheduleRefresh again the dialog block is not re-entered.
                    requestTravelStatus();
                }
                if(getHostActivity() != null) {
                    // Display remaining time
                    if (travelState.isStatusReady()
                            && seedResponse.hasToNotifyUserAboutRemainingTime(LocalSettings.getInstance().getSeedExpiryLength(getActivity()))) {
                        // The label is shown only while hasToNotifyUserAboutRemainingTime holds,
                        // the same window that triggers the remaining-time dialog; otherwise the
                        // label and the help image are hidden.
                        remainingTimeText.setVisibility(View.VISIBLE);
                        String remainingTimeLabel = getStringRes(R.string.home_remaining_tap_period) + " " + seedResponse.getTimeBeforeExpirationString(GetSeedResponse.EXPIRATION_TIME_HOURS_AND_MINUTES);
                        remainingTimeText.setText(remainingTimeLabel);
                    } else {
                        needHelpImage.setVisibility(View.GONE);
                        remainingTimeText.setVisibility(View.GONE);
                    }
                }
        }

        // A true increment comes only from onError's fallback branch, so consecutive errors grow
        // the count while each normal tick resets it.
        if (increment)
            refreshCount++;
        else
            refreshCount = 0;

        // Removing any queued check before posting leaves one pending check even after nested
        // calls, such as the one through requestTravelStatus above.
        refreshHandler.removeCallbacks(refreshRunnable);
        // Example: with delayAutoUpdatesErrorMinute at 3, the fourth consecutive error makes
        // refreshCount 4, which passes the threshold, and a delayAutoUpdatesErrorMinuteSecond of 5
        // gives 5 * 60 = 300 s, or 300000 ms, before the next check.
        if (refreshCount > AppConfig.instance.delayAutoUpdatesErrorMinute) {
            // Back off for the configured number of minutes
            int delayMin = AppConfig.instance.delayAutoUpdatesErrorMinuteSecond;
            int delaySecond = delayMin * 60;
            int delayMillis = delaySecond * 1000;
            refreshHandler.postDelayed(refreshRunnable, delayMillis);
        } else {
            // Try later
            refreshHandler.postDelayed(refreshRunnable, 1000);
        }
    }

    public final String getStringRes(int resId) {
        return resources.getString(resId);
    }

    /**
     * Paints balance, last-update time and concession type from a TravelStatusResponse, then
     * decides whether the ready label is shown. A null status, as before the first one is saved,
     * paints nothing.
     */
    public final void updateBalanceViews(TravelStatusResponse travelStatus, boolean isOfflineMode) {
        // Before the first status is saved there is nothing to show.
        if (getHostActivity() == null || travelStatus == null)
            return;
        SeedStatus travelState = getTravelState();
        travelState.updateStatus();
        if(getHostActivity() != null) {
            getHostActivity().runOnUiThread(new CtaButtonUpdater(this));
        }
        LocalSettings localSettings = LocalSettings.getInstance();
        Date lastBalanceUpdate = localSettings.getLastBalanceUpdate(getHostActivity());
        // A stored time of 0 would read as the epoch, so the current time is shown instead.
        if (lastBalanceUpdate.getTime() == 0) {
            lastBalanceUpdate = new Date();
        }
        String lastBalanceUpdateText = DateTimeUtils.formatDate(getHostActivity(), lastBalanceUpdate, 1);

        // The balance is split into its main-unit and cents parts, which go into two separate text
        // views.
        String currencyText = travelStatus.getBalanceValue(getHostActivity(), TravelStatusResponse.BALANCE_ELEMENT_CURRENCY);
        String centsText = travelStatus.getBalanceValue(getHostActivity(), TravelStatusResponse.BALANCE_ELEMENT_CENTS);
        amount1Text.setText(currencyText);
        amount2Text.setText(centsText);

        refreshBalanceButton.setText(lastBalanceUpdateText);

        // The concession type is shown only when the app config enables it; otherwise the text is
        // blanked so an earlier value does not linger.
        if (AppConfig.instance.showConcessionTypeOnHome)
            concessionTypeText.setText(travelStatus.concessionType);
        else
            concessionTypeText.setText("");

        balanceButton.setEnabled(true);

        // Updates
        SeedStatus seedStatus = getTravelState();
        // The label is removed when no status text is known or the status code is 4 or -1; in any
        // other state it is shown and styled by updateReadyLabel.
        boolean isDisabled = seedStatus.statusText == null || seedStatus.status == 4 || seedStatus.status == -1;
        if (isDisabled) {
            readyToTravelText.setVisibility(View.GONE);
        } else {
            readyToTravelText.setVisibility(View.VISIBLE);
            updateReadyLabel(getTravelState());
        }
    }

    /**
     * Chooses the ready or unable text and its matching background from isReady.
     */
    public final void updateReadyLabel(SeedStatus seedStatus) {
        if(getHostActivity() == null || seedStatus == null) {
            return;
        }

        if (seedStatus.isReady()){
            readyToTravelText.setText(R.string.home_ready_to_travel);
            readyToTravelText.setBackgroundResource(R.drawable.bg_home_ok_label);
        } else {
            readyToTravelText.setText(R.string.home_unable_to_travel);
            readyToTravelText.setBackgroundResource(R.drawable.bg_home_nok_label);
        }
    }

    /**
     * Disables the CTA and shows its spinner, tinting the button background, text and icon with
     * the disabled colours; turning it off clears the filters and sets the text back to white.
     */
    public final void setLoading(boolean value) {
        loading = value;
        ctaProgress.setVisibility(value ? View.VISIBLE : View.GONE);
        ctaButton.setEnabled(!value);

        Drawable buttonImage = ctaImage.getDrawable();

        if (value) {
            int backColor = ContextCompat.getColor(ctaButton.getContext(), R.color.colorButtonBackgroundDisabled);
            int color = ContextCompat.getColor(ctaButton.getContext(), R.color.colorButtonForegroundDisabled);
            ctaButton.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
            ctaButton.setTextColor(color);
            if (buttonImage != null)
                buttonImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            int color = ContextCompat.getColor(ctaButton.getContext(), android.R.color.white);
            ctaButton.getBackground().clearColorFilter();
            ctaButton.setTextColor(color);
            if (buttonImage != null)
                buttonImage.clearColorFilter();
        }
    }

    /**
     * Called from onSuccess when the server reports no active medium. It resets the tap screen and
     * drops the stored seed before deciding whether to ask.
     */
    public final void checkActiveDevice() {
        Activity activity = getHostActivity();
        if(activity == null) {
            return;
        }
        if(loading) {
            return;
        }

        getHomeActivity().resetTapFragment();
        LocalSettings.getInstance().clearSeedResponse(getHostActivity());

        // Read straight from the FAREGO_LOCAL_SETTINGS preferences; when true, the prompt is
        // skipped and the loop just continues.
        boolean skip = activity.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE)
                .getBoolean("PREF_HAS_ASKED_USER_WANTS_TO_SET_DEVICE_ACTIVE", false);
        if (skip) {
            scheduleRefresh(false);
        } else {
            // Cancel rest
            dismissDialogs();
            // The loop is paused and the other dialogs, including a step-up dialog, are closed, so
            // this prompt is the only thing waiting for the user.
            pauseRefreshing();
            HomeActivity homeActivity = getHomeActivity();
            Dialog stepUpDialog = homeActivity.stepUpDialog;
            if (stepUpDialog != null && stepUpDialog.isShowing()) {
                homeActivity.stepUpDialog.dismiss();
            }
            resetDialogFlags();

            setActiveDeviceDialog = new ConfirmDialog(getHostActivity(),
                    getString(R.string.set_active_medium_title),
                    "setActiveDevice",
                    true,
                    new ConfirmDialogListener() {
                        @Override
                        public void onDialogResult(int resultId, String tag) {
                            // Yes sends the set-active request and records false through
                            // setHasAskedDeviceActive. No records true, resets the tap screen and
                            // restarts refreshing.
                            if (resultId == R.id.dialog_message_popup_button_yes) {

                                requestSetActiveMedium();
                                LocalSettings.getInstance().setHasAskedDeviceActive(getHostActivity(), false);
                            } else {

                                LocalSettings.getInstance().setHasAskedDeviceActive(getHostActivity(), true);
                                getHomeActivity().resetTapFragment();
                                scheduleRefresh(false);
                                resumeRefreshing();
                            }
                        }
                    }
            );
            try {
                setActiveDeviceDialog.show();
            }catch (WindowManager.BadTokenException e){
            }
        }
    }


    /**
     * Sends the request to make this device the active medium. setLoading(false) runs when a
     * SetActiveMediumResponse succeeds and in onError's fallback branch.
     */
    public final void requestSetActiveMedium() {
        if (getHostActivity() == null) {
            return;
        }

        setLoading(true);
        SetActiveMediumRequest request = new SetActiveMediumRequest();
        LocalSettings localSettings = LocalSettings.getInstance();
        // Preferences are loaded first because pnSubscriberToken is read as a field, not through a
        // getter that takes the context.
        localSettings.loadPreferences(getHomeActivity());

        request.subscriberToken = LocalSettings.getInstance().pnSubscriberToken;
        request.loginToken = LocalSettings.getInstance().getLoginToken(getHostActivity());
        request.phoneId = DeviceIdManager.getInstance().getDeviceId(getHostActivity()).encodedId;

        getRemoteService().setActiveMedium(this, request);
    }

    /**
     * Shows the same explanation as the one-shot remaining-time dialog, on demand and without
     * touching its guard.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.home_remaining_time_text){
            GetSeedResponse response = LocalSettings.getInstance().getSeedResponse(getHostActivity());
            String message = getString(R.string.home_remaining_tap_period_explanation);
            if (NetworkUtils.isConnected(getActivity())) {
                message = getString(R.string.home_remaining_tap_period_explanation_online);
            }
            message = String.format(message, response.getTimeBeforeExpirationString(GetSeedResponse.EXPIRATION_TIME_HOURS_AND_MINUTES));

            ConfirmDialog dialog = new ConfirmDialog(getHostActivity(),
                    message,
                    "remainingTimeExplanation",
                    false,
                    null
            );
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * Restores the home caption in the app bar each time this page becomes visible again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getHomeActivity().setAppBarCaption(getString(R.string.home_caption), true);
        }
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response) {
        // Each reply clears the pending flags, removes the progress indicator and closes an open
        // step-up dialog before it is handled by type.
        seedUpdatePending = false;
        if(getHostActivity() == null) {
            return;
        }
        accountStatusPending = false;

        hideProgress();
        HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null) {
            Dialog stepUpDialog = homeActivity.stepUpDialog;
            if (stepUpDialog != null && stepUpDialog.isShowing()) {
                homeActivity.stepUpDialog.dismiss();
            }
        }

        // After a step-up login, a set-active request that caused the login is retried; in any
        // other case the paused refresh loop resumes.
        if (response instanceof AuthenticateResponse) {
            AuthenticateResponse authResponse = (AuthenticateResponse) response;
            if (!authResponse.hasIssues() &&
                    lastResponse != null &&
                    lastResponse instanceof SetActiveMediumResponse) {
                requestSetActiveMedium();
            } else {
                resumeRefreshing();
            }
        } else if (response instanceof TravelStatusResponse) {
            TravelStatusResponse travelStatusResponse = (TravelStatusResponse) response;

            if(getHostActivity() == null) {
                return;
            }

            refreshBalanceButton.setVisibility(View.VISIBLE);

            // Update status
            SeedStatus travelState = getTravelState();
            travelState.statusText = travelStatusResponse.travelStatus;

            // The new login token from the reply is saved. The whole reply is stored as JSON under
            // PREF_ACCOUNT_STATUS and the current time under PREF_LAST_BALANCE_UPDATE; commit
            // writes synchronously, so both are written before the views are repainted.
            LocalSettings localSettings = LocalSettings.getInstance();
            localSettings.loadPreferences(getHostActivity());
            localSettings.loginToken = travelStatusResponse.loginToken;
            localSettings.savePreferences(getHostActivity());

            // Refresh saved values
            LocalSettings.getInstance().putString(getHostActivity(), "PREF_ACCOUNT_STATUS",
                    new Gson().toJson(travelStatusResponse));
            SharedPreferences.Editor editor = LocalSettings.getInstance().getEditor(getHostActivity());
            editor.putLong("PREF_LAST_BALANCE_UPDATE", new Date().getTime());
            editor.commit();
            updateBalanceViews(travelStatusResponse, false);

            String message = "";
            if(getHostActivity() != null) {
                // Only two statuses carry a message. NO_ACTIVE_MEDIUM maps to an empty string, so
                // it shows no dialog and is left to the active-medium check below, and unknown
                // statuses leave the message empty.
                Map<String, String> status = new HashMap<>();
                status.put("ACCOUNT_BLOCKED", getStringRes(R.string.home_account_blocked));
                status.put("NO_ACTIVE_MEDIUM", "");
                status.put("INSUFFICIENT_BALANCE", getStringRes(R.string.home_insufficient_balance));
                if (status.containsKey(travelStatusResponse.travelStatus)) {
                    message = status.get(travelStatusResponse.travelStatus);
                }
            }

            if (message.length() > 0) {
                // statusDialogShown alternates. The first reply with a message shows the dialog
                // and sets the flag, the next one only clears it, and the third shows it again, so
                // a repeating status appears on every other reply.
                if (!getHomeActivity().statusDialogShown) {
                    ConfirmDialog dialog = new ConfirmDialog(getHostActivity(),
                            message,
                            "statusNotification",
                            false,
                            null
                    );
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    getHomeActivity().statusDialogShown = true;
                } else {
                    getHomeActivity().statusDialogShown = false;
                }
            }

            // Needs Active medium
            if (!travelStatusResponse.isActiveMedium()) {
                // The active-device prompt is raised only while the home fragment is the current
                // back-stack entry or the name is empty; Class.toString gives "class " plus the
                // full name. Elsewhere only the tap screen is reset.
                boolean notifyUser = false;
                String currentTag = getHomeActivity().getNavigator().getCurrentBackStackName();
                if(currentTag.equalsIgnoreCase(HomeFragment.class.toString()) || currentTag.equals(""))
                    notifyUser = true;

                if (notifyUser) {
                    checkActiveDevice();
                } else {
                    getHomeActivity().resetTapFragment();
                }
            } else {
                // With an active medium the flow goes on to the seed check, which carries the loop
                // forward.
                checkSeedAndRefresh();
            }
        } else if (response instanceof SetActiveMediumResponse) {
            // On success the spinner stops, dialogs close, the loop is unpaused, the old seed is
            // dropped and a new status is requested to restart the chain.
            setLoading(false);
            dismissHomeDialogs();
            // Start refreshing
            paused = false;
            showToast(getStringRes(R.string.set_active_medium_confirmation));
            LocalSettings.getInstance().clearSeedResponse(getHostActivity());
            requestTravelStatus();
        } else if (response instanceof GetSeedResponse) {
            // The new seed and its fetch time are stored, the one-shot dialog guards are re-armed,
            // and requestSeedIfNeeded runs with it; if the new seed needs no refresh, that falls
            // through to scheduleRefresh(false) and the loop goes on.
            GetSeedResponse getSeedResponse = (GetSeedResponse) response;

            if(getHomeActivity() != null) {
                LocalSettings.getInstance().setSeedResponse(getHostActivity(), getSeedResponse);
                long lastSeedUpdate = new Date().getTime();
                SharedPreferences.Editor editor = LocalSettings.getInstance().getEditor(getHostActivity());
                editor.putLong("PREF_LAST_SEED_UPDATE", lastSeedUpdate);
                editor.commit();

                resetDialogFlags();

                requestSeedIfNeeded(getSeedResponse);
            }
        }
    }

    /**
     * Closes any of the four home dialogs that is still showing; null fields are skipped.
     */
    public final void dismissHomeDialogs(){
        if(remainingTimeDialog != null && remainingTimeDialog.isShowing())
            remainingTimeDialog.dismiss();
        if(goOnlineDialog != null && goOnlineDialog.isShowing())
            goOnlineDialog.dismiss();
        if(upDateTimeDialog != null && upDateTimeDialog.isShowing())
            upDateTimeDialog.dismiss();
        if(setActiveDeviceDialog != null && setActiveDeviceDialog.isShowing())
            setActiveDeviceDialog.dismiss();
    }

    /**
     * Asks the user to log in again after the server rejected a request. expectedResponse is
     * remembered so that a successful login can retry a set-active request. The loop stays paused
     * until the login reply arrives.
     */
    public final void showStepUpDialog(BaseResponse expectedResponse, String caption) {
        lastResponse = expectedResponse;

        pauseRefreshing();
        dismissHomeDialogs();

        HomeActivity homeActivity = getHomeActivity();

        final String title = caption;

        ActionListener listener = new ActionListener() {

            @Override
            public void onSubmit(String email, String password) {

                // Only credentials accepted by validateLogon are sent. The typed email is replaced
                // by the stored account email, so only the password from the dialog is used.
                if(NetworkUtils.validateLogon(getHostActivity(), email, password)) {
                    email = LocalSettings.getInstance().emailAddress;
                    AuthenticateRequest request = new AuthenticateRequest(email, password);

                    if(getHostActivity() != null) {
                        showProgress(getHostActivity(), getString(R.string.logon_progress));
                    }
                    // The reply returns to this fragment's onSuccess or onError like any other
                    // request.
                    getRemoteService().authenticate(HomeFragment.this, request);
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing logs the user out only when the dialog was raised for an expired
                // login and the seed is unusable; otherwise nothing changes and the loop stays
                // paused.
                if(title.equals(getString(R.string.login_expired_auth_header))){
                    if(getTravelState().isSeedUnusable()){
                    getHomeActivity().logoutWithReason(null);

                    }
                }
            }
        };

        // Only one step-up dialog at a time
        Dialog stepUpDialog = homeActivity.stepUpDialog;
        // If a step-up dialog is already on screen, none is added and it keeps its own caption,
        // though lastResponse was still updated above.
        if (stepUpDialog == null || !stepUpDialog.isShowing()) {
            homeActivity.stepUpDialog = new StepUpDialog(homeActivity, caption, "stepUpAuthentication", listener);
            homeActivity.stepUpDialog.show();
        }
    }

    /**
     * Handles a failure in two passes: first by which request failed, then by the kind of server
     * error, which chooses between a step-up login, a logout or a backed-off retry.
     */
    @Override
    public void onError(ServerExceptionInfo info) {
        if(getHostActivity() == null) {
            return;
        }
        hideProgress();

        if(info.expectedResponse instanceof GetSeedResponse){
            // For a seed error, unable-to-travel shows nothing, a wrong device clock raises the
            // device-time dialog, and any other error shows a toast only if the seed update was
            // pending. In every case the seed update state is reset afterwards.
            if (info.isUnableToTravel()) {
                // Nothing to show here
            }else if(info.deviceTimeIsIncorrect()){
                // deviceTimeDialogShown keeps the device-time dialog to one until resetDialogFlags
                // clears it. The stored seed is cleared only when the dialog is raised.
                if(!getHomeActivity().deviceTimeDialogShown) {
                    LocalSettings.getInstance().clearSeedResponse(getHostActivity());
                    upDateTimeDialog = new ConfirmDialog(getHostActivity(),
                            getString(R.string.code_0023),
                            "upDateTime",
                            false,
                            new NoOpDialogCallback(HomeFragment.this)
                    );
                    try {
                        upDateTimeDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    getHomeActivity().deviceTimeDialogShown = true;
                }
            }else{
                if (seedUpdatePending) {
                    showToast(getStringRes(R.string.home_cannot_update_seed));
                }
            }
            LocalSettings.getInstance().setSeedUpdateState(getHostActivity(), 0);
            seedUpdatePending = false;
        }

        if (info.expectedResponse instanceof TravelStatusResponse) {
            // A failed status call shows the refresh button again and shows a toast only while
            // accountStatusPending is set.
            refreshBalanceButton.setVisibility(View.VISIBLE);
            if (accountStatusPending) {
                showToast(getStringRes(R.string.home_cannot_update_account_status));
            }
            accountStatusPending = false;
        }

        if (info.needsToLogin()) {
            BaseResponse origin = info.expectedResponse;
            // The step-up caption depends on whether a set-active request or some other call
            // failed.
            int resId = origin instanceof SetActiveMediumResponse
                    ? R.string.step_up_set_active_medium
                    : R.string.login_expired_auth_header;
            showStepUpDialog(origin, getStringRes(resId));


        } else if (info.unknownAccount()) {

            // An unknown account, a blocked account or a forced password change each show the
            // server error and log out.
            showServerError(info);
            getHomeActivity().logoutWithReason(null);
        } else if (info.isBlocked() || info.mustChangePassword()) {

            showServerError(info);
            getHomeActivity().logoutWithReason(null);



        } else {
            // For other errors, a failed login or set-active request shows the server error, and
            // the set-active spinner is stopped; then the loop is rescheduled with the back-off
            // counter raised.
            if (info.expectedResponse instanceof AuthenticateResponse) {
                showServerError(info);
            } else if (info.expectedResponse instanceof SetActiveMediumResponse) {
                setLoading(false);
                showServerError(info);
            }
            scheduleRefresh(true);
        }
    }
}
