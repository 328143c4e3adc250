/*
 * Lets a signed-in user replace the security questions on their account, either three at once or,
 * when useMultipleQuestions is false, just one. onCreate loads the question catalogue and the ids
 * stored for the account, and onCreateView turns those ids into catalogue positions and labels the
 * picker buttons. Each picker reports its choice back through onItemClick. On save, saveChanges
 * checks that the three picks differ and validates each answer against its question's regex, then
 * sends a request whose reply arrives at onSuccess or onError. When the server asks for a login,
 * the save is run again through onResult once authentication succeeds.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evdetor.sb.farego.activities.MyAccountActivity;
import com.evdetor.sb.farego.models.request.ChangeQuestionRequest;
import com.evdetor.sb.farego.models.request.ChangeQuestionsV2Request;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.ChangeQuestionResponse;
import com.evdetor.sb.farego.models.response.SecurityQuestion;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.SecretQuestionListViewModel;
import com.evdetor.sb.farego.models.viewModels.SecretQuestionViewModel;
import com.sb.evdetor.R;
import app.ui.base.BaseFragment;
import app.onboarding.ResultListener;
import app.onboarding.QuestionListFragment;
import app.network.ApiCallback;
import app.adapter.ItemClickListener;
import app.travel.util.LocalSettings;
import app.network.NetworkUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeQuestionFragment extends BaseFragment implements View.OnClickListener, ResultListener, ApiCallback, ItemClickListener {

    /**
     * Catalogue of selectable questions. The selectedIndex fields are positions in its QUESTIONS
     * array, so every lookup here assumes the array is non-empty and each index is in range.
     */
    public SecretQuestionListViewModel questionList;

    // the currently selected questions
    public int selectedIndex1 = 0;
    public int selectedIndex2 = 0;
    public int selectedIndex3 = 0;

    public Button saveButton;

    public Button selectQuestion1Button;
    public Button selectQuestion2Button;
    public Button selectQuestion3Button;

    /**
     * Switches between the three-question layout and the one-question layout. onCreateView reads
     * it, so it has to be set before the view is built. When it is false, selectQuestion2Button
     * and selectQuestion3Button stay null.
     */
    public boolean useMultipleQuestions = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_question,
                container, false);

        saveButton = (Button)rootView.findViewById(R.id.change_question_save_button);
        selectQuestion1Button = (Button)rootView.findViewById(R.id.change_question_button_select_question_1);

        rootView.findViewById(R.id.change_question_save_button).setOnClickListener(this);
        rootView.findViewById(R.id.change_question_button_select_question_1).setOnClickListener(this);

        // Rows 2 and 3 are wired only in multi mode. onItemClick for lists 2 and 3 relies on these
        // buttons having been found here.
        if (useMultipleQuestions) {
            selectQuestion2Button = (Button)rootView.findViewById(R.id.change_question_button_select_question_2);
            rootView.findViewById(R.id.change_question_button_select_question_2).setOnClickListener(this);

            selectQuestion3Button = (Button)rootView.findViewById(R.id.change_question_button_select_question_3);
            rootView.findViewById(R.id.change_question_button_select_question_3).setOnClickListener(this);
        }

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();
                getFragmentManager().popBackStack();
            }
        });

        // Rows 2 and 3 are only hidden, not removed, so saveChanges can still look up their answer
        // fields in single mode.
        rootView.findViewById(R.id.change_question_container_2).setVisibility(useMultipleQuestions ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.change_question_container_3).setVisibility(useMultipleQuestions ? View.VISIBLE : View.GONE);

        // Row 1 falls back to the first catalogue entry. In single mode it is never matched
        // against the stored ids.
        selectedIndex1 = 0;

        if (useMultipleQuestions) {
            int questionRow = 1;
            // Matches each stored id to its catalogue position, ignoring case, and gives the nth
            // id to row n. An id with no match leaves that row at its previous value. Ids past the
            // third fall through the switch and are ignored.
            for (String id : securityQuestionIds) {
                int questionIndex = 0;
                for (SecretQuestionViewModel q : questionList.QUESTIONS) {
                    if (q.ID.equalsIgnoreCase(id)) {
                        switch (questionRow) {
                            case 1:
                                selectedIndex1 = questionIndex;
                                break;
                            case 2:
                                selectedIndex2 = questionIndex;
                                break;
                            case 3:
                                selectedIndex3 = questionIndex;
                                break;
                        }
                    }
                    // Counting every entry, not just the matches, keeps questionIndex equal to the
                    // array position.
                    questionIndex++;
                }
                questionRow++;
            }
        }

        selectQuestion1Button.setText(getQuestionTitle(1));
        if (useMultipleQuestions) {
            selectQuestion2Button.setText(getQuestionTitle(2));
            selectQuestion3Button.setText(getQuestionTitle(3));
        }

        return rootView;
    }

    /**
     * Returns the catalogue entry for rows 1 to 3 and null for any other row. Callers here pass
     * only 1 to 3 and do not check for null.
     */
    public final SecretQuestionViewModel getSecretQuestion(int row) {
        SecretQuestionViewModel question = null;

        switch (row)
        {
            case 1:
                question = questionList.QUESTIONS[selectedIndex1];
                break;

            case 2 :
                question = questionList.QUESTIONS[selectedIndex2];
                break;

            case 3 :
                question = questionList.QUESTIONS[selectedIndex3];
                break;
        }

        return question;
    }

    /**
     * Does the same lookup as getSecretQuestion but yields the title, and an empty string instead
     * of null for an unknown row.
     */
    public final String getQuestionTitle(int row) {
        SecretQuestionViewModel q;
        switch (row)
        {
            case 1:
                q = questionList.QUESTIONS[selectedIndex1];
                break;

            case 2 :
                q = questionList.QUESTIONS[selectedIndex2];
                break;

            case 3 :
                q = questionList.QUESTIONS[selectedIndex3];
                break;

            default:
                return "";
        }

        return q.TITLE;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.change_question_save_button){
            // Blocks repeat taps during validation. In multi mode saveChanges re-enables it
            // itself; in single mode it does so for a refused answer, and otherwise onSuccess or
            // onError does.
            saveButton.setEnabled(false);

            saveChanges();
        }

        // Each picker opens the list for its own row, and that row number comes back as listId in
        // onItemClick.
        if(v.getId() == R.id.change_question_button_select_question_1){
            showQuestionPicker(1);
        }

        if(v.getId() == R.id.change_question_button_select_question_2){
            showQuestionPicker(2);
        }

        if(v.getId() == R.id.change_question_button_select_question_3){
            showQuestionPicker(3);
        }
    }

    /**
     * Reads the answer typed for the row and checks it against the selected question's regex. On
     * failure it shows a toast and returns false. An empty answer gets a fixed message; otherwise
     * the question's own FEEDBACK is shown. In multi mode the row number is put in front, as in
     * "<question label>2: <feedback>". find() succeeds on a match anywhere in the answer, so a
     * pattern without ^ and $ accepts text that only contains a valid part.
     */
    public final boolean validateAnswer(int row)
    {
        String answer = "";
        String regex = "";
        String feedback = "";
        switch (row)
        {
            case 1:
                answer = ((EditText)(getView().findViewById(R.id.change_question_answer_edit_1))).getText().toString();
                regex = questionList.QUESTIONS[selectedIndex1].REGEX;
                feedback = questionList.QUESTIONS[selectedIndex1].FEEDBACK;
                break;

            case 2 :
                answer = ((EditText)(getView().findViewById(R.id.change_question_answer_edit_2))).getText().toString();
                regex = questionList.QUESTIONS[selectedIndex2].REGEX;
                feedback = questionList.QUESTIONS[selectedIndex2].FEEDBACK;
                break;

            case 3 :
                answer = ((EditText)(getView().findViewById(R.id.change_question_answer_edit_3))).getText().toString();
                regex = questionList.QUESTIONS[selectedIndex3].REGEX;
                feedback = questionList.QUESTIONS[selectedIndex3].FEEDBACK;
                break;
        }

        boolean okay = true;
        if (answer.length() == 0) {
            okay = false;
            if (useMultipleQuestions) {
                feedback = getString(R.string.change_question_question) + row + ": " + getString(R.string.register_secret_answer_may_not_be_empty);
            } else {
                feedback = getString(R.string.register_secret_answer_may_not_be_empty);
            }
        } else {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(answer);
            okay = matcher.find();
            if (!okay) {
                if (useMultipleQuestions) {
                    feedback = getString(R.string.change_question_question) + row + ": " + feedback;
                }
            }
        }

        if (!okay) {
            showToast(feedback);
        }
        return okay;
    }

    public final void saveChanges() {

        // Sized four so that slot i holds the answer field for row i, the same numbering
        // validateAnswer uses. Slot 0 stays null.
        EditText[] answers = new EditText[4];
        answers[1] = (EditText)(getView().findViewById(R.id.change_question_answer_edit_1));
        answers[2] = (EditText)(getView().findViewById(R.id.change_question_answer_edit_2));
        answers[3] = (EditText)(getView().findViewById(R.id.change_question_answer_edit_3));

        if (useMultipleQuestions) {
            boolean validSelection = true;

            // Duplicate picks are refused before any answer is checked. For example, indexes 2, 5,
            // 2 fail because selectedIndex1 equals selectedIndex3.
            if (selectedIndex1 == selectedIndex2 || selectedIndex1 == selectedIndex3 || selectedIndex2 == selectedIndex3) {
                validSelection = false;
            }

            if (validSelection) {
                boolean changeQuestionOk = true;
                // Once a row fails, changeQuestionOk stays false and the later rows are skipped,
                // so at most one toast appears.
                for (int i = 1; i <= 3; i++) {
                    if (changeQuestionOk) {
                        changeQuestionOk = validateAnswer(i);
                    }
                }

                if (changeQuestionOk) {
                    // The three-question request carries ids and answers only. The single request
                    // below also sends the question title.
                    ChangeQuestionsV2Request request = new ChangeQuestionsV2Request();
                    request.securityQuestionId1 = getSecretQuestion(1).ID;
                    request.securityQuestionId2 = getSecretQuestion(2).ID;
                    request.securityQuestionId3 = getSecretQuestion(3).ID;

                    request.securityAnswerText1 = answers[1].getText().toString();
                    request.securityAnswerText2 = answers[2].getText().toString();
                    request.securityAnswerText3 = answers[3].getText().toString();

                    getRemoteService().changeQuestionsV2(this, request);
                }
            } else {
                showToast(getString(R.string.change_question_please_select_different_questions));
            }
            // Runs on every multi-mode path, including right after the request is sent, so the
            // button is active again while the call is still pending.
            saveButton.setEnabled(true);
        } else {
            // In single mode the button stays disabled after a request is sent, until onSuccess or
            // onError enables it.
            boolean changeQuestionOk = validateAnswer(1);
            if (changeQuestionOk) {

                ChangeQuestionRequest request = new ChangeQuestionRequest();
                request.securityAnswer = answers[1].getText().toString();
                request.securityQuestion = getQuestionTitle(1);
                request.securityQuestionId = questionList.QUESTIONS[selectedIndex1].ID;

                getRemoteService().changeQuestion(this, request);
            } else {
                saveButton.setEnabled(true);
            }
        }
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response) {
        // A reply that arrives after the fragment is detached is dropped, because the toast and
        // the activity cast below need an activity.
        if (getActivity() == null) {
            return;
        }
        hideProgress();

        // Only a ChangeQuestionResponse leads to the success path. Any other response type leaves
        // the screen unchanged.
        if(response instanceof ChangeQuestionResponse){

            showToast(getString(R.string.change_question_success));

            dismissDialogs();
            // The cast that follows requires MyAccountActivity as the host, and its
            // replaceFragment(0) call moves the user away from this screen.
            saveButton.setEnabled(true);
            ((MyAccountActivity)getActivity()).replaceFragment(0);
        }
    }

    @Override
    public void onError(ServerExceptionInfo exceptionInfo) {
        // Like onSuccess, the callback can arrive after the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        hideProgress();
        // A login demand hands this fragment to requestAuthentication as the ResultListener. In
        // single mode the save button stays disabled until the retry in onResult completes.
        if(exceptionInfo.needsToLogin()){

            ((MyAccountActivity)getActivity()).requestAuthentication(this, null, exceptionInfo.expectedResponse, 0);

        }else{
            showServerError(exceptionInfo);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Pushes a QuestionListFragment onto the account container. listId carries the row number, so
     * the picker's onItemClick call reaches the matching case below.
     */
    public final void showQuestionPicker(int row) {
            QuestionListFragment questionFragment = new QuestionListFragment();
            questionFragment.listener = this;
            questionFragment.listId = row;
            ((MyAccountActivity) getActivity()).getNavigator().addFragment(R.id.my_account_fragment_container, questionFragment, true);
    }

    @Override
    public void onItemClick(View view, int item, int listId) {

        // item is stored as a position in questionList.QUESTIONS without a range check, and the
        // button label is refreshed right away. The answer already typed for that row is kept.
        switch (listId) {
            case 1:
                selectedIndex1 = item;
                selectQuestion1Button.setText(getQuestionTitle(1));
                break;

            case 2:
                selectedIndex2 = item;
                selectQuestion2Button.setText(getQuestionTitle(2));
                break;

            case 3:
                selectedIndex3 = item;
                selectQuestion3Button.setText(getQuestionTitle(3));
                break;
        }
    }

    /**
     * Stored question ids, in the order they fill rows 1 to 3. onCreate fills the list and runs
     * before onCreateView reads it.
     */
    public ArrayList<String> securityQuestionIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the catalogue and the account data come back as return values, so onCreateView can
        // index into them straight away.
        questionList = NetworkUtils.getSecretQuestions(getActivity());

        AccountDataResponse data = LocalSettings.getInstance().getAccountData(getActivity());
        // With no stored questions the list stays empty, every row keeps index 0, and a multi-mode
        // save is refused as a duplicate until the picks are changed.
        if (data.securityQuestions != null) {

            for (int i = 0; i < data.securityQuestions.size(); i++) {
                SecurityQuestion q = data.securityQuestions.get(i);
                securityQuestionIds.add(q.id);
            }

            // "1", "2" and "3" go after the stored ids, so they reach a row only when fewer than
            // three ids are stored. For example, with two stored ids, "1" becomes row 3.
            securityQuestionIds.add("1");
            securityQuestionIds.add("2");
            securityQuestionIds.add("3");
        }
    }

    @Override
    public void onResult(boolean success, View parentView, BaseResponse response, int originalRequest) {
        // Retries the save only when the login succeeded.
        if(success){
            saveChanges();
        }
    }

    /**
     * Nothing is done here. Error display and re-enabling the save button happen in onError.
     */
    @Override
    public void onErrorResponse(BaseResponse response) {

    }
}
