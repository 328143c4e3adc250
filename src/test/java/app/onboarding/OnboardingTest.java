/*
 * Drives the onboarding jobs through the app's real screens against the fare server's replacement:
 * sign-up, confirmation, log-on, forgotten and forced password change, and the change-password
 * screen under My Account. start opens OnboardingActivity with an ARG_FRAGMENT_TYPE extra (0
 * register, 2 log-on, 4 confirmation), and idle runs the work posted to the main looper. The view
 * helpers act only on the fragment on top of the container. Network answers arrive asynchronously,
 * so await polls a condition while idling, and results are read from toasts, the top fragment, the
 * activities started and what LocalSettings has saved. FareServerRule is also called directly to
 * set up accounts, read mail and check server-side effects.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.changepassword.ChangePasswordFragment;
import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.activities.LocalContentActivity;
import com.evdetor.sb.farego.activities.MyAccountActivity;
import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.CreateAccountRequest;
import com.evdetor.sb.farego.models.request.ResetPasswordRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.FareServerRule;

/** The onboarding jobs, driven through OnboardingActivity's own screens against the fare server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public FareServerRule server = new FareServerRule();

    private Activity activity;
    /**
     * Not final because the My Account test points the helpers at that activity's own fragment
     * container.
     */
    private int container = R.id.onboarding_fragment_container;

    private void start(Intent intent) {
        // setup takes the activity through create, start and resume; the idle that follows lets
        // the first fragment transaction run.
        activity = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        idle();
    }

    private void start(int type) {
        start(new Intent(server.context, OnboardingActivity.class).putExtra("ARG_FRAGMENT_TYPE", type));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round idles the main looper, so callbacks posted there by the network client can run.
     * The check then waits 10 ms, and the test fails once ten seconds have passed without the
     * condition holding.
     */
    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown as an AssertionError so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
    }

    /** The screen on top: fragments are added over each other in one container. */
    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(container);
    }

    private <T extends View> T view(int id) {
        // The lookup is limited to the top fragment's view, so a fragment lying underneath with
        // the same ids is never matched.
        return top().getView().findViewById(id);
    }

    /**
     * setText fires the field's text watchers, which is what updates the password strength label
     * and the save button state.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void clickRow(int recycler, int position) {
        RecyclerView list = view(recycler);
        // A RecyclerView binds no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition finds no holder for the row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only submits the form; callers wait for the answer themselves.
     */
    private void logOn(String user, String password) {
        start(2);
        assertTrue(top() instanceof LogonFragment);
        type(R.id.logon_email_edit, user);
        type(R.id.logon_password_edit, password);
        click(R.id.logon_logon_button);
    }

    private Intent awaitStarted() {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found is kept in the
        // array the lambda is allowed to write to.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void fillRegister(String email, int question, String answer) {
        type(R.id.register_email_edit, email);
        // A weak password is typed first to see the label say so, then replaced by a strong one.
        type(R.id.register_password_edit, "secret");
        assertEquals("Weak password", ((TextView) view(R.id.password_strength)).getText().toString());
        type(R.id.register_password_edit, "Secret123");
        assertEquals("Strong password", ((TextView) view(R.id.password_strength)).getText().toString());
        type(R.id.register_password_repeat_edit, "Secret123");
        // The question list opens on top of the register form and closes again when a row is
        // clicked, so the form keeps what was already typed.
        click(R.id.register_button_select_question);
        assertTrue(top() instanceof QuestionListFragment);
        clickRow(R.id.questions_recycle_view, question);
        assertTrue(top() instanceof RegisterFragment);
        type(R.id.register_secret_answer_edit, answer);
        click(R.id.register_register_button);
    }

    @Test
    public void signUpLinkRegistersThroughPersonalInfoAndCountryToConfirmation() throws Exception {
        start(2);
        Spanned signUp = (Spanned) ((TextView) view(R.id.logon_signup_info)).getText();
        // The sign-up text carries a link; the package manager must resolve it to
        // OnboardingActivity, and starting it with that intent opens the register form.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(signUp.getSpans(0, signUp.length(), URLSpan.class)[0].getURL()));
        assertEquals(OnboardingActivity.class.getName(),
                server.context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(link);
        assertTrue(top() instanceof RegisterFragment);

        // nanoTime makes the address unique, so repeated runs against the same server never reuse
        // an account.
        String email = "new." + System.nanoTime() + "@fares.example";
        fillRegister(email, 2, "42");
        // Read through the activity because the register form now lies beneath
        // PersonalInfoFragment, where view() does not look.
        assertEquals("What is your favourite number?", ((TextView) activity.findViewById(R.id.register_button_select_question)).getText().toString());
        assertTrue(top() instanceof PersonalInfoFragment);

        type(R.id.personal_info_first_name, "Ann");
        // a last name of the minimum length passes, as a first name of its minimum does
        String lastName = "L".repeat(AppConfig.instance.minLastNameLength);
        type(R.id.personal_info_last_name_edit, lastName);
        type(R.id.address_edit_address, "1 Main St");
        type(R.id.address_edit_zip, "12345");
        type(R.id.address_edit_city, "Springfield");
        type(R.id.address_edit_state, "IL");
        click(R.id.address_button_select_country);
        type(R.id.lookup_edit_search, "ne");
        // The country list filters as the text changes, so the test polls until "ne" leaves
        // exactly one row.
        await(() -> ((RecyclerView) view(R.id.lookup_recycle_view)).getAdapter().getItemCount() == 1);
        clickRow(R.id.lookup_recycle_view, 0);
        assertTrue(top() instanceof PersonalInfoFragment);
        assertEquals("Netherlands", ((TextView) view(R.id.address_button_select_country)).getText().toString());

        click(R.id.personal_info_create_account_button);
        // Without the terms accepted, the create button only shows a toast and sends nothing.
        assertEquals(activity.getString(R.string.personal_info_tos_must_be_accepted), toast());
        ((CompoundButton) view(R.id.personal_info_accept_tos_toggle)).setChecked(true);
        click(R.id.personal_info_create_account_button);
        await(() -> top() instanceof ConfirmationFragment);
        // Reloaded because the activity wrote the settings after the instance was last read.
        LocalSettings.getInstance().loadPreferences(activity);
        assertEquals(email, LocalSettings.getInstance().emailAddress);
        // the kept request holds no password and no secret answer
        CreateAccountRequest kept = new Gson().fromJson(LocalSettings.getInstance()
                .getPreference(activity, "PREF_CREATE_ACCOUNT_REQUEST"), CreateAccountRequest.class);
        assertEquals(email, kept.username);
        assertNull(kept.password);
        assertNull(kept.securityAnswer);

        // Confirming and logging on lets the account data show what the form actually sent, with
        // the chosen country stored as its code.
        FareServerRule.confirm(email);
        FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(email, "Secret123"))).success();
        AccountDataResponse data = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        assertEquals(lastName, data.lastName);
        assertEquals("IL", data.state);
        assertEquals("NL", data.country);
        assertEquals("12345", data.postalCode);
    }

    @Test
    public void aRecreatedSignUpLinkScreenShowsOneRegisterStep() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fgmonboarding://signup"))).setup();
        // After recreation the back stack must still hold a single register step, so the restored
        // activity must not add the form a second time.
        activity = controller.recreate().get();
        idle();
        assertTrue(top() instanceof RegisterFragment);
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void closingTheKeyboardGivesTheRegisterFormItsBottomMarginBack() {
        start(0);
        RegisterFragment register = (RegisterFragment) top();
        View scroll = view(R.id.register_scrollview);
        int margin = ((FrameLayout.LayoutParams) scroll.getLayoutParams()).bottomMargin;
        // The scroll view starts with a bottom margin, which the keyboard callbacks take away and
        // then put back.
        assertTrue(margin > 0);
        register.onKeyboardShown();
        assertEquals(0, ((FrameLayout.LayoutParams) scroll.getLayoutParams()).bottomMargin);
        register.onKeyboardHidden();
        assertEquals(margin, ((FrameLayout.LayoutParams) scroll.getLayoutParams()).bottomMargin);
    }

    @Test
    public void anAnswerThatFailsTheQuestionsRegexIsRefusedWithItsFeedback() {
        start(0);
        // Question 2 only accepts digits, so "forty-two" is refused with that question's own
        // feedback and the form stays on top.
        fillRegister("new." + System.nanoTime() + "@fares.example", 2, "forty-two");
        assertEquals("Please give digits only.", toast());
        assertTrue(top() instanceof RegisterFragment);
    }

    @Test
    public void confirmationResendsTheMailOpensMailAppContactAndLogOn() throws Exception {
        String user = server.newAccount();
        // The saved address tells the confirmation screen which account to resend the mail to.
        LocalSettings.getInstance().emailAddress = user;
        LocalSettings.getInstance().savePreferences(server.context);
        start(4);
        assertTrue(top() instanceof ConfirmationFragment);

        click(R.id.confirmation_resend_email_button);
        await(() -> activity.getString(R.string.confirmation_email_resent).equals(toast()));
        // The resent mail must carry the confirmation link for this account.
        assertTrue(FareServerRule.mail(user).contains("/test/confirm?username=" + user));

        click(R.id.confirmation_email_button);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent target = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(target.hasCategory(Intent.CATEGORY_APP_EMAIL));
        // The mail button starts only the chooser, with no second activity behind it.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.confirmation_contact_us_button);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalContentActivity.class.getName(), contact.getComponent().getClassName());
        // Contact opens LocalContentActivity with content type 4.
        assertEquals(4, contact.getIntExtra("ARG_FRAGMENT_TYPE", -1));

        click(R.id.confirmation_login_button);
        // The log-on button opens onboarding at the log-on screen (type 2) and closes this
        // activity.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("ARG_FRAGMENT_TYPE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logOnStoresTheTokenAndOpensHome() {
        // Clearing the token first makes sure the token checked at the end comes from this log-on.
        LocalSettings.getInstance().loginToken = "";
        LocalSettings.getInstance().savePreferences(server.context);
        logOn(server.username, FareServerRule.PASSWORD);
        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(LocalSettings.getInstance().getLoginToken(activity).startsWith("Bearer "));
        assertEquals(server.username, LocalSettings.getInstance().emailAddress);
    }

    @Test
    public void logOnErrors() {
        // a wrong password shows the server's message and stays on the log-on screen
        logOn(server.username, "Wrong1234");
        await(() -> "User name or password is wrong".equals(toast()));
        assertTrue(top() instanceof LogonFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an unconfirmed account (0014) shows the reconfirm screen
        String unconfirmed = server.newAccount();
        logOn(unconfirmed, FareServerRule.PASSWORD);
        // 0014 switches to the confirmation screen in its reconfirm form rather than starting
        // another activity.
        await(() -> top() instanceof ConfirmationFragment);
        assertEquals(activity.getString(R.string.code_0014), toast());
        assertEquals(activity.getString(R.string.confirmation_header_small_reconfirm),
                ((TextView) view(R.id.confirmation_header_text_large)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aMustChangePasswordAnswerArrivingAfterTheLogOnScreenIsGoneIsDropped() throws Exception {
        start(2);
        Fragment logon = top();
        FareServerRule.call(cb -> server.api().resetPassword(cb, new ResetPasswordRequest(server.username, "question", "answer"))).success();
        // The temporary password is everything after the fixed prefix of the reset mail.
        String temporary = FareServerRule.mail(server.username).substring("Your temporary password: ".length());
        ServerExceptionInfo error = FareServerRule.call(cb -> server.api().authenticate(cb,
                new AuthenticateRequest(server.username, temporary))).error;
        assertTrue(error.mustChangePassword());
        // Executing the removal at once means the fragment is already detached when the error is
        // handed to it.
        activity.getFragmentManager().beginTransaction().remove(logon).commit();
        activity.getFragmentManager().executePendingTransactions();
        ((LogonFragment) logon).onError(error);
        // The late must-change-password answer must open no screen, so the container stays empty.
        assertNull(top());
    }

    @Test
    public void forgotPasswordSendsTheResetAndLeadsToLogOn() throws Exception {
        LocalSettings.getInstance().emailAddress = server.username;
        LocalSettings.getInstance().savePreferences(server.context);
        start(2);
        click(R.id.logon_forgot_password);
        assertTrue(top() instanceof ForgotPasswordFragment);
        // The form is prefilled from the saved email address.
        assertEquals(server.username, ((TextView) view(R.id.forgot_pw_email_edit)).getText().toString());
        click(R.id.lforgot_pw_submit_button);
        await(() -> top() instanceof ForgotPasswordConfirmationFragment);
        assertEquals(activity.getString(R.string.forgot_password_sent_success), toast());
        assertTrue(FareServerRule.mail(server.username).startsWith("Your temporary password: "));

        click(R.id.forgot_pw_confirm_login_button);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("ARG_FRAGMENT_TYPE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mustChangePasswordChangesItAndLogsOnWithTheNewOne() throws Exception {
        FareServerRule.call(cb -> server.api().resetPassword(cb, new ResetPasswordRequest(server.username, "question", "answer"))).success();
        String temporary = FareServerRule.mail(server.username).substring("Your temporary password: ".length());
        logOn(server.username, temporary);
        await(() -> top() instanceof ChangePasswordFragment);
        // The old-password field is hidden here because the temporary password was just used to
        // log on.
        assertEquals(View.GONE, view(R.id.change_password_old).getVisibility());
        assertEquals(server.username, ((TextView) view(R.id.change_password_user_name)).getText().toString());

        type(R.id.change_password_new, "Changed123");
        // Save stays disabled until the repeated password matches the new one.
        assertFalse(view(R.id.change_password_save_button).isEnabled());
        type(R.id.change_password_repeat, "Changed123");
        assertTrue(view(R.id.change_password_save_button).isEnabled());
        click(R.id.change_password_save_button);

        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // After saving, Home is started and the log-on screen holds the new password.
        assertTrue(top() instanceof LogonFragment);
        assertEquals("Changed123", ((TextView) view(R.id.logon_password_edit)).getText().toString());
    }

    @Test
    public void changePasswordFromMyAccountRefusesAWrongOldPasswordThenChangesIt() {
        activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // This activity uses its own container, so the helpers are pointed at it before any
        // lookup.
        container = R.id.my_account_fragment_container;
        idle();
        click(R.id.my_account_button_change_pw);
        assertTrue(top() instanceof ChangePasswordFragment);
        // Coming from My Account, the old password must be entered, so its field is shown.
        assertEquals(View.VISIBLE, view(R.id.change_password_old).getVisibility());

        type(R.id.change_password_old, "Wrong1234");
        type(R.id.change_password_new, "Changed123");
        type(R.id.change_password_repeat, "Changed123");
        click(R.id.change_password_save_button);
        // the server's 0010 (wrong old password) shows the text of 0011
        await(() -> activity.getString(R.string.code_0011).equals(toast()));
        assertTrue(top() instanceof ChangePasswordFragment);

        type(R.id.change_password_old, FareServerRule.PASSWORD);
        assertTrue(view(R.id.change_password_save_button).isEnabled());
        click(R.id.change_password_save_button);
        // A successful save leaves the change screen; the following API log-on proves the server
        // took the new password.
        await(() -> !(top() instanceof ChangePasswordFragment));
        assertEquals(activity.getString(R.string.change_password_success), toast());
        FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(server.username, "Changed123"))).success();
    }
}
