/*
 * Drives HomeActivity in Robolectric against the fare server reached through FareServerRule,
 * checking status, balance, the call-to-action, dialogs, the drawer, version checks and push
 * messages. logOn stores the account's e-mail before each test. open records every controller it
 * builds so the @After method can shut them down. knob sets static values on the server class,
 * which the @After method resets. await and loop move the main looper on while background calls
 * finish, and assertions then read shared state: the LocalSettings singleton, the shadow dialog
 * and toast lists, and the activity's started intents.
 */
package app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;

import app.dialog.ConfirmDialog;
import app.dialog.StepUpDialog;
import app.travel.util.AppConfig;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.*;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.request.SetActiveMediumRequest;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.FareServerRule;

/** The home screen's jobs against the fare server's replacement, through HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Supplies the context, the account name, the password and the API client that prepare the
     * server outside the app.
     */
    @Rule public FareServerRule server = new FareServerRule();
    Context ctx;
    HomeActivity home;
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void logOn() {
        // As the log-on screen leaves it: the session token (stored by ApiClient) and the e-mail address.
        ctx = server.context;
        LocalSettings s = LocalSettings.getInstance();
        s.loadPreferences(ctx);
        // stepUp expects the step-up dialog to show this address already filled in.
        s.emailAddress = server.username;
        s.savePreferences(ctx);
    }

    @After
    public void serverDefaults() throws Exception {
        // Stops the refresh loops and the tap screen's threads, which would run on in the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // The knobs are static on the server, so they would carry into the next test. They are
        // reset to a clock offset of 0, a latest version of 60 (the app's own) and a minimum of
        // 50.
        knob("setClockOffsetMinutes", 0);
        knob("setLatestAppVersion", 60);
        knob("setMinAppVersion", 50);
    }

    static void knob(String method, int value) throws Exception {
        // The class is loaded through the system class loader rather than the one the test runs
        // in. The setter is static, hence the invoke with null, and a missing class or method
        // fails the test with an exception.
        Class.forName("fareserver.FareServer", true, ClassLoader.getSystemClassLoader()).getMethod(method, int.class).invoke(null, value);
    }

    /**
     * Polls every 10 ms for up to 10 s, draining the main looper each round so results posted
     * there get handled. The check runs once more after the deadline, so a timeout fails at
     * assertTrue.
     */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The refresh loop reposts itself every second: let it run that many times. */
    static void loop(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // The main looper's clock moves only when told, so this advances it one second and
            // runs the refresh that came due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> true);
            // A tick may start a call on another thread; 200 ms gives it time to answer, and the
            // idle below then runs what it posted back.
            try { Thread.sleep(200); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible; the
        // controller is kept for teardown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    HomeActivity launch(String status) {
        home = open(HomeActivity.class, null);
        // Fails after 10 s if the status text never becomes the expected one; READY, for example,
        // needs a top-up first.
        await(() -> status.equals(home.travelStatus.statusText));
        return home;
    }

    HomeFragment fragment() {
        return home.homeFragment;
    }

    String cta() {
        return fragment().ctaButton.getText().toString();
    }

    Intent started(Class<?> activity) {
        // Drains the queue of started activities, dropping intents without a component or for
        // another class. Each call therefore consumes the matching start and everything queued
        // before it.
        Intent i;
        while ((i = shadowOf(home).getNextStartedActivity()) != null
                && (i.getComponent() == null || !i.getComponent().getClassName().equals(activity.getName()))) {
        }
        assertNotNull(activity.getSimpleName() + " not started", i);
        return i;
    }

    static ConfirmDialog confirm(int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so a dialog opened after the expected one makes this
        // fail.
        assertTrue(d instanceof ConfirmDialog && d.isShowing());
        assertEquals(d.getContext().getString(message), ((ConfirmDialog) d).message);
        return (ConfirmDialog) d;
    }

    static int shown(Context ctx, int message) {
        int n = 0;
        // getShownDialogs keeps dismissed dialogs too, so the count tells how often a message was
        // ever shown, not whether it is up now.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && ((ConfirmDialog) d).message.equals(ctx.getString(message))) n++;
        }
        return n;
    }

    String deviceId() {
        return DeviceIdManager.getInstance().getDeviceId(ctx).encodedId;
    }

    /** Pays an amount in through the provider's card page and the top-up checkout. */
    void topUp(int cents) throws Exception {
        // Asks the server for the provider's card page to learn its URL.
        GetPaymentMethodURLResponse page = FareServerRule.call(cb -> server.api().getPaymentMethodUrl(cb, new GetPaymentMethodURLRequest())).success();
        FareServerRule.providerAccepts(true);
        // Posts the card fields directly to the add-method endpoint beside the card page;
        // providerAccepts(true) above sets the provider to accept them.
        String result = FareServerRule.post(page.getUrl().replace("/provider/card/", "/provider/method/add/"), "cardNumber=4111111111111111&expiry=12/39&cvc=123");
        // The new method's id and token come from the JSON object spanning the first '{' to the
        // first '}' of the reply.
        PaymentMethodDetail m = new Gson().fromJson(result.substring(result.indexOf('{'), result.indexOf('}') + 1), PaymentMethodDetail.class);
        // The amount is in cents: topUp(750) later shows as "$7" and "50".
        FareServerRule.call(cb -> server.api().checkOutForTopUp(cb, new CheckOutForTopUpRequest(100, cents, m.paymentDetailId, m.paymentToken))).success();
    }

    void activateOtherDevice() {
        // Registers another phone as the active medium with this session's token, so home then
        // reports NO_ACTIVE_MEDIUM for this device.
        SetActiveMediumRequest r = new SetActiveMediumRequest();
        r.loginToken = LocalSettings.getInstance().getLoginToken(ctx);
        r.subscriberToken = "";
        r.phoneId = "another-phone";
        FareServerRule.call(cb -> server.api().setActiveMedium(cb, r)).success();
    }

    @Test
    public void showsStatusAndBalanceAndTheRefreshButtonAsksAgain() throws Exception {
        // A fresh account holds no money, so home opens on INSUFFICIENT_BALANCE with "$0" and the
        // insufficient-balance dialog.
        launch("INSUFFICIENT_BALANCE");
        assertEquals("$0", fragment().amount1Text.getText().toString());
        assertEquals(ctx.getString(R.string.home_unable_to_travel), fragment().readyToTravelText.getText().toString());
        confirm(R.string.home_insufficient_balance);
        // The status is also kept in the settings, not only on screen.
        assertEquals("INSUFFICIENT_BALANCE", LocalSettings.getInstance().getAccountStatus(ctx).travelStatus);

        topUp(750);
        // The refresh button asks the server again instead of waiting for the loop.
        fragment().refreshBalanceButton.performClick();
        await(() -> "READY".equals(home.travelStatus.statusText));
        // 750 cents split into whole dollars and the remaining cents: "$7" and "50".
        assertEquals("$7", fragment().amount1Text.getText().toString());
        assertEquals("50", fragment().amount2Text.getText().toString());
        await(() -> ctx.getString(R.string.home_ready_to_travel).equals(fragment().readyToTravelText.getText().toString()));
    }

    @Test
    public void readyFetchesAndKeepsASeedAndAWrongDeviceClockShowsItsDialogOnce() throws Exception {
        // Topping up before launch makes the very first status READY.
        topUp(500);
        launch("READY");
        await(() -> LocalSettings.getInstance().getSeedResponse(ctx).isAvailable());
        GetSeedResponse seed = LocalSettings.getInstance().getSeedResponse(ctx);
        // A seed just fetched is not yet within the configured refresh minutes before its expiry.
        assertFalse(seed.hasToBeRefreshed(AppConfig.instance.seedRefreshBeforeExpiryMinutes));
        await(() -> ctx.getString(R.string.home_tap).equals(cta()));
        // Two more refresh ticks must reuse the stored seed rather than fetch a new one.
        loop(2);
        assertEquals(seed.encryptedSeed, LocalSettings.getInstance().getSeedResponse(ctx).encryptedSeed);

        // 0023: the server finds the device's clock an hour late; the loop asks again each second.
        knob("setClockOffsetMinutes", 60);
        // With no stored seed, the next tick must fetch one, and that fetch now meets the clock
        // error.
        LocalSettings.getInstance().clearSeedResponse(ctx);
        loop(4);
        // The loop retries on every tick, yet the dialog is counted once; no seed gets stored and
        // the call-to-action turns to retry.
        assertEquals(1, shown(ctx, R.string.code_0023));
        assertFalse(LocalSettings.getInstance().getSeedResponse(ctx).isAvailable());
        assertEquals(ctx.getString(R.string.home_cta_retry), cta());

        // Retry once the clock agrees.
        knob("setClockOffsetMinutes", 0);
        // The retry button fetches the seed itself; the loop is not advanced here.
        fragment().ctaButton.performClick();
        await(() -> LocalSettings.getInstance().getSeedResponse(ctx).isAvailable());
        await(() -> ctx.getString(R.string.home_tap).equals(cta()));
    }

    @Test
    public void theCallToActionFollowsTheStatus() throws Exception {
        launch("INSUFFICIENT_BALANCE");
        // The call-to-action's text and target follow the travel status; with no balance it leads
        // to top-up.
        assertEquals(ctx.getString(R.string.home_cta_top_up), cta());
        fragment().ctaButton.performClick();
        started(TopUpActivity.class);

        topUp(500);
        fragment().refreshBalanceButton.performClick();
        // Once READY, the button becomes the tap action, which pushes TapPagerFragment onto home's
        // navigator.
        await(() -> ctx.getString(R.string.home_tap).equals(cta()));
        fragment().ctaButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TapPagerFragment.class.toString(), home.getNavigator().getCurrentBackStackName());
        // Back pops it, leaving the navigator at its root, whose back-stack name is the empty
        // string.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", home.getNavigator().getCurrentBackStackName());

        // Five wrong passwords block the account.
        for (int i = 0; i < 5; i++) {
            // The result is not unwrapped with success(), as these log-ons are meant to be
            // refused.
            FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(server.username, "Wrong123")));
        }
        // The refresh picks up the blocked account: the button points to support, tap and top-up
        // are disabled in the drawer, and my account stays enabled.
        fragment().refreshBalanceButton.performClick();
        await(() -> ctx.getString(R.string.home_cta_contact_support).equals(cta()));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_tap).isEnabled());
        assertFalse(menu.findItem(R.id.nav_top_up).isEnabled());
        assertTrue(menu.findItem(R.id.nav_my_account).isEnabled());
        // The support target is a LocalContentActivity, told what to show by its fragment-type
        // extra.
        fragment().ctaButton.performClick();
        assertEquals(4, started(LocalContentActivity.class).getIntExtra("ARG_FRAGMENT_TYPE", -1));
    }

    @Test
    public void setsThisDeviceActiveAfterAskingOnce() throws Exception {
        // Done before launch, so the first status is already NO_ACTIVE_MEDIUM.
        activateOtherDevice();
        launch("NO_ACTIVE_MEDIUM");
        assertEquals(ctx.getString(R.string.home_cta_setup_phone), cta());
        // Saying no closes the question and leaves the active device as it was.
        confirm(R.string.set_active_medium_title).findViewById(R.id.dialog_message_popup_button_no).performClick();
        fragment().refreshBalanceButton.performClick();
        // After a refresh and two ticks the shown count is still one, so the loop does not ask
        // again after a no.
        loop(2);
        assertEquals(1, shown(ctx, R.string.set_active_medium_title));

        // The call-to-action asks again; yes makes this device the active one.
        fragment().ctaButton.performClick();
        confirm(R.string.set_active_medium_title).findViewById(R.id.dialog_message_popup_button_yes).performClick();
        // Yes sets this device active, and the toast confirms it. The status moves on to
        // INSUFFICIENT_BALANCE because this account holds no money.
        await(() -> ctx.getString(R.string.set_active_medium_confirmation).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "INSUFFICIENT_BALANCE".equals(home.travelStatus.statusText));
    }

    void stepUp(int caption) {
        // The prompt opens only after a call is refused, so it is awaited.
        await(() -> ShadowDialog.getLatestDialog() instanceof StepUpDialog && ShadowDialog.getLatestDialog().isShowing());
        StepUpDialog d = (StepUpDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(caption), d.message);
        // The address comes from what logOn stored, so only the password has to be typed.
        assertEquals(server.username, ((EditText) d.findViewById(R.id.step_up_email)).getText().toString());
        ((EditText) d.findViewById(R.id.step_up_password)).setText(FareServerRule.PASSWORD);
        d.findViewById(R.id.step_up_submit).performClick();
    }

    @Test
    public void anExpiredSessionAsksForThePasswordAndRunsTheFailedCallAgain() throws Exception {
        // A token the server does not know makes the first call fail, which opens the prompt.
        LocalSettings.getInstance().loginToken = "expired";
        LocalSettings.getInstance().savePreferences(ctx);
        home = open(HomeActivity.class, null);
        stepUp(R.string.login_expired_auth_header);
        await(() -> "INSUFFICIENT_BALANCE".equals(home.travelStatus.statusText));
        // After the prompt, the failed status call ran again with a new token.
        assertNotEquals("expired", LocalSettings.getInstance().getLoginToken(ctx));

        // The same for setting this device active: the refused request runs again after the prompt.
        activateOtherDevice();
        fragment().refreshBalanceButton.performClick();
        await(() -> shown(ctx, R.string.set_active_medium_title) == 1);
        // The token is expired again while the question is up, so the set-active request itself is
        // the one refused.
        LocalSettings.getInstance().loginToken = "expired";
        LocalSettings.getInstance().savePreferences(ctx);
        confirm(R.string.set_active_medium_title).findViewById(R.id.dialog_message_popup_button_yes).performClick();
        stepUp(R.string.step_up_set_active_medium);
        // The confirmation toast shows that the refused request was sent again after the prompt.
        await(() -> ctx.getString(R.string.set_active_medium_confirmation).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDrawerOpensEachScreenAndLogsOut() {
        launch("INSUFFICIENT_BALANCE");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each drawer item is paired with the activity it must start, in the same order as uris.
        Object[][] items = {{R.id.nav_top_up, TopUpActivity.class}, {R.id.nav_plan_trip, ExternalContentActivity.class},
                {R.id.nav_tarrif_info, ExternalContentActivity.class}, {R.id.nav_my_account, MyAccountActivity.class},
                {R.id.nav_app_info, AppInfoActivity.class}, {R.id.nav_help, HelpActivity.class}, {R.id.nav_settings, SettingsActivity.class}};
        // The expected ARG_RESOURCE_URI extra for each item: only the two external pages carry a
        // URL from AppConfig, and the others carry none.
        String[] uris = {null, AppConfig.instance.planTripUrl, AppConfig.instance.tariffInfoUrl, null, null, null, null};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction((Integer) items[i][0], 0);
            // started consumes intents up to the match, so the items are checked in order and each
            // start is seen once.
            Intent intent = started((Class<?>) items[i][1]);
            assertEquals(uris[i], intent.getStringExtra("ARG_RESOURCE_URI"));
        }

        menu.performIdentifierAction(R.id.nav_logout, 0);
        // Logging out asks first; yes starts onboarding, finishes home and clears the stored token
        // to an empty string.
        confirm(R.string.home_confirm_logout).findViewById(R.id.dialog_message_popup_button_yes).performClick();
        Intent onboarding = started(OnboardingActivity.class);
        assertEquals(2, onboarding.getIntExtra("ARG_FRAGMENT_TYPE", -1));
        assertTrue(home.isFinishing());
        assertEquals("", LocalSettings.getInstance().getLoginToken(ctx));
    }

    @Test
    public void theAppVersionCheckWarnsAndLogsOutWhenAnUpdateIsRequired() throws Exception {
        // A latest version of 61 is above the app's 60, so a could-update toast appears while home
        // stays open.
        knob("setLatestAppVersion", 61);
        launch("INSUFFICIENT_BALANCE");
        await(() -> ctx.getString(R.string.app_version_string_could_update).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());

        // An Android version the server no longer supports: must update, so log out.
        String release = Build.VERSION.RELEASE;
        // RELEASE is a static field shared by all tests, so the finally block restores the real
        // value even when the wait fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.4");
        // Removing the time of the last check makes the next launch check again instead of
        // skipping it.
        ctx.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).edit().remove("PREF_LAST_CHECK_APP_UPDATE").commit();
        try {
            home = open(HomeActivity.class, null);
            await(() -> home.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
        assertEquals(ctx.getString(R.string.os_version_string_must_update), ShadowToast.getTextOfLatestToast());
        started(OnboardingActivity.class);

        // The server's minimum app version above the app's 60: must update the app, so log out.
        FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(server.username, FareServerRule.PASSWORD))).success();
        logOn();
        launch("INSUFFICIENT_BALANCE");
        // Raised only after home is up, so only a new check can notice it.
        knob("setMinAppVersion", 61);
        ctx.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).edit().remove("PREF_LAST_CHECK_APP_UPDATE").commit();
        // Pausing and resuming the last opened home runs the version check again, now with the
        // minimum at 61.
        started.get(started.size() - 1).pause().resume();
        await(() -> home.isFinishing());
        assertEquals(ctx.getString(R.string.app_version_string_must_update), ShadowToast.getTextOfLatestToast());
        assertEquals(2, started(OnboardingActivity.class).getIntExtra("ARG_FRAGMENT_TYPE", -1));
        assertEquals("", LocalSettings.getInstance().getLoginToken(ctx));
    }

    @Test
    public void opensOfflineWithNoSavedStatus() {
        // No active network, and, after logOn, no saved status either.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home = open(HomeActivity.class, null);
        loop(1);
        // Even offline the button offers the tap screen, and the ready-to-travel line is not
        // visible.
        assertEquals(ctx.getString(R.string.home_tap), cta());
        assertNotEquals(android.view.View.VISIBLE, fragment().readyToTravelText.getVisibility());
    }

    @Test
    public void theHelpButtonRunsTheListenerItIsShownWith() {
        home = open(HomeActivity.class, null);
        // A one-element array lets the lambda record the click, since a local it captures must be
        // effectively final.
        boolean[] clicked = {false};
        home.setHelpButton(true, v -> clicked[0] = true);
        home.findViewById(R.id.app_bar_main_image_button_help).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void theNotificationScreenKeepsItsMessageWhenRecreated() {
        // The text arrives as an intent extra, and recreate rebuilds the activity with that same
        // intent.
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("ARG_NOTIFICATION_TEXT", "Line 4 is late")).setup();
        started.add(c);
        NotificationActivity note = c.recreate().get();
        assertEquals("Line 4 is late", ((android.widget.TextView) note.findViewById(R.id.dialog_message_text)).getText().toString());
        // OK closes the screen.
        note.findViewById(R.id.dialog_message_popup_button_ok).performClick();
        assertTrue(note.isFinishing());
    }

    @Test
    public void registersThePushTokenOnceAndAMessageOpensTheNotificationScreen() {
        launch("INSUFFICIENT_BALANCE");
        // The token is registered in the background, so the stored token is awaited, then its date
        // is kept for comparison.
        await(() -> ctx.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).getString("PREF_PUSH_TOKEN", "").length() > 0);
        long registered = ctx.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).getLong("PREF_PUSH_TOKEN_DATE", 0);

        // Sends the RECEIVE broadcast that push messages arrive with, addressed to this package,
        // with the text as its message extra.
        ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.getPackageName()).putExtra("message", "Line 4 is late"));
        shadowOf(Looper.getMainLooper()).idle();
        // The message becomes notification 0, and its saved content intent is opened as a tap on
        // it would.
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        NotificationActivity note = open(NotificationActivity.class, tap);
        assertEquals("Line 4 is late", ((android.widget.TextView) note.findViewById(R.id.dialog_message_text)).getText().toString());
        note.findViewById(R.id.dialog_message_popup_button_ok).performClick();
        assertTrue(note.isFinishing());
        // OK on a notification screen opened this way goes on to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());

        // Within the interval the same token is not sent again.
        home = open(HomeActivity.class, null);
        loop(1);
        assertEquals(registered, ctx.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).getLong("PREF_PUSH_TOKEN_DATE", 0));
    }
}
