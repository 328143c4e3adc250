/*
 * First onboarding step: it collects an email, a password and its repeat, and a secret question
 * with its answer, then validates them and passes them as string arguments to
 * PersonalInfoFragment, which sends the account request. Questions are loaded in onCreate with
 * NetworkUtils.getSecretQuestions. questionIndex starts at 0 and changes when QuestionListFragment
 * calls back onItemClick. A PasswordWatcher reports strength while the password is typed. A
 * KeyboardVisibilityListener calls onKeyboardShown and onKeyboardHidden, which hide and restore
 * the bottom layout and the scroll view margin.
 */
package app.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.fragments.AuthenticationActivity;
import app.adapter.ItemClickListener;
import app.network.NetworkUtils;
import app.ui.base.BaseFragment;
import app.ui.base.KeyboardVisibilityListener;

import com.evdetor.sb.farego.models.viewModels.CreateAccount;
import com.evdetor.sb.farego.models.viewModels.SecretQuestionListViewModel;
import com.sb.evdetor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment implements View.OnClickListener , ItemClickListener {

    public SecretQuestionListViewModel questions;

    public EditText emailEdit;
    public EditText passwordEdit;
    public EditText repeatPasswordEdit;
    public EditText secretAnswerEdit;
    public Button selectQuestionButton;
    /**
     * Index into questions.QUESTIONS, used for both the shown title and the answer regex. The
     * first question is preselected.
     */
    public int questionIndex = 0;
    /**
     * The scroll view's own layout params, saved the first time the keyboard shows and restored
     * each time it hides.
     */
    public FrameLayout.LayoutParams scrollLayoutParams;

    /**
     * Bundle keys that PersonalInfoFragment reads in its onCreate.
     */
    public static final String ARG_USER_NAME="ARG_USER_NAME";
    public static final String ARG_WACHTWOORD="ARG_WACHTWOORD";
    public static final String ARG_SECRET_QUESTION="ARG_SECRET_QUESTION";
    public static final String ARG_SECRET_ANSWER="ARG_SECRET_ANSWER";


    /**
     * Reused across presses of the register button. Its arguments are replaced with the current
     * input on every valid press.
     */
    public PersonalInfoFragment personalInfoFragment= null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);

        emailEdit = view.findViewById(R.id.register_email_edit);
        passwordEdit = view.findViewById(R.id.register_password_edit);
        repeatPasswordEdit = view.findViewById(R.id.register_password_repeat_edit);
        secretAnswerEdit = view.findViewById(R.id.register_secret_answer_edit);
        selectQuestionButton = view.findViewById(R.id.register_button_select_question);

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.register_register_button).setOnClickListener(this);
        TextView passwordText = view.findViewById(R.id.register_password_edit);
        // passwordText is the same view as passwordEdit; the watcher refreshes the strength after
        // every change.
        passwordText.addTextChangedListener(new PasswordWatcher(this));

        view.findViewById(R.id.register_login_text).setOnClickListener(this);
        view.findViewById(R.id.register_button_select_question).setOnClickListener(this);
        view.findViewById(R.id.register_image_button_select_question_1).setOnClickListener(this);
        // This listener drives onKeyboardShown and onKeyboardHidden below.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, view));

        // The preselected title is shown at once, so questions must already be loaded by onCreate.
        selectQuestionButton.setText(getSelectedQuestionTitle());
        return view;
    }

    public final void showQuestionList(){
        //Replace the fragment
        QuestionListFragment questionListFragment = new QuestionListFragment();
        questionListFragment.listener = this;
        // listId 0 comes back as itemIndex in onItemClick, which ignores it.
        questionListFragment.listId=0;
        ((AuthenticationActivity) getHostActivity()).getNavigator().addFragment(R.id.onboarding_fragment_container, questionListFragment, true);

    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.register_register_button:
                //Validate inputs
                Activity activity = getActivity();

                String emailAddress = emailEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String repeatPassword = repeatPasswordEdit.getText().toString();

                boolean valid = true;

                // Checks stop at the first failure: email format by Patterns.EMAIL_ADDRESS, then
                // NetworkUtils.isValidPassword, then an exact match of the repeat.
                if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    valid = false;
                    String text = activity.getString(R.string.register_invalid_email_address);
                    NetworkUtils.showMessage(activity, text);
                } else if (!NetworkUtils.isValidPassword(password)) {
                    valid = false;
                    String text = activity.getString(R.string.register_invalid_password);
                    NetworkUtils.showMessage(activity, text);
                } else if (!password.equals(repeatPassword)) {
                    valid = false;
                    String text = activity.getString(R.string.register_password_do_not_match);
                    NetworkUtils.showMessage(activity, text);
                }

                // The answer must be non-empty and then satisfy the selected question's REGEX
                // through find(). On a mismatch, that question's own FEEDBACK text is shown. For
                // example, with REGEX \d{4} the answer x1234 passes, because find() matches the
                // substring 1234.
                if (valid) {
                    if (secretAnswerEdit.getText().length() == 0) {
                        valid = false;
                        String text = getString(R.string.register_secret_answer_may_not_be_empty);
                        showToast(text);
                    } else {

                        Pattern regexPattern = Pattern.compile(this.questions.QUESTIONS[questionIndex].REGEX);
                        Matcher regexMatcher = regexPattern.matcher(secretAnswerEdit.getText().toString());
                        if (!regexMatcher.find()) {
                            valid = false;
                            String text = this.questions.QUESTIONS[questionIndex].FEEDBACK;
                            showToast(text);
                        }
                    }
                }

                if (valid) {
                    CreateAccount account = new CreateAccount();
                    account.userName = emailEdit.getText().toString();
                    account.password = passwordEdit.getText().toString();
                    account.secretAnswer = secretAnswerEdit.getText().toString();
                    // secretQuestion holds the question's title, not its ID.
                    account.secretQuestion = getSelectedQuestionTitle();

                    //Replace the fragment
                    if(personalInfoFragment == null) {
                        personalInfoFragment = new PersonalInfoFragment();
                        Bundle b = new Bundle();
                        b.putString(ARG_USER_NAME, account.userName);
                        b.putString(ARG_WACHTWOORD, account.password);
                        b.putString(ARG_SECRET_QUESTION, account.secretQuestion);
                        b.putString(ARG_SECRET_ANSWER, account.secretAnswer);
                        personalInfoFragment.setArguments(b);
                    }else{
                        Bundle b = new Bundle();
                        b.putString(ARG_USER_NAME, account.userName);
                        b.putString(ARG_WACHTWOORD, account.password);
                        b.putString(ARG_SECRET_QUESTION, account.secretQuestion);
                        b.putString(ARG_SECRET_ANSWER, account.secretAnswer);
                        personalInfoFragment.setArguments(b);
                    }

                    ((AuthenticationActivity) getHostActivity()).getNavigator().addFragment(R.id.onboarding_fragment_container, personalInfoFragment, true);

                }
                break;
            // The login link adds a LogonFragment over this screen in the same container.
            case R.id.register_login_text:

                //Replace the fragment
                LogonFragment logonFragment = new LogonFragment();
                ((AuthenticationActivity) getHostActivity()).getNavigator().addFragment(R.id.onboarding_fragment_container, logonFragment, true);

                break;
            case R.id.register_button_select_question:
            case R.id.register_image_button_select_question_1:


                // Both the text button and the image button open the same question list.
                showQuestionList();
                break;
            default:
                break;


        }

    }

    /**
     * Returns early when a keyboard callback arrives after the fragment has lost its activity or
     * view. The saved params are restored only if onKeyboardShown stored them.
     */
    @Override
    public void onKeyboardHidden() {
        if (this.getActivity() == null || getView() == null) {
            return;
        }

        View layoutBottom = getBottomLayout();
        if (layoutBottom != null) {
            layoutBottom.setVisibility(View.VISIBLE);
        }

        ScrollView scrollView = (ScrollView) getView().findViewById(R.id.register_scrollview);
        if (scrollLayoutParams != null) {
            scrollView.setLayoutParams(scrollLayoutParams);
        }
    }

    /**
     * Hides the bottom layout and gives the scroll view a copy of its params with bottomMargin 0.
     * The originals are saved only once, so a later show does not overwrite them with the
     * zero-margin copy that is still in place.
     */
    @Override
    public void onKeyboardShown() {
        if (this.getActivity() == null || getView() == null) {
            return;
        }

        View layoutBottom = getBottomLayout();
        if (layoutBottom != null) {
            layoutBottom.setVisibility(View.GONE);

            ScrollView scrollView = (ScrollView) getView().findViewById(R.id.register_scrollview);

            if (scrollLayoutParams == null) {
                scrollLayoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
            }

            FrameLayout.LayoutParams scrollviewParams = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) scrollView.getLayoutParams());
            scrollviewParams.bottomMargin = 0;
            scrollView.setLayoutParams(scrollviewParams);
        }
    }

    /**
     * Callback from QuestionListFragment. index is the picked row, and itemIndex carries the
     * list's listId, which is unused here.
     */
    @Override
    public void onItemClick(View view, int index, int itemIndex) {
        questionIndex = index;
        selectQuestionButton.setText(getSelectedQuestionTitle());
    }

    public final View getBottomLayout() {
        // Null when the fragment has no view.
        return (getView() == null ? null : getView().findViewById(R.id.register_layout_bottom));
    }

    public final String getSelectedQuestionTitle() {
        return this.questions.QUESTIONS[questionIndex].TITLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.questions = NetworkUtils.getSecretQuestions(getActivity());
    }

}
