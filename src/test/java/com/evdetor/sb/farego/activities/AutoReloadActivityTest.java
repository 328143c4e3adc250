/*
 * Drives AutoReloadActivity end to end against FareServerRule, with view and dialog helpers
 * borrowed from TopUpActivityTest. start() caches the account in LocalSettings before the activity
 * is built, and settings() waits for the settings fragment to hold its account before checking
 * which state it shows. Enabling goes through the stored card list, the payment web page when a
 * card is added, and then the amount list, with confirm dialogs in between. Disabling asks a
 * question first. The other tests cover a tap made before the refresh arrives, recreation
 * mid-flow, and failures delivered after the screen has gone.
 */
package com.evdetor.sb.farego.activities;

import static com.evdetor.sb.farego.activities.TopUpActivityTest.row;
import static com.evdetor.sb.farego.activities.TopUpActivityTest.shownConfirmDialog;
import static com.evdetor.sb.farego.activities.TopUpActivityTest.text;
import static com.evdetor.sb.farego.activities.TopUpActivityTest.waitFor;
import static com.evdetor.sb.farego.activities.TopUpActivityTest.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.autoreload.ui.AutoReloadSettingsFragment;
import app.dialog.ConfirmDialog;
import app.payment.PaymentMethodFragment;
import app.payment.PaymentMethodListFragment;
import app.payment.PaymentWebFragment;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.sb.evdetor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.FareServerRule;

