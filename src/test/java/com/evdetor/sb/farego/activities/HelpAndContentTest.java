/*
 * Exercises the help and content screens through their activities: the FAQ list and its search,
 * call and mail actions, bundled help pages, local pages by type and by deep link, external pages
 * with their timeout, the settings switches and app info. Small helpers build intents with one
 * string extra, reach the shared web view's shadow, read raw resources for comparison, and poll
 * the FAQ filter until its result reaches the list. Most checks compare what a WebView was given
 * with the raw resource it should show.
 */
package com.evdetor.sb.farego.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.faq.FaqWebFragment;
import app.faq.HtmlBridge;
import app.travel.util.AppConfig;
import app.travel.util.AppUtils;

import com.sb.evdetor.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.FareServerRule;

/** Help/FAQ, help pages, local and external content, settings and app info, through their activities. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndContentTest {

    /**
     * The anonymous subclass's instance initializer sets logOn to false while the rule is
     * constructed, before it runs for any test.
     */
    @Rule public FareServerRule server = new FareServerRule() {{ logOn = false; }};

    /**
     * Builds an explicit intent for the given activity carrying one string extra, used here for
     * the help file name and the external URL.
     */
    private static Intent intent(Class<?> type, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
    }

    /**
     * Every content activity here uses the same web view id, so one helper serves the help, local
     * and external screens.
     */
    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_content_web_view));
    }

    /**
     * getIdentifier returns 0 for an unknown name, and openRawResource then throws. The \A
     * delimiter matches only at the start of input, so next() returns the whole stream. An empty
     * resource would make next() throw NoSuchElementException.
     */
    private static String raw(String name) {
        Context app = RuntimeEnvironment.getApplication();
        InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier(name, "raw", app.getPackageName()));
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Types the text and waits for the filter thread's result to reach the list. */
    private static RecyclerView search(Activity activity, String text, int expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.faq_edit_search)).setText(text);
        RecyclerView list = activity.findViewById(R.id.faq_recycle_view);
        // The loop ends on the expected count or after 5000 ms, whichever comes first, so a
        // timeout surfaces as a count mismatch in the assertion below.
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter().getItemCount() != expected && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, list.getAdapter().getItemCount());
        // The list is measured and laid out at 480 by 800 so it creates its row views, which
        // getChildAt needs before a row can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void faqListFiltersCallsMailsAndOpensHelpPage() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("App version 1.0.2", ((TextView) activity.findViewById(R.id.faq_version)).getText().toString());
        // An empty query shows all four entries and an unmatched one shows none. The upper-case
        // query WHICH matches exactly one.
        search(activity, "", 4);
        search(activity, "zzz", 0);
        RecyclerView list = search(activity, "WHICH", 1);
        // Clicking an entry starts HelpActivity again with the page name as ARG_RESOURCE_HELP_FILE
        // rather than opening the page in place.
        list.getChildAt(0).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("help_04.html", help.getStringExtra("ARG_RESOURCE_HELP_FILE"));

        // The call button dials rather than calls, with a tel URI holding the configured number.
        activity.findViewById(R.id.faq_call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals(AppConfig.instance.helpPhoneNumber, call.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.faq_send_email_button).performClick();
        // The mail intent is found inside the started intent under EXTRA_INTENT, the way a chooser
        // wraps its target.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.instance.helpEmailAddress, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.faq_topic_email), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void offlineFaqEntryAsksToGoOnline() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // With no active network the device counts as offline, so tapping an entry starts nothing
        // and shows the go-online toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(activity, "", 4).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.home_need_to_go_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPageFillsVersionAndSurvivesRecreation() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class,
                intent(HelpActivity.class, "ARG_RESOURCE_HELP_FILE", "help_04.html")).setup();
        HelpActivity activity = controller.get();
        assertEquals("Help", ((TextView) activity.findViewById(R.id.faq_web_title_text)).getText().toString());
        ShadowWebView web = web(activity);
        // The page's raw HTML is loaded as data first.
        assertEquals(raw("help_04"), web.getLastLoadData().data);
        WebView view = activity.findViewById(R.id.web_content_web_view);
        // Finishing the page makes the view visible and loads a javascript URL that hands content
        // to the bridge registered as Android. createHtml is called directly here on the raw page,
        // to check that the version is filled into it.
        web.getWebViewClient().onPageFinished(view, "about:blank");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.Android.createHtml("));
        String html = ((HtmlBridge) web.getJavascriptInterface("Android")).createHtml(raw("help_04"));
        assertTrue(html, html.contains("version 1.0.2 of"));

        // After recreation the container holds exactly one child, a FaqWebFragment, so restoring
        // the activity did not add a second page.
        activity = controller.recreate().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.base_fragment_container) instanceof FaqWebFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.base_fragment_container)).getChildCount());
    }

    @Test
    public void helpPageResumedWithinASecondShowsOneProgressDialogThatCloses() {
        // The pause and resume happen before any time passes, yet after one second only one
        // progress dialog has been shown. Finishing the page closes it within another second.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class,
                intent(HelpActivity.class, "ARG_RESOURCE_HELP_FILE", "help_04.html")).setup().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        WebView view = controller.get().findViewById(R.id.web_content_web_view);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void missingHelpPageShowsErrorPage() {
        // An unknown help file name loads the bundled error page in its place.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                intent(HelpActivity.class, "ARG_RESOURCE_HELP_FILE", "help_99.html")).setup().get();
        assertEquals(raw("error"), web(activity).getLastLoadData().data);
    }

    @Test
    public void localContentByTypeAndByDeepLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] pages = {"security", "privacy", "tos", "support", "battery_info"};
        // Types 1 to 5 map in order onto the pages array, so type 1 opens security and type 5
        // battery_info. Each started intent is then fed to LocalContentActivity.
        for (int type = 1; type <= 5; type++) {
            AppUtils.openLocalContent(host, type);
            Intent started = shadowOf(host).getNextStartedActivity();
            Activity content = Robolectric.buildActivity(LocalContentActivity.class, started).setup().get();
            assertEquals(raw(pages[type - 1]), web(content).getLastLoadData().data);
        }

        // A browsable VIEW intent with the fgmcontent scheme resolves through the manifest to
        // LocalContentActivity, which picks the page from the part after the scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fgmcontent://tos")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LocalContentActivity.class.getName(), host.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity content = Robolectric.buildActivity(LocalContentActivity.class, link).setup().get();
        assertEquals(raw("tos"), web(content).getLastLoadData().data);
    }

    @Test
    public void externalContentLoadsUrlAndTimesOut() throws Exception {
        Intent start = intent(ExternalContentActivity.class, "ARG_RESOURCE_URI", AppConfig.instance.planTripUrl)
                .putExtra("ARG_RESOURCE_TITLE", "Plan a trip");
        ExternalContentActivity activity = Robolectric.buildActivity(ExternalContentActivity.class, start).setup().get();
        // The web view appears only after a delay, so the test polls for up to five seconds while
        // idling the main looper.
        for (long end = System.currentTimeMillis() + 5000; activity.findViewById(R.id.web_content_web_view) == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // planTripUrl resolves under the test server's base address.
        assertEquals("http://127.0.0.1:8089/content/plan-trip", web(activity).getLastLoadedUrl());
        assertEquals("Plan a trip", ((TextView) activity.findViewById(R.id.faq_web_title_text)).getText().toString());
        // Both configured URLs are opened over a real connection, and the test server must answer
        // each with 200.
        for (String url : new String[] {AppConfig.instance.planTripUrl, AppConfig.instance.tariffInfoUrl}) {
            assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }

        // The timeout falls between 29 and 31 seconds of main-looper time: the activity is not yet
        // finishing at 29, and by 31 it shows the timeout toast and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.web_time_out), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSwitchesSavedAndReadBack() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SwitchCompat barcode = controller.get().findViewById(R.id.settings_toggle_barcode);
        SwitchCompat reload = controller.get().findViewById(R.id.settings_toggle_auto_reload);
        // Both switches start off in a fresh preferences file.
        assertFalse(barcode.isChecked() || reload.isChecked());
        barcode.performClick();
        reload.performClick();
        // After the activity is torn down, both choices are found in the FAREGO_LOCAL_SETTINGS
        // preferences under their keys.
        controller.pause().stop().destroy();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("PREF_SHOW_BARCODE_AT_START_UP", false));
        assertTrue(prefs.getBoolean("PREF_AUTO_RELOAD_BALANCE", false));

        // One flag is changed directly in the file, so the second activity must show the barcode
        // switch on and the reload switch off, read from preferences.
        prefs.edit().putBoolean("PREF_AUTO_RELOAD_BALANCE", false).commit();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.settings_toggle_barcode)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.settings_toggle_auto_reload)).isChecked());
        // The back button finishes the settings screen.
        again.findViewById(R.id.back_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void appInfoShowsVersion() {
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // The app info screen shows the version name and, in brackets, the version code.
        assertEquals("Version 1.0.2 (60)", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        // Its back button finishes the activity too.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
