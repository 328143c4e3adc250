/*
 * Opens HomeActivity on a topped-up account so the server reports READY and a seed is stored, then
 * opens the tap pager from the drawer. The tests check the QR barcode and its contents, its
 * renewal and hiding, the visual ticket, the NFC page and the travellers screen. Pages are found
 * by the tag FragmentPagerAdapter gives them. With host card emulation the NFC page comes first;
 * otherwise the barcode is at 0 and the visual ticket at 1. open records controllers for the
 * @After method, idleUntil drives the main looper, and scan decodes the image with zxing.
 */
package app.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.activities.ManageTravellersActivity;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.evdetor.sb.farego.models.viewModels.NfcTapFeedFeedBackModel;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.evdetor.sb.farego.widgets.CustomViewPager;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sb.evdetor.R;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.FareServerRule;

/** The tap pages as home opens them, with a seed from the fare server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class TapPagerTest {

    /**
     * Supplies the context, the account name and the API client that prepare the server outside
     * the app.
     */
    @Rule
    public FareServerRule server = new FareServerRule();

    final List<ActivityController<?>> started = new ArrayList<>();

    <T extends android.app.Activity> T open(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    @After
    public void leave() {
        // The barcode page's update threads run until it pauses, and would post into the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper each round; the final check
        // fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Puts money on the account, so the server reports READY for this device. */
    void topUp() throws Exception {
        GetPaymentMethodURLRequest urlRequest = new GetPaymentMethodURLRequest();
        urlRequest.oneTime = false;
        GetPaymentMethodURLResponse page = FareServerRule.call(cb -> server.api().getPaymentMethodUrl(cb, urlRequest)).success();
        FareServerRule.providerAccepts(true);
        // Posts the card fields to the add-method endpoint beside the card page; the reply's first
        // JSON object holds the method's id and token.
        String result = FareServerRule.post(page.getUrl().replace("/provider/card/", "/provider/method/add/"),
                "cardNumber=4111111111111111&expiry=12/39&cvc=123");
        PaymentMethodDetail method = new Gson().fromJson(result.substring(result.indexOf('{'), result.indexOf('}') + 1), PaymentMethodDetail.class);
        FareServerRule.call(cb -> server.api().checkOutForTopUp(cb,
                new CheckOutForTopUpRequest(100, 750, method.paymentDetailId, method.paymentToken))).success();
    }

    /** Home fetches the status and a seed; then the drawer's tap item opens the pager. */
    HomeActivity openTap() throws Exception {
        topUp();
        // The log-on screen keeps the e-mail address.
        LocalSettings settings = LocalSettings.getInstance();
        settings.loadPreferences(server.context);
        settings.emailAddress = server.username;
        settings.savePreferences(server.context);
        HomeActivity activity = open(Robolectric.buildActivity(HomeActivity.class));
        // Waits for a READY status before opening the tap screen, and fails after 10 s otherwise.
        idleUntil(() -> activity.travelStatus.isReady());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The tap item is pressed through the drawer's menu, as the user would press it.
        nav.getMenu().performIdentifierAction(R.id.nav_tap, 0);
        // The pager exists only once the fragment transaction has run on the looper.
        idleUntil(() -> activity.findViewById(R.id.tap_pager) != null);
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the pager's page at this position. */
    static View page(HomeActivity activity, int position) {
        // Tags are "android:switcher:" followed by the pager id and the position. A page not yet
        // created gives null here and getView then throws, so only the current page and its
        // neighbours can be read.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tap_pager + ":" + position).getView();
    }

    static String scan(ImageView image) throws Exception {
        // Assumes the image holds a BitmapDrawable; anything else fails the cast.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Each pixel is read as an int colour, which RGBLuminanceSource turns into grey levels for
        // the binarizer; decode throws when no code is found.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image is the code alone: without this hint zxing's finder misses some valid codes.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void theBarcodeCarriesTheTicketSignedWithTheStoredSeedAndTheClockRuns() throws Exception {
        HomeActivity activity = openTap();
        ImageView image = activity.findViewById(R.id.barcode_image_bar_code);
        // Waits for the first barcode and clock text, which the page draws after it opens.
        idleUntil(() -> image.getDrawable() != null && text(activity.getWindow().getDecorView(), R.id.barcode_time_text).length() > 0);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.barcode_date_text).length() > 0);

        String scanned = scan(image);
        // The QR text is the ticket in Base64 without line breaks.
        byte[] ticket = Base64.decode(scanned, Base64.NO_WRAP);
        // The last 32 bytes, the size of an HMAC-SHA256, are the signature, and the rest is the
        // signed message: a 100-byte ticket has a 68-byte message.
        byte[] message = Arrays.copyOf(ticket, ticket.length - 32);
        GetSeedResponse seed = LocalSettings.getInstance().getSeedResponse(activity);
        // The signature must equal the HMAC of the message, keyed with the stored seed's random
        // seed.
        assertArrayEquals(DateTimeUtils.hmacSha256(message, seed.getRandomSeed()), Arrays.copyOfRange(ticket, message.length, ticket.length));
        // Bytes 3 to 6 hold the user id as four bytes. Bytes 7 to 10 hold a big-endian minute
        // count, at most one minute old. Bytes 17 to 24 hold the device id's hash, and bytes 25 to
        // 27 match the default traveller counts 1, 0, 0. From byte 28 on comes the encrypted seed,
        // decoded from URL-safe Base64. Bytes 0 to 2 and 11 to 16 are not checked.
        assertArrayEquals(DateTimeUtils.intToBytes(seed.userId, 4), Arrays.copyOfRange(message, 3, 7));
        assertTrue(DateTimeUtils.getMinutesSinceBase() - ByteBuffer.wrap(message, 7, 4).getInt() <= 1);
        assertArrayEquals(DeviceIdManager.getInstance().getDeviceId(activity).hashBytes, Arrays.copyOfRange(message, 17, 25));
        assertArrayEquals(new byte[] {1, 0, 0}, Arrays.copyOfRange(message, 25, 28));
        assertArrayEquals(Base64.decode(seed.encryptedSeed, Base64.URL_SAFE), Arrays.copyOfRange(message, 28, message.length));
        // The verification code is the last three characters of the QR text in reverse order: text
        // ending in "xyz" shows "zyx".
        assertEquals(new StringBuilder(scanned).reverse().substring(0, 3), text(activity.getWindow().getDecorView(), R.id.barcode_verfication_code_text));

        // Holding the barcode stops paging; letting go allows it again.
        CustomViewPager pager = activity.findViewById(R.id.tap_pager);
        // Presses the image at 10,10 without releasing; after 300 ms of looper time, paging must
        // be off.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(pager.pagingEnabled);
        // Releasing turns paging back on at once, without idling.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(pager.pagingEnabled);
    }

    @Test
    public void anAgedBarcodeIsRenewedAndHiddenOnceTheSeedExpired() throws Exception {
        HomeActivity activity = openTap();
        LocalSettings settings = LocalSettings.getInstance();
        // Sets the last update one minute older than the longest barcode life allows, e.g. 6
        // minutes ago for a life of 5.
        long aged = System.currentTimeMillis() - (AppConfig.instance.maxBarcodeLifeTimeMinutes + 1) * 60000L;
        settings.setLastBarCodeUpdate(aged);
        settings.savePreferences(activity);
        // The stored time moving more than a minute past the aged value shows that the page redrew
        // the barcode and saved a new time.
        idleUntil(() -> activity.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).getLong("LAST_BAR_CODE_UPDATE", 0) > aged + 60000L);
        ImageView image = activity.findViewById(R.id.barcode_image_bar_code);
        assertEquals(View.VISIBLE, image.getVisibility());

        GetSeedResponse seed = settings.getSeedResponse(activity);
        // The seed's expiry slot is set to the current minute, and the barcode is aged again to
        // force another check, which now hides the image.
        seed.expiryTimeSlot = DateTimeUtils.getMinutesSinceBase();
        settings.setSeedResponse(activity, seed);
        settings.setLastBarCodeUpdate(aged);
        settings.savePreferences(activity);
        idleUntil(() -> image.getVisibility() == View.GONE);
        // The verification code text is emptied along with the hidden image.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.barcode_verfication_code_text));
        // Hiding stops the update threads; saving the hidden state starts none.
        TapBarcodeFragment barcode = (TapBarcodeFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tap_pager + ":0");
        // join waits at most 2 s and 1 s, and the assertion then requires both threads to have
        // ended.
        barcode.expiryThread.join(2000);
        barcode.clockThread.join(1000);
        assertFalse(barcode.expiryThread.isAlive() || barcode.clockThread.isAlive());

        // Leaving the tap screen ends every update thread the page started.
        activity.onBackPressed();
        // Scans every live thread for an update thread whose fragment field points at this page;
        // none may remain after leaving the tap screen.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
                t instanceof ClockUpdateThread && ((ClockUpdateThread) t).fragment == barcode
                || t instanceof BarcodeExpiryThread && ((BarcodeExpiryThread) t).fragment == barcode));
    }

    @Test
    public void theVisualTicketShowsTheAccountAndTheTravellers() throws Exception {
        HomeActivity activity = openTap();
        // Without host card emulation the pager has no NFC page, so the visual ticket is at
        // position 1.
        View page = page(activity, 1);
        GetSeedResponse seed = LocalSettings.getInstance().getSeedResponse(activity);
        assertEquals(server.username, text(page, R.id.tap_visual_email));
        // The shown id is the user id's digits reversed: 1234 shows as "4321".
        assertEquals(new StringBuilder(String.valueOf(seed.userId)).reverse().toString(), text(page, R.id.tap_visual_user_id_last));
        // The default traveller list, the user alone, reads "1 Adult".
        assertEquals("1 Adult", text(page, R.id.tap_visual_companion_text));
        assertEquals(activity.getString(R.string.tap_visual_header_small), text(page, R.id.tap_companion_text));

        activity.findViewById(R.id.tap_need_help).performClick();
        // The help link opens help with this page's help file as an extra.
        assertEquals("help_03.html", shadowOf(activity).getNextStartedActivity().getStringExtra("ARG_RESOURCE_HELP_FILE"));
    }

    @Test
    public void theNfcPageFollowsTheReaderAndShowsTapFeedbackForFiveSeconds() throws Exception {
        // With host card emulation the pager gains the NFC page at 0, and the barcode moves to 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        HomeActivity activity = openTap();

        // NFC off: the pager starts on the barcode, which asks once to switch NFC on.
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.tap_pager)).getCurrentItem());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.home_question_active_nfc), ((TextView) prompt.findViewById(R.id.dialog_message_text)).getText().toString());
        // Yes opens the system NFC settings, and the flag checked below records that the question
        // was asked.
        prompt.findViewById(R.id.dialog_message_popup_button_yes).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.getSharedPreferences("FAREGO_LOCAL_SETTINGS", 0).getBoolean("PREF_HAS_ASKED_USER_WANTS_USE_NFC", false));

        View page = page(activity, 0);
        // The NFC page itself shows the not-available text and a button that also leads to NFC
        // settings.
        assertEquals(activity.getString(R.string.nfc_error_not_available), text(page, R.id.nfc_feedback_text));
        page.findViewById(R.id.nfc_button_check_settings).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Switching the adapter on and broadcasting the state change clears the message and hides
        // the settings button.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        idleUntil(() -> text(page, R.id.nfc_feedback_text).isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.nfc_button_check_settings).getVisibility());

        // A tap result travels as the parcelable extra of this broadcast action, and its message
        // is shown on the NFC page.
        activity.sendBroadcast(new Intent("your.hce.app.action.NOTIFY_HCE_DATA")
                .putExtra("NFC_TAP_RESULT_OBJECT", new NfcTapFeedFeedBackModel(true, "Have a good trip")));
        idleUntil(() -> text(page, R.id.nfc_feedback_text).equals("Have a good trip"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.nfc_feedback_text).getVisibility());
        // After 5 s of looper time the message is made INVISIBLE, which keeps its place in the
        // layout, not GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.nfc_feedback_text).getVisibility());

        // On the visual ticket the pager lets the NFC page go; saved travellers still show.
        ((CustomViewPager) activity.findViewById(R.id.tap_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Writes the traveller list straight into the stored JSON with 2 of the second type, and
        // the visual page shows it without a save through the travellers screen.
        TravellerTypeViewModel travellers = LocalSettings.getInstance().getTravellerTypeViewModel(activity);
        travellers.travellerTypes.get(1).quantity = 2;
        LocalSettings.getInstance().putString(activity, "PREF_COMPANION_VIEW_DATA", new Gson().toJson(travellers));
        assertEquals("1 Adult, 2 Child", text(page(activity, 2), R.id.tap_visual_companion_text));
    }

    @Test
    public void travellersSavedFromTheTicketAreShownOnItAndCarriedInTheBarcode() throws Exception {
        HomeActivity activity = openTap();
        View barcode = page(activity, 0);
        ImageView image = barcode.findViewById(R.id.barcode_image_bar_code);
        idleUntil(() -> image.getDrawable() != null);
        // Kept to detect the redraw: a new drawable appears once the barcode is rebuilt with the
        // saved travellers.
        Drawable before = image.getDrawable();
        barcode.findViewById(R.id.tap_edit_companion).performClick();
        // The travellers screen is a framework fragment tagged with its class's toString, found
        // through getFragmentManager rather than the support manager.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(ManageTravellersFragment.class.toString()) != null);
        View manage = activity.getFragmentManager().findFragmentByTag(ManageTravellersFragment.class.toString()).getView();
        RecyclerView list = manage.findViewById(R.id.manage_travelers_recycler_view);
        // Row 1 is the Child type; plus, plus, minus leaves a count of 1.
        View child = list.findViewHolderForAdapterPosition(1).itemView;
        child.findViewById(R.id.adapter_manage_plus_button).performClick();
        child.findViewById(R.id.adapter_manage_plus_button).performClick();
        child.findViewById(R.id.adapter_manage_minus_button).performClick();
        manage.findViewById(R.id.manage_travelers_save_button).performClick();
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(ManageTravellersFragment.class.toString()) == null);

        assertEquals("1 Adult, 1 Child", text(page(activity, 1), R.id.tap_visual_companion_text));
        assertEquals("1 Adult, 1 Child", text(barcode, R.id.tap_companion_text));
        idleUntil(() -> image.getDrawable() != before);
        // Byte 26 of the ticket, the second of the traveller bytes, now carries that one Child.
        assertEquals(1, Base64.decode(scan(image), Base64.NO_WRAP)[26]);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // With travellers saved, opening the tap screen again first shows the travellers screen
        // asking to confirm, and saving it unchanged lets the pager open.
        nav.getMenu().performIdentifierAction(R.id.nav_tap, 0);
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(ManageTravellersFragment.class.toString()) != null);
        manage = activity.getFragmentManager().findFragmentByTag(ManageTravellersFragment.class.toString()).getView();
        assertEquals(activity.getString(R.string.manage_travellers_header_please_confirm), text(manage, R.id.manage_travellers_header));
        manage.findViewById(R.id.manage_travelers_save_button).performClick();
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(ManageTravellersFragment.class.toString()) == null);
        // The reopened pager shows pages of its own.
        assertTrue(page(activity, 0).isAttachedToWindow());
    }

    @Test
    public void manageTravellersActivityStillAsksToConfirmWhenRecreated() {
        ActivityController<ManageTravellersActivity> controller = Robolectric.buildActivity(ManageTravellersActivity.class,
                new Intent().putExtra("TRAVEL_TYPE_RECONFIRM", true));
        open(controller);
        // recreate rebuilds the activity with the same intent, so TRAVEL_TYPE_RECONFIRM still
        // applies to the new instance.
        ManageTravellersActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.manage_travellers_header_please_confirm), text(activity.getWindow().getDecorView(), R.id.manage_travellers_header));
    }

    @Test
    public void manageTravellersActivityAsksToConfirmAndSaves() throws Exception {
        ManageTravellersActivity activity = open(Robolectric.buildActivity(ManageTravellersActivity.class,
                new Intent().putExtra("TRAVEL_TYPE_RECONFIRM", true)));
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.manage_travellers_header_please_confirm), text(root, R.id.manage_travellers_header));
        RecyclerView list = root.findViewById(R.id.manage_travelers_recycler_view);
        // Row 2 is the Senior type, added once on top of the default adult.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adapter_manage_plus_button).performClick();
        root.findViewById(R.id.manage_travelers_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved list formats through TravellerTypeViewModel.toString with its prefix, and
        // saving finishes the activity.
        assertEquals("TRAVEL ENTITLEMENT \u2013 1 Adult, 1 Senior", LocalSettings.getInstance().getTravellerTypeViewModel(activity).toString(activity));
        assertTrue(activity.isFinishing());
    }
}