/** Auto reload from AutoReloadActivity against the fare server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AutoReloadActivityTest {

    @Rule
    public FareServerRule server = new FareServerRule();

    /**
     * Idling the looper first runs queued fragment transactions, so waitForTop sees the current
     * fragment. Exactly one of the enabled and disabled frames must be visible. The toggle carries
     * the string named for the other state: when enabled is true, it shows
     * auto_reload_cta_button_disabled. The fragment is returned so the caller can click on it.
     */
    static AutoReloadSettingsFragment settings(AutoReloadActivity activity, boolean enabled) {
        shadowOf(Looper.getMainLooper()).idle();
        AutoReloadSettingsFragment shown = waitForTop(activity, AutoReloadSettingsFragment.class);
        // Views are checked only once accountData is set, so the assertions see the screen after
        // its account has arrived rather than before.
        waitFor(() -> shown.accountData != null);
        View view = shown.getView();
        assertEquals(enabled ? View.VISIBLE : View.GONE, view.findViewById(R.id.auto_reload_enabled_frame_layout).getVisibility());
        assertEquals(enabled ? View.GONE : View.VISIBLE, view.findViewById(R.id.auto_reload_disabled_frame_layout).getVisibility());
        assertEquals(activity.getString(enabled ? R.string.auto_reload_cta_button_disabled : R.string.auto_reload_cta_button_enabled),
                text(view, R.id.auto_reload_toggle_button));
        return shown;
    }

    /** My account has cached the account data before it starts auto reload. */
    ActivityController<AutoReloadActivity> start() {
        // The account is fetched through the same API the app uses, and success() yields the
        // response. Storing it in LocalSettings before setup() means create and resume find it
        // already cached.
        AccountDataResponse data = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        LocalSettings.getInstance().setAccountData(server.context, data);
        return Robolectric.buildActivity(AutoReloadActivity.class).setup();
    }

    @Test
    public void enablingPicksACardAndAnAmountAndDisablingAsksFirst() throws Exception {
        AutoReloadActivity activity = start().get();

        // From the disabled state, the toggle leads to the payment method list under the auto
        // reload header. No card is stored yet, so the loaded list has zero rows.
        settings(activity, false).getView().findViewById(R.id.auto_reload_toggle_button).performClick();
        PaymentMethodListFragment methods = waitForTop(activity, PaymentMethodListFragment.class);
        assertEquals(activity.getString(R.string.payment_header_autoreload), text(methods.getView(), R.id.payment_method_header_text));
        waitFor(() -> methods.paymentMethods != null);
        assertEquals(0, methods.adapter.getItemCount());

        // A card added from here comes back to this list, which is loaded again.
        methods.getView().findViewById(R.id.confirm_payment_button).performClick();
        PaymentWebFragment page = waitForTop(activity, PaymentWebFragment.class);
        // The provider is set to accept before the page reports its result, so adding the card
        // succeeds and the confirmation dialog follows.
        FareServerRule.providerAccepts(true);
        TopUpActivityTest.showResult(page, TopUpActivityTest.CARD);
        assertEquals(activity.getString(R.string.payment_method_add_confirmed), shownConfirmDialog().message);
        shownConfirmDialog().findViewById(R.id.dialog_message_popup_button_ok).performClick();
        // Robolectric's back only finishes the activity, so auto reload is started again.
        waitFor(() -> methods.adapter.getItemCount() == 1);
        // The fresh activity reads the card stored above, so its list opens with that card in row
        // 0.
        activity = Robolectric.buildActivity(AutoReloadActivity.class).setup().get();
        settings(activity, false).getView().findViewById(R.id.auto_reload_toggle_button).performClick();
        PaymentMethodListFragment stored = waitForTop(activity, PaymentMethodListFragment.class);
        View card = row(stored.recyclerView, 0);
        assertEquals("VISA ****1111", text(card, R.id.adapter_payment_method_text));
        card.performClick();
        PaymentMethodFragment amounts = waitForTop(activity, PaymentMethodFragment.class);
        // Row 1 is the second amount in the list, and its label confirms it is 20.00.
        View twenty = row(amounts.recyclerView, 1);
        assertEquals("20.00", text(twenty, R.id.adapter_top_up_amount));
        twenty.performClick();
        // Picking an amount sends the card and amount to the server, and the confirmation dialog
        // appears only once that answer comes back.
        waitFor(() -> shownConfirmDialog() != null);
        assertEquals(activity.getString(R.string.auto_reload_confirm_updated), shownConfirmDialog().message);
        shownConfirmDialog().findViewById(R.id.dialog_message_popup_button_ok).performClick();

        // The account is fetched again and shows what the server now holds.
        View enabled = settings(activity, true).getView();
        // The test never chooses the below-threshold value, so 5.00 is whatever the server's
        // account now returns.
        assertEquals("5.00", text(enabled, R.id.auto_reload_enabled_below_text));
        assertEquals("20.00", text(enabled, R.id.auto_reload_enabled_top_up_amount_text));
        assertEquals("VISA ****1111", text(enabled, R.id.auto_reload_enabled_payment_method_text));

        // Disabling is not sent at once: it first shows a question, and only Yes sends the change,
        // followed by the same confirmation message as enabling.
        enabled.findViewById(R.id.auto_reload_toggle_button).performClick();
        ConfirmDialog question = shownConfirmDialog();
        assertEquals(activity.getString(R.string.auto_reload_question_confirm_disable), question.message);
        question.findViewById(R.id.dialog_message_popup_button_yes).performClick();
        waitFor(() -> shownConfirmDialog() != null);
        assertEquals(activity.getString(R.string.auto_reload_confirm_updated), shownConfirmDialog().message);
        shownConfirmDialog().findViewById(R.id.dialog_message_popup_button_ok).performClick();
        settings(activity, false);
        // The refreshed account is also written back to LocalSettings, so the cached status reads
        // inactive.
        assertEquals("inactive", LocalSettings.getInstance().getAccountData(activity).autoReload.status);
    }

    @Test
    public void aTapBeforeTheRefreshedAccountArrivesIsIgnored() {
        AutoReloadActivity activity = start().get();
        // showReloadFragment(true) puts a fresh settings fragment in place, and
        // executePendingTransactions adds it at once. The click therefore lands before its account
        // data arrives. settings() then finds that same fragment still on top and disabled, so the
        // tap changed nothing.
        activity.showReloadFragment(true);
        activity.getFragmentManager().executePendingTransactions();
        activity.reloadFragment.getView().findViewById(R.id.auto_reload_toggle_button).performClick();
        assertEquals(activity.reloadFragment, settings(activity, false));
    }

    @Test
    public void aRecreatedAutoReloadKeepsItsStep() {
        // recreate() destroys the activity and rebuilds it from saved state. The payment method
        // list must come back on top instead of the settings screen.
        ActivityController<AutoReloadActivity> controller = start();
        settings(controller.get(), false).getView().findViewById(R.id.auto_reload_toggle_button).performClick();
        waitForTop(controller.get(), PaymentMethodListFragment.class);
        waitForTop(controller.recreate().get(), PaymentMethodListFragment.class);
    }

    @Test
    public void leavingWhileTheRefreshFailsIsQuiet() throws Exception {
        ActivityController<AutoReloadActivity> controller = start();
        // Without a login token, the refresh started by showReloadFragment fails, and the activity
        // is destroyed before that failure can reach it.
        LocalSettings.getInstance().clearLoginToken(server.context);
        controller.get().showReloadFragment(true);
        controller.get().getFragmentManager().executePendingTransactions();
        controller.destroy();
        // Answered after the refresh, which has been handled by then.
        Thread.sleep(200);
        FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest()));
    }

    @Test
    public void leavingWhileTheAmountsFailIsQuiet() throws Exception {
        // TopUpActivityTest's storeCard is reused against this test's server, so a card already
        // exists when the list loads.
        TopUpActivityTest topUp = new TopUpActivityTest();
        topUp.server = server;
        topUp.storeCard();
        AutoReloadActivity activity = start().get();
        settings(activity, false).getView().findViewById(R.id.auto_reload_toggle_button).performClick();
        View card = row(waitForTop(activity, PaymentMethodListFragment.class).recyclerView, 0);
        // The token is cleared only after the card row is captured, so the list loaded fine but
        // the amounts request that the click starts will fail.
        LocalSettings.getInstance().clearLoginToken(activity);
        card.performClick();
        activity.getFragmentManager().executePendingTransactions();
        PaymentMethodFragment amounts = activity.paymentFragment;
        // The amounts fragment is popped before its failure arrives. Waiting for progressRequested
        // to drop shows that the failure was still handled after the fragment left, without an
        // error.
        activity.getFragmentManager().popBackStackImmediate();
        waitFor(() -> !amounts.progressRequested);
    }
}
