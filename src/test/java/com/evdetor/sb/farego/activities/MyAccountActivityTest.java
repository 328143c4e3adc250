/*
 * Drives MyAccountActivity against the test fare server that FareServerRule provides: each test
 * opens the activity on a chosen start page, taps through its fragments, and then reads the
 * account back from the server and the local cache. The helpers treat the fragment whose view is
 * the last child of the container as the page on top. Server calls run off the main thread, so
 * waitFor repeatedly idles the main looper until a condition holds or ten seconds pass. Fragment
 * identity, toast text and server state are the observable results, and several tests call
 * fragment callbacks directly to feed in crafted responses.
 */
package com.evdetor.sb.farego.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.ChangeQuestionFragment;
import app.account.CountryLookupFragment;
import app.account.EditAccountFragment;
import app.account.HistoryFragment;
import app.account.MyAccountFragment;
import app.account.StateLookupFragment;
import app.changepassword.ChangePasswordFragment;
import app.network.ApiCallback;
import app.onboarding.QuestionListFragment;
import app.payment.PaymentMethodListFragment;
import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.request.TravelStatusRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.AccountHistoryResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.History;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sb.evdetor.R;

import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.FareServerRule;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    /**
     * Gives each test a running server, an account identified by server.username, a login token
     * and server.context.
     */
    @Rule public FareServerRule server = new FareServerRule();

    /**
     * Set by open(); every helper that reads the screen uses the most recently built activity.
     */
    private MyAccountActivity activity;

    @Test
    public void overviewShowsAccountAndOpensEachScreen() {
        TravelStatusResponse status = FareServerRule.call(cb -> server.api().travelStatus(cb, new TravelStatusRequest(
                LocalSettings.getInstance().getLoginToken(server.context), "robolectric-device"))).success();
        LocalSettings.getInstance().putString(server.context, "PREF_ACCOUNT_STATUS", new Gson().toJson(status));
        MyAccountFragment overview = openOverview();
        View page = overview.getView();
        assertEquals(server.username, text(page, R.id.my_account_email));
        assertEquals(View.VISIBLE, page.findViewById(R.id.my_account_button_settings).getVisibility());
        // The overview's load also fills the local cache, so the cached account data matches the
        // server's username.
        assertEquals(server.username, LocalSettings.getInstance().getAccountData(activity).username);

        // clickAndBack returns the fragment opened by each button and pops it, so every button
        // here starts from the overview.
        assertEquals(EditAccountFragment.class, clickAndBack(page, R.id.my_account_edit).getClass());
        assertEquals(HistoryFragment.class, clickAndBack(page, R.id.my_account_button_history).getClass());
        assertEquals(ChangeQuestionFragment.class, clickAndBack(page, R.id.my_account_button_change_security_questions).getClass());
        ChangePasswordFragment password = (ChangePasswordFragment) clickAndBack(page, R.id.my_account_button_change_pw);
        assertEquals(ChangePasswordFragment.PasswordChangeMode.InitiatedByUser, password.mode);
        Fragment payment = clickAndBack(page, R.id.my_account_button_payment_method);
        // The payment button reuses the activity's own paymentFragment rather than creating a new
        // fragment.
        assertSame(activity.paymentFragment, payment);
        assertEquals(PaymentMethodListFragment.class, payment.getClass());
        // After five opens and pops, the same overview instance must be on top again.
        assertSame(overview, top());

        page.findViewById(R.id.my_account_button_settings).performClick();
        assertEquals(AutoReloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.my_account_button_device_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The device-info dialog shows the maskedId taken from the stored travel status.
        assertEquals(status.maskedId, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void editAccountWithLookupsUpdatesServerAndCache() {
        // The edit page is expected to start pre-filled with the server's first name "Ann".
        View page = clickOpen(openOverview().getView(), R.id.my_account_edit).getView();
        assertEquals("Ann", text(page, R.id.edit_account_edit_first_name));
        type(page, R.id.edit_account_edit_first_name, "Anna");
        type(page, R.id.edit_account_edit_middle_name, "B");
        type(page, R.id.edit_account_edit_last_name, "Leeson");
        type(page, R.id.address_edit_address, "1 Main St");
        type(page, R.id.address_edit_zip, "12345");
        type(page, R.id.address_edit_city, "Springfield");

        CountryLookupFragment country = (CountryLookupFragment) clickOpen(page, R.id.address_button_select_country);
        // Filtering the countries by "uni" must leave exactly two rows; tapping row 1 selects
        // "United States" and closes the lookup, so the button on the edit page shows the name.
        pick(country.getView(), "uni", 2, 1);
        assertEquals("United States", text(page, R.id.address_button_select_country));
        StateLookupFragment state = (StateLookupFragment) clickOpen(page, R.id.address_button_select_state);
        // Before any filter is typed, the state list's first row is "California"; the filter "NEW"
        // then narrows it to one row, New York.
        assertEquals("California", text(row(state.getView(), 0), R.id.adapter_lookup_text));
        pick(state.getView(), "NEW", 1, 0);
        assertEquals("New York", text(page, R.id.address_button_select_state));

        page.findViewById(R.id.edit_account_save_button).performClick();
        // Saving is asynchronous; the success toast marks its end, and the extra idle lets the
        // page pop back to the overview.
        waitFor(() -> activity.getString(R.string.edit_account_success).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        AccountDataResponse onServer = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        // The server stores the state and country as codes (NY, US) although the buttons show
        // their names.
        assertEquals("Anna B Leeson|1 Main St|12345|Springfield|NY|US", fields(onServer));
        // The local cache must hold exactly what the server holds after saving.
        assertEquals(fields(onServer), fields(LocalSettings.getInstance().getAccountData(activity)));
        assertTrue(top() instanceof MyAccountFragment);
        assertEquals("Anna B Leeson", text(top().getView(), R.id.my_account_name));
    }

    @Test
    public void editAccountRefusesInvalidInput() throws Exception {
        // Start type 1 opens EditAccountFragment directly, without the overview.
        EditAccountFragment edit = (EditAccountFragment) open(1);
        View page = edit.getView();
        type(page, R.id.edit_account_edit_first_name, "Ann");
        type(page, R.id.edit_account_edit_last_name, "Lee");
        String[][] cases = {
                {"edit_account_edit_first_name", "A", "personal_info_invalid_first_name"},
                {"edit_account_edit_last_name", "L", "personal_info_invalid_last_name"},
                {"address_edit_zip", "1234", "zip_code_invalid"},
                {"address_edit_zip", "12345x", "zip_code_invalid"},
        };
        for (String[] c : cases) {
            // The view ID is looked up from its name, so each case row can name the field as a
            // string.
            int id = activity.getResources().getIdentifier(c[0], "id", activity.getPackageName());
            String before = text(page, id);
            // Only one field is wrong at a time; the previous value is put back after each case so
            // the next case tests one rule alone.
            type(page, id, c[1]);
            page.findViewById(R.id.edit_account_save_button).performClick();
            assertEquals(c[0], string(c[2]), ShadowToast.getTextOfLatestToast());
            // A refused save must leave the button enabled, so the user can correct the field and
            // save again.
            assertTrue(page.findViewById(R.id.edit_account_save_button).isEnabled());
            type(page, id, before);
        }
        // the build's config leaves the address optional; the mandatory rule as another build sets it
        java.lang.reflect.Field mandatory = AppConfig.class.getField("addressFieldsMandatory");
        mandatory.setAccessible(true);
        // Although the name fields are valid, the empty address now makes the save fail with the
        // mandatory-address toast.
        mandatory.setBoolean(AppConfig.instance, true);
        page.findViewById(R.id.edit_account_save_button).performClick();
        assertEquals(string("address_mandatory_but_missing"), ShadowToast.getTextOfLatestToast());
        idle();
        AccountDataResponse onServer = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        // Every save in this test was refused, so the server still holds only "Ann Lee" and no
        // address; the null fields print as "null" through string concatenation in fields().
        assertEquals("Ann Lee|null|null|null|null|null", fields(onServer));
    }

    @Test
    public void editAccountSavesALastNameOfTheMinimumLength() {
        View page = open(1).getView();
        // Takes as many letters of "Li" as the configured minimum, so a minimum of 1 gives "L" and
        // 2 gives "Li"; a minimum above 2 would make substring throw.
        String last = "Li".substring(0, AppConfig.instance.minLastNameLength);
        type(page, R.id.edit_account_edit_first_name, "Ann");
        type(page, R.id.edit_account_edit_last_name, last);
        page.findViewById(R.id.edit_account_save_button).performClick();
        waitFor(() -> string("edit_account_success").equals(ShadowToast.getTextOfLatestToast()));
        AccountDataResponse onServer = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        // getFullName joins the first and last names with one space, giving "Ann Li" when the
        // minimum is 2.
        assertEquals("Ann " + last, onServer.getFullName());
    }

    @Test
    public void changePasswordFromAccount() {
        View page = clickOpen(openOverview().getView(), R.id.my_account_button_change_pw).getView();
        type(page, R.id.change_password_new, "Better456");
        type(page, R.id.change_password_repeat, "Better456");
        type(page, R.id.change_password_old, FareServerRule.PASSWORD);
        assertTrue(page.findViewById(R.id.change_password_save_button).isEnabled());
        page.findViewById(R.id.change_password_save_button).performClick();
        // A successful change returns to the overview; only then is the toast checked.
        waitFor(() -> top() instanceof MyAccountFragment);
        assertEquals(string("change_password_success"), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password must succeed, which shows the server really changed it.
        FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(server.username, "Better456"))).success();
    }

    @Test
    public void securityQuestionsPickedAndSaved() {
        ChangeQuestionFragment questions = (ChangeQuestionFragment) clickOpen(openOverview().getView(), R.id.my_account_button_change_security_questions);
        View page = questions.getView();
        int[] buttons = {R.id.change_question_button_select_question_1, R.id.change_question_button_select_question_2, R.id.change_question_button_select_question_3};
        for (int i = 0; i < 3; i++) {
            // Each button opens its own list; row i+1 is tapped, so buttons 1, 2 and 3 get the
            // questions at indices 1, 2 and 3.
            QuestionListFragment list = (QuestionListFragment) clickOpen(page, buttons[i]);
            row(list.getView(), i + 1).performClick();
            idle();
            // Picking a row pops the list and writes that question's TITLE onto the button that
            // opened it.
            assertEquals(questions.questionList.QUESTIONS[i + 1].TITLE, text(page, buttons[i]));
        }
        assertSame(questions, top());
        type(page, R.id.change_question_answer_edit_1, "Paris");
        type(page, R.id.change_question_answer_edit_2, "42");
        type(page, R.id.change_question_answer_edit_3, "Oak School");
        page.findViewById(R.id.change_question_save_button).performClick();
        waitFor(() -> top() instanceof MyAccountFragment);
        assertEquals(string("change_question_success"), ShadowToast.getTextOfLatestToast());
        AccountDataResponse onServer = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        // The three questions picked from rows 1, 2 and 3 are expected on the server as question
        // ids 2, 3 and 4.
        assertEquals("2 3 4", onServer.securityQuestions.get(0).id + " " + onServer.securityQuestions.get(1).id + " " + onServer.securityQuestions.get(2).id);
    }

    @Test
    public void securityQuestionsRefuseDuplicatesAndBadAnswers() {
        openOverview();
        // Start type 6 opens ChangeQuestionFragment; the overview is opened first so the account
        // data is loaded.
        ChangeQuestionFragment questions = (ChangeQuestionFragment) open(6);
        View page = questions.getView();
        // These three calls leave a repeated question choice, which the save refuses with the
        // different-questions message.
        questions.onItemClick(null, 1, 1);
        questions.onItemClick(null, 1, 2);
        questions.onItemClick(null, 3, 3);
        page.findViewById(R.id.change_question_save_button).performClick();
        assertEquals(string("change_question_please_select_different_questions"), ShadowToast.getTextOfLatestToast());
        // This call removes the repeat, so the next refusal comes from an answer and not from the
        // choice of questions.
        questions.onItemClick(null, 2, 2);
        type(page, R.id.change_question_answer_edit_1, "Paris");
        type(page, R.id.change_question_answer_edit_2, "forty");
        type(page, R.id.change_question_answer_edit_3, "Oak School");
        page.findViewById(R.id.change_question_save_button).performClick();
        // The answer "forty" fails question 2's own check; the toast is the question label, the
        // number 2, and that question's FEEDBACK text.
        assertEquals(string("change_question_question") + "2: " + questions.questionList.QUESTIONS[2].FEEDBACK, ShadowToast.getTextOfLatestToast());
        type(page, R.id.change_question_answer_edit_2, "");
        page.findViewById(R.id.change_question_save_button).performClick();
        // An empty answer is checked with the same "question 2:" prefix but a fixed message
        // instead of the question's FEEDBACK.
        assertEquals(string("change_question_question") + "2: " + string("register_secret_answer_may_not_be_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.change_question_save_button).isEnabled());
        idle();
        // No refusal navigates away, so the question page stays on top after idling.
        assertSame(questions, top());
    }

    @Test
    public void singleSecurityQuestionCanBeSavedAgainAfterARefusal() {
        openOverview();
        ChangeQuestionFragment questions = new ChangeQuestionFragment();
        // The fragment is set to single-question mode before it is added, so only the first answer
        // field is used.
        questions.useMultipleQuestions = false;
        activity.getNavigator().addFragment(R.id.my_account_fragment_container, questions, true);
        idle();
        View save = questions.getView().findViewById(R.id.change_question_save_button);
        save.performClick();
        // With no answer typed, the refusal happens before any server call and the button stays
        // enabled.
        assertEquals(string("register_secret_answer_may_not_be_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        // the server refuses an answer of spaces
        type(questions.getView(), R.id.change_question_answer_edit_1, "   ");
        save.performClick();
        // The server's refusal arrives asynchronously; the re-enabled button marks that the
        // request has finished, and the page must still be on top.
        waitFor(save::isEnabled);
        assertSame(questions, top());
    }

    @Test
    public void expiredSessionReportedAfterLeavingAPageIsDropped() {
        View overview = openOverview().getView();
        ServerExceptionInfo late = new ServerExceptionInfo();
        late.response = new BaseResponse(ServerExceptionInfo.CODE_NEEDS_TO_LOGIN);
        for (int id : new int[] {R.id.my_account_button_change_security_questions, R.id.my_account_edit}) {
            Fragment page = clickAndBack(overview, id);
            ((ApiCallback) page).onError(late);
        }
    }

    @Test
    public void historyListsEntriesRefreshesAndShowsDetails() throws Exception {
        // The top-up is made before the history opens, so the history's first load contains it.
        topUp();
        HistoryFragment history = (HistoryFragment) clickOpen(openOverview().getView(), R.id.my_account_button_history);
        RecyclerView list = history.getView().findViewById(R.id.history_recycler_view);
        // Two rows are expected: a week section row followed by the single top-up entry.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        // Row 0 is the section header, whose text starts with the week label and a space.
        assertTrue(text(row(history.getView(), 0), R.id.adapter_history_section_text).startsWith(string("account_history_week") + " "));
        View entry = row(history.getView(), 1);
        assertEquals("Account activity", text(entry, R.id.adapter_history_text_type));
        assertEquals("Top up VISA ****1111", text(entry, R.id.adapter_history_text_description));
        assertEquals("$10.00", text(entry, R.id.adapter_history_text_amount));
        // The entry's icon is checked by the resource it was created from.
        assertEquals(R.mipmap.info27pix, shadowOf(((ImageView) entry.findViewById(R.id.adapter_history_image)).getDrawable()).getCreatedFromResId());

        entry.findViewById(R.id.adapter_history_frame_layout_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String details = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The details dialog lists the amount on its own line, followed by a transaction ID.
        assertTrue(details, details.contains("Amount: $10.00\n") && details.contains("Transaction ID"));

        topUp();
        history.onRefresh();
        // A second top-up falls in the same week, so a refresh adds one entry and no new section,
        // giving three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void historyInsertsAWeekRowWhereTheWeekChanges() {
        HistoryFragment history = (HistoryFragment) open(2);
        // The page's own first load has to finish before the crafted response is passed in, or
        // that load could replace it.
        waitFor(() -> !history.progressRequested);
        AccountHistoryResponse response = new AccountHistoryResponse();
        String[] dates = {"2024-03-20T10:00:00Z", "2024-03-18T09:00:00Z", "2024-03-13T08:00:00Z", "2024-03-20T07:00:00Z"};
        response.history = new History[dates.length];
        for (int i = 0; i < dates.length; i++) {
            response.history[i] = new History();
            response.history[i].dateTime = dates[i];
            response.history[i].type = "TOP_UP";
        }
        // The response is passed straight to the success callback, and the fragment rewrites
        // historyResponse.history with section rows added.
        history.onSuccess(response);
        StringBuilder rows = new StringBuilder();
        for (History h : history.historyResponse.history) {
            // Section rows print their title and entries print their day of month, so the result
            // shows where headers were added.
            rows.append(h.isSection() ? h.sectionTitle : h.dateTime.substring(8, 10)).append(',');
        }
        // A header is added wherever the week differs from the entry before it, not once per week:
        // the 20th and 18th share week 12, the 13th starts week 11, and the last 20th starts week
        // 12 again.
        assertEquals("Week 12,20,18,Week 11,13,Week 12,20,", rows.toString());
    }

    @Test
    public void historyDetailsOfAnEntryWithoutTypeShowTheUtcTimeInTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with an offset from UTC is used so the test can tell whether the date was
        // converted to local time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            HistoryFragment history = (HistoryFragment) open(2);
            waitFor(() -> !history.progressRequested);
            AccountHistoryResponse response = new AccountHistoryResponse();
            response.history = new History[] {new History()};
            response.history[0].dateTime = "2024-03-20T10:00:00Z";
            history.onSuccess(response);
            // 1710928800000 ms is the same instant as the entry's 2024-03-20T10:00:00Z, formatted
            // with the app's own formatter in the New York zone.
            String local = DateTimeUtils.formatDate(activity, new Date(1710928800000L), 1);
            // Row 1 is the entry, because row 0 is the week header added in front of it.
            View entry = row(history.getView(), 1);
            assertEquals(local, text(entry, R.id.adapter_history_text_date));
            entry.findViewById(R.id.adapter_history_frame_layout_view).performClick();
            String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
            // With no type set, the details dialog holds nothing but the local date and a newline.
            assertEquals(local + "\n", details);
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    private Fragment open(int type) {
        // ARG_FRAGMENT_TYPE chooses the first page; the tests use 0 for the overview, 1 for
        // editing, 2 for history and 6 for security questions.
        Intent intent = new Intent(server.context, MyAccountActivity.class).putExtra("ARG_FRAGMENT_TYPE", type);
        // setup() drives the activity through create, start and resume, then the looper is idled
        // so the first fragment is attached.
        activity = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();
        idle();
        return top();
    }

    /** The overview, once the server's account data is shown. */
    private MyAccountFragment openOverview() {
        MyAccountFragment overview = (MyAccountFragment) open(0);
        // "Ann Lee" is the name the server's account starts with; waiting for it ensures the
        // overview's account request has finished.
        waitFor(() -> "Ann Lee".equals(text(overview.getView(), R.id.my_account_name)));
        return overview;
    }

    /** The page shown on top: the last view in the container. */
    private Fragment top() {
        ViewGroup container = activity.findViewById(R.id.my_account_fragment_container);
        // Pages are added on top of one another in the container, so the last child view belongs
        // to the visible page.
        View last = container.getChildAt(container.getChildCount() - 1);
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getView() == last) {
                return f;
            }
        }
        // Returns null when no fragment owns the last view, for example when the container is
        // empty.
        return null;
    }

    private Fragment clickOpen(View page, int id) {
        page.findViewById(id).performClick();
        idle();
        return top();
    }

    private Fragment clickAndBack(View page, int id) {
        Fragment opened = clickOpen(page, id);
        // system Back; Robolectric's Activity.onBackPressed only finishes, a device pops the page first
        activity.getFragmentManager().popBackStackImmediate();
        // Idling after the pop lets the page below finish returning before the next step.
        idle();
        return opened;
    }

    /** Types a filter into a lookup, waits for the expected number of rows, taps one. */
    private void pick(View lookup, String filter, int rows, int index) {
        type(lookup, R.id.lookup_edit_search, filter);
        RecyclerView list = lookup.findViewById(R.id.lookup_recycle_view);
        // The filter is applied asynchronously, so the row count is polled before a row is tapped.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        idle();
        row(lookup, index).performClick();
        idle();
    }

    private View row(View page, int index) {
        RecyclerView list = findRecycler(page);
        idle();
        // Returns the item view of the holder at index; it is null if that row has not been laid
        // out, which makes the call fail with a NullPointerException.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null when the tree has
     * none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void topUp() throws Exception {
        // The provider has to accept the card here, or no payment method would be added.
        FareServerRule.providerAccepts(true);
        GetPaymentMethodURLResponse url = FareServerRule.call(cb -> server.api().getPaymentMethodUrl(cb, new GetPaymentMethodURLRequest())).success();
        // The card page's path is swapped for the add-method path, so the form is posted straight
        // to the provider without loading the page first.
        String page = FareServerRule.post(url.getUrl().replace("/provider/card/", "/provider/method/add/"), "cardNumber=4111111111111111&expiry=12/40&cvc=123");
        // The provider's reply contains a JSON object, taken from the first '{' to the last '}',
        // holding the new method's paymentDetailId and paymentToken.
        JsonObject method = new Gson().fromJson(page.substring(page.indexOf('{'), page.lastIndexOf('}') + 1), JsonObject.class);
        // The top-up is charged with the new method; the history test shows this amount of 1000 as
        // "$10.00".
        FareServerRule.call(cb -> server.api().checkOutForTopUp(cb, new CheckOutForTopUpRequest(1, 1000,
                method.get("paymentDetailId").getAsInt(), method.get("paymentToken").getAsString()))).success();
    }

    private static String fields(AccountDataResponse a) {
        // Joins the name and address fields with '|', so a whole account can be compared in a
        // single assertion.
        return a.getFullName() + "|" + a.address + "|" + a.postalCode + "|" + a.city + "|" + a.state + "|" + a.country;
    }

    private String string(String name) {
        // Looks a string resource up by name; a missing name gives ID 0, and getString then
        // throws.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void type(View page, int id, String value) {
        ((TextView) page.findViewById(id)).setText(value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles before each check, so a condition already met by queued main-thread work passes on the
     * first pass.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once ten seconds have passed; the short sleep gives the
            // server's background threads time to reply.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
