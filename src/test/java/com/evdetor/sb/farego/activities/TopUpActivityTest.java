/*
 * Runs TopUpActivity against FareServerRule's server and its card provider page: an amount is
 * checked against the server's variable top-up rule, a stored or newly added card is picked, and
 * the checkout charges it. The card page's WebView is driven by hand: the test fetches the
 * provider form over HTTP, posts the card fields, and hands the result HTML to the page's
 * JavaScript bridge as the page script would. The helpers locate the current fragment in
 * base_fragment_container and poll with waitFor until server replies have arrived. providerAccepts
 * switches the provider between accepting and declining cards, and the tests set it before each
 * submission they care about.
 */
package com.evdetor.sb.farego.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.payment.ConfirmAddPaymentFragment;
import app.payment.ConfirmPaymentFragment;
import app.payment.PaymentJsBridge;
import app.payment.PaymentMethodFragment;
import app.payment.PaymentMethodListFragment;
import app.payment.PaymentWebFragment;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;
import app.webcontent.ui.WebContentFragment;

import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.request.TravelStatusRequest;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.TopUpAmount;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.VariableTopUpAmounts;
import com.evdetor.sb.farego.models.response.VariableTopUpAmountsResponse;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.FareServerRule;

/** Top up from TopUpActivity against the fare server's replacement and its card page. */
@RunWith(RobolectricTestRunner.class)
public class TopUpActivityTest {

    static final String CARD = "4111111111111111";

    @Rule
    public FareServerRule server = new FareServerRule();

    /**
     * Kept so that tests can reach the same activity later or recreate it.
     */
    ActivityController<TopUpActivity> controller;

    /**
     * Checks before idling, unlike an idle-first loop; it gives up with "timed out" after ten
     * seconds and sleeps 10 ms between tries so background replies can arrive.
     */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Fragment top(Activity activity) {
        // The current step is the fragment the fragment manager holds for base_fragment_container.
        return activity.getFragmentManager().findFragmentById(R.id.base_fragment_container);
    }

    static <T extends Fragment> T waitForTop(Activity activity, Class<T> type) {
        // Waits for the view as well as the type, because a fragment can be in the container
        // before its view has been created.
        waitFor(() -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return type.cast(top(activity));
    }

    /** A row of a list, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // Waits until the adapter has loaded that many rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // A fixed 480 by 1600 layout makes the list create view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static ConfirmDialog shownConfirmDialog() {
        // Searches newest first and skips dialogs that have been dismissed, returning null when no
        // ConfirmDialog is showing.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                return (ConfirmDialog) dialog;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8; the stream is closed by the try-with-resources
        // block.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Fills in the provider's card form at url and sends it, as a user would in the page. */
    static String submitCard(String url, String number) throws Exception {
        // The form's action attribute is read from the fetched page and resolved against the page
        // URL, so a relative action works.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(get(url));
        assertTrue(action.find());
        return FareServerRule.post(new URL(new URL(url), action.group(1)).toString(),
                "cardNumber=" + number + "&expiry=12/39&cvc=123");
    }

    /** A card the provider accepted earlier and the account keeps. */
    void storeCard() throws Exception {
        GetPaymentMethodURLRequest request = new GetPaymentMethodURLRequest();
        // oneTime is set to false so that the account keeps the card after the provider accepts
        // it.
        request.oneTime = false;
        GetPaymentMethodURLResponse page = FareServerRule.call(cb -> server.api().getPaymentMethodUrl(cb, request)).success();
        FareServerRule.providerAccepts(true);
        // The provider's reply shows the masked card number, which proves the card was accepted.
        assertTrue(submitCard(page.getUrl(), CARD).contains("****1111"));
        // Acceptance is turned off again, so later submissions are declined unless a test turns it
        // back on.
        FareServerRule.providerAccepts(false);
    }

    TravelStatusResponse status() {
        // Asks the server for the travel status with the device's encoded ID and the stored login
        // token.
        String device = DeviceIdManager.getInstance().getDeviceId(server.context).encodedId;
        String token = LocalSettings.getInstance().getLoginToken(server.context);
        return FareServerRule.call(cb -> server.api().travelStatus(cb, new TravelStatusRequest(token, device))).success();
    }

    /** Home has stored a status; the top-up is started and the amount typed. */
    TopUpActivity enterAmount(String amount) {
        // Stores the status under PREF_ACCOUNT_STATUS, so the activity reads it on start.
        LocalSettings.getInstance().putString(server.context, "PREF_ACCOUNT_STATUS", new Gson().toJson(status()));
        controller = Robolectric.buildActivity(TopUpActivity.class).setup();
        TopUpActivity activity = controller.get();
        PaymentMethodFragment amounts = waitForTop(activity, PaymentMethodFragment.class);
        // The variable-amount rule has to arrive before the amount is typed, or the amount would
        // be checked without it.
        waitFor(() -> amounts.variableAmountsResponse != null);
        amounts.amountEditText.setText(amount);
        amounts.topUpButton.performClick();
        return activity;
    }

    @Test
    public void anAmountWithinTheRuleIsKeptAndThePaymentMethodsAreListed() {
        LocalSettings.getInstance().putString(server.context, "PREF_ACCOUNT_STATUS", new Gson().toJson(status()));
        TopUpActivity activity = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        PaymentMethodFragment amounts = waitForTop(activity, PaymentMethodFragment.class);
        // The field starts at the rule's minimum.
        waitFor(() -> amounts.amountEditText.getText().length() > 0);
        assertEquals("5.00", amounts.amountEditText.getText().toString());

        // A comma decimal separator is accepted: "7,50" is stored as 750 with rule id 100.
        amounts.amountEditText.setText("7,50");
        amounts.topUpButton.performClick();
        PaymentMethodListFragment list = waitForTop(activity, PaymentMethodListFragment.class);
        assertEquals(activity.getString(R.string.payment_method_for_top_up), text(list.getView(), R.id.payment_method_header_text));
        TopUpAmount kept = new Gson().fromJson(LocalSettings.getInstance().getPreference(activity, "PREF_TOP_AMOUNT_AMOUNT"), TopUpAmount.class);
        assertEquals(100, kept.id);
        assertEquals(750, kept.amount);
        waitFor(() -> list.paymentMethods != null);
        // No card has been stored in this test, so the list of payment methods is empty.
        assertEquals(0, list.adapter.getItemCount());

        // The security link shows the bundled security page.
        list.securityLinkButton.performClick();
        WebContentFragment security = waitForTop(activity, WebContentFragment.class);
        // The security page is loaded as data into the WebView, so it is checked through the last
        // loaded data rather than a URL.
        assertTrue(shadowOf(security.webView).getLastLoadData().data.contains("<h1>Security</h1>"));
    }

    @Test
    public void anAmountOutsideTheRuleOrNotAMultipleOfItsRoundingIsRefused() {
        TopUpActivity activity = enterAmount("4.50");
        // 4.50 is under the 5.00 minimum; the toast states the rule's range, 5.00 to 150.00.
        assertEquals(activity.getString(R.string.top_up_min_max) + "5.00 and 150.00", ShadowToast.getTextOfLatestToast());
        PaymentMethodFragment amounts = (PaymentMethodFragment) top(activity);

        amounts.amountEditText.setText("150.50");
        amounts.topUpButton.performClick();
        assertEquals(activity.getString(R.string.top_up_min_max) + "5.00 and 150.00", ShadowToast.getTextOfLatestToast());

        amounts.amountEditText.setText("7.30");
        amounts.topUpButton.performClick();
        // 7.30 is not a multiple of the rule's rounding, so the field is set to 7.00 and the user
        // stays on the amount step to confirm it.
        assertEquals("7.00", amounts.amountEditText.getText().toString());
        assertEquals(activity.getString(R.string.top_up_round) + "7.00", ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof PaymentMethodFragment);
    }

    @Test
    public void aPickedPaymentMethodOpensTheConfirmation() throws Exception {
        storeCard();
        TopUpActivity activity = enterAmount("7.50");
        PaymentMethodListFragment list = waitForTop(activity, PaymentMethodListFragment.class);
        View card = row(list.recyclerView, 0);
        // The card stored before the amount step appears as the first row, labelled with its brand
        // and last four digits.
        assertEquals("VISA ****1111", text(card, R.id.adapter_payment_method_text));

        card.performClick();
        ConfirmPaymentFragment confirm = waitForTop(activity, ConfirmPaymentFragment.class);
        assertEquals("VISA ****1111", confirm.methodView.getText().toString());
        // The confirmation shows the typed 7.50 as a currency amount.
        assertEquals("$7.50", confirm.topAmountView.getText().toString());
    }

    /** From the list's add button through the provider's page to the confirmation. */
    PaymentWebFragment openCardPage(TopUpActivity activity) {
        PaymentMethodListFragment list = waitForTop(activity, PaymentMethodListFragment.class);
        // The list's confirm_payment_button is the add button that leads to the add-payment
        // confirmation.
        list.getView().findViewById(R.id.confirm_payment_button).performClick();
        return openCardPageAgain(activity);
    }

    /**
     * Starts from the add-payment confirmation, so it can be used again after a failed card page
     * closes back to it.
     */
    PaymentWebFragment openCardPageAgain(TopUpActivity activity) {
        ConfirmAddPaymentFragment add = waitForTop(activity, ConfirmAddPaymentFragment.class);
        add.getView().findViewById(R.id.confirm_add_payment_button).performClick();
        return waitForTop(activity, PaymentWebFragment.class);
    }

    /** What the page's script hands the bridge after the card form was sent. */
    static void showResult(PaymentWebFragment page, String number) throws Exception {
        // Uses the card page's last loaded URL, which holds only until a javascript: URL is loaded
        // into the view.
        showResult(page, shadowOf(page.webView).getLastLoadedUrl(), number);
    }

    static void showResult(PaymentWebFragment page, String pageUrl, String number) throws Exception {
        String result = submitCard(pageUrl, number);
        // The bridge is looked up under the name "Android", the name the page script uses in
        // window.Android.inspectHtml.
        PaymentJsBridge bridge = (PaymentJsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        // Only the part from "<html>" onward is handed over, as the page script would pass the
        // document.
        bridge.inspectHtml(result.substring(result.indexOf("<html>")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAddedCardIsStoredAndTakenToTheConfirmation() throws Exception {
        TopUpActivity activity = enterAmount("7.50");
        PaymentWebFragment page = openCardPage(activity);
        WebView webView = page.webView;
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Once the card form has loaded, the view client shows it and has its script hand over the HTML.
        String url = shadowOf(webView).getLastLoadedUrl();
        // The WebView does not load pages under Robolectric, so the client's finish callback is
        // called by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.Android.inspectHtml("));

        FareServerRule.providerAccepts(true);
        // The three-argument overload is needed because the last loaded URL is now the script URL.
        showResult(page, url, CARD);
        ConfirmDialog added = shownConfirmDialog();
        assertEquals(activity.getString(R.string.payment_method_add_confirmed), added.message);
        ConfirmPaymentFragment confirm = waitForTop(activity, ConfirmPaymentFragment.class);
        assertEquals("VISA ****1111", confirm.methodView.getText().toString());
        // The remembered card is now in the account's list.
        PaymentMethodListFragment list = activity.paymentMethodListFragment;
        // Adding the card also refreshes the activity's payment list, which then holds one method.
        waitFor(() -> list.paymentMethods != null && list.paymentMethods.size() == 1);
    }

    @Test
    public void aDeclinedCardOrAProviderErrorCodeIsShownAndThePageClosed() throws Exception {
        TopUpActivity activity = enterAmount("7.50");
        PaymentWebFragment page = openCardPage(activity);

        // The provider still declines, because only storeCard ever turns acceptance on and it
        // turns it off again.
        showResult(page, CARD);
        assertEquals(activity.getString(R.string.code_0024), ShadowToast.getTextOfLatestToast());
        waitForTop(activity, ConfirmAddPaymentFragment.class);
        // After the refusal the card page is hidden and the user returns to the add-payment
        // confirmation.
        assertEquals(View.GONE, page.webView.getVisibility());

        page = openCardPageAgain(activity);
        // A different card number is declined with a different message code, and no success dialog
        // may show.
        showResult(page, "4111111111111112");
        assertEquals(activity.getString(R.string.code_0025), ShadowToast.getTextOfLatestToast());
        waitForTop(activity, ConfirmAddPaymentFragment.class);
        assertNull(shownConfirmDialog());
    }

    /** A card is stored, 7.50 typed and the card picked from the list. */
    ConfirmPaymentFragment pickStoredCard() throws Exception {
        storeCard();
        TopUpActivity activity = enterAmount("7.50");
        row(waitForTop(activity, PaymentMethodListFragment.class).recyclerView, 0).performClick();
        return waitForTop(activity, ConfirmPaymentFragment.class);
    }

    @Test
    public void checkoutChargesTheCardAndTheNextStatusHasTheNewBalance() throws Exception {
        ConfirmPaymentFragment confirm = pickStoredCard();
        TopUpActivity activity = controller.get();
        // Nothing has been charged yet, so the current balance is $0.00 and the new balance is the
        // current balance plus $7.50.
        assertEquals("$0.00", text(confirm.getView(), R.id.confirm_payment_text_current));
        assertEquals("$7.50", text(confirm.getView(), R.id.confirm_payment_text_new_balance));

        // A nonzero marker makes the reset to 0 checked below visible.
        LocalSettings.getInstance().setLastBalanceUpdate(activity, 12345);
        confirm.getView().findViewById(R.id.confirm_payment_button).performClick();
        waitFor(() -> shownConfirmDialog() != null);
        ConfirmDialog done = shownConfirmDialog();
        assertEquals(activity.getString(R.string.payment_progress_confirmation), done.message);
        // The pay button stays disabled while the success dialog is showing, so the charge cannot
        // be sent twice.
        assertFalse(confirm.getView().findViewById(R.id.confirm_payment_button).isEnabled());
        done.findViewById(R.id.dialog_message_popup_button_ok).performClick();
        assertTrue(activity.isFinishing());
        // Home fetches the balance at its next status instead of waiting for the usual interval.
        assertEquals(0, LocalSettings.getInstance().getLastBalanceUpdate(activity).getTime());
        // The server's balance counts in hundredths, so 7.50 shows as 750.
        assertEquals(750, status().remainValue);
    }

    @Test
    public void aRuleWithoutMaximumOrRoundingTakesAnyAmountAboveItsMinimum() {
        TopUpActivity activity = enterAmount("4.00");
        PaymentMethodFragment amounts = (PaymentMethodFragment) top(activity);
        VariableTopUpAmounts rule = new VariableTopUpAmounts();
        rule.id = 100;
        rule.min = 500;
        VariableTopUpAmountsResponse response = new VariableTopUpAmountsResponse();
        response.variableTopUpAmounts = Collections.singletonList(rule);
        // The loaded rule is replaced through the success callback by one that sets only id 100
        // and a minimum of 500.
        amounts.onSuccess(response);
        amounts.amountEditText.setText("4.00");
        amounts.topUpButton.performClick();
        // Only the minimum is checked now; the message starts with 5.00 and the rest of it is not
        // compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.top_up_min_max) + "5.00"));

        amounts.amountEditText.setText("200.30");
        amounts.topUpButton.performClick();
        waitForTop(activity, PaymentMethodListFragment.class);
        // 200.30 is above the old 150.00 maximum and not rounded, and it is kept as 20030.
        assertEquals(20030, new Gson().fromJson(LocalSettings.getInstance().getPreference(activity, "PREF_TOP_AMOUNT_AMOUNT"), TopUpAmount.class).amount);
    }

    @Test
    public void aRecreatedTopUpKeepsItsStep() {
        enterAmount("7.50");
        // Recreating the activity rebuilds it from its saved state, as after a configuration
        // change.
        TopUpActivity activity = controller.recreate().get();
        waitForTop(activity, PaymentMethodListFragment.class);
        // The list is restored on top with one back-stack entry beneath it, the amount step.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anAddedCardOrTheListsAddButtonClosesTheCardPage() throws Exception {
        TopUpActivity activity = enterAmount("7.50");
        PaymentWebFragment page = openCardPage(activity);
        // Pressing the list's add button while the card page is open removes the card page from
        // the activity.
        activity.paymentMethodListFragment.confirmPaymentButton.performClick();
        waitForTop(activity, ConfirmAddPaymentFragment.class);
        assertFalse(page.isAdded());

        page = openCardPageAgain(activity);
        FareServerRule.providerAccepts(true);
        showResult(page, CARD);
        waitForTop(activity, ConfirmPaymentFragment.class);
        assertFalse(page.isAdded());
    }

    @Test
    public void aFailedImageLeavesTheCardPageOpen() {
        TopUpActivity activity = enterAmount("7.50");
        PaymentWebFragment page = openCardPage(activity);
        // Every method of this proxied request answers false, so isForMainFrame reports a resource
        // of the page rather than the page itself.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, image, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // A failed resource must leave the card page on top rather than close it.
        assertEquals(page, top(activity));
    }

    @Test
    public void leavingWhileTheCheckoutFailsIsQuiet() throws Exception {
        ConfirmPaymentFragment confirm = pickStoredCard();
        TopUpActivity activity = controller.get();
        // The session has ended on the server, so the checkout answers 401.
        LocalSettings.getInstance().clearLoginToken(activity);
        confirm.getView().findViewById(R.id.confirm_payment_button).performClick();
        // Back is pressed while the checkout is still running, so the failure arrives after the
        // user has left the confirmation.
        confirm.getView().findViewById(R.id.back_button).performClick();
        // Runs the pending pop at once, so the confirmation is gone before the failed reply is
        // handled.
        activity.getFragmentManager().executePendingTransactions();
        // Waiting until progress ends makes sure the failed reply has been handled, which must
        // neither crash nor move the user off the list.
        waitFor(() -> !confirm.progressRequested);
        assertTrue(top(activity) instanceof PaymentMethodListFragment);
    }
}
