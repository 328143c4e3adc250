/*
 * Screen for changing a password in one of two modes: InitiatedByUser sends the old and new
 * password, and MustChange hides the old-password field and sends a one-time request with the view
 * model's user name. mode, viewModel, headerText and callback are read in onCreateView or onClick,
 * so they are set before the view is built. Watchers on all three fields call updateSaveEnabled,
 * and PasswordTextWatcher on the new field also sets passwordValid. onClick checks the input and
 * sends the request with this fragment as the ApiCallback, so the reply comes back to onSuccess or
 * onError.
 */
package app.changepassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.network.ApiCallback;
import app.onboarding.LogonFragment;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.models.request.ChangePasswordRequest;
import com.evdetor.sb.farego.models.request.OneTimeChangePasswordRequest;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.ChangePasswordResult;
import com.evdetor.sb.farego.models.response.OneTimeChangePasswordResult;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.OneTimeChangePasswordViewModel;
import com.sb.evdetor.R;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, ApiCallback
{

    public Button saveButton;
    /**
     * Selects which checks and which request onClick uses, and whether onCreateView hides the
     * old-password field.
     */
    public PasswordChangeMode mode;
    /**
     * When present, supplies the shown user name and a prefilled current password; MustChange
     * requests also take their user name from it.
     */
    public OneTimeChangePasswordViewModel viewModel;
    /**
     * Used only after a one-time change succeeds, where it is cast to LogonFragment.
     */
    public ChangePasswordCallback callback;
    public TextView oldPasswordField;
    public TextView newPasswordField;
    public TextView repeatPasswordField;
    /**
     * Replaces the layout's header text when non-null.
     */
    public String headerText;
    /**
     * Written by PasswordTextWatcher on each edit of the new field, so it stays false until that
     * field is first edited.
     */
    public boolean passwordValid = false;

    /**
     * Enables saving only when every one of the three fields holds at least 8 characters. For
     * example, with 8 characters in the new and repeat fields but 7 in the old field, the button
     * stays disabled. Whether the two new entries match is not checked here; onClick checks it.
     */
    public static void updateSaveEnabled(ChangePasswordFragment fragment)
    {

        boolean enabled =
                fragment.newPasswordField.getText().length() >= 8 &&
                        fragment.repeatPasswordField.getText().length() >= 8 &&
                        fragment.oldPasswordField.getText().length() >= 8;
        // Runs after each edit of any watched field and again after a server error, so the button
        // follows the current field lengths.
        fragment.saveButton.setEnabled(enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        saveButton = (Button)view.findViewById(R.id.change_password_save_button);
        saveButton.setOnClickListener(this);

        // Starts disabled because all fields are empty; the text watchers enable it once the
        // lengths allow.
        saveButton.setEnabled(false);

        oldPasswordField = (TextView)view.findViewById(R.id.change_password_old);
        newPasswordField = (TextView)view.findViewById(R.id.change_password_new);

        oldPasswordField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                updateSaveEnabled(ChangePasswordFragment.this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        repeatPasswordField = (TextView)view.findViewById(R.id.change_password_repeat);
        repeatPasswordField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                updateSaveEnabled(ChangePasswordFragment.this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        ((TextView)view.findViewById(R.id.change_password_new)).addTextChangedListener(new PasswordTextWatcher(this));

        // The old field is hidden here, but updateSaveEnabled still counts its length, so saving
        // in this mode relies on the password prefilled from viewModel.
        if (this.mode == PasswordChangeMode.MustChange) {
            view.findViewById(R.id.change_password_old).setVisibility(View.GONE);
            view.findViewById(R.id.change_password_old_mandatory_sign).setVisibility(View.GONE);
            view.findViewById(R.id.change_password_user_name).setVisibility(View.VISIBLE);
        }

        if (this.headerText != null) {
            ((TextView)view.findViewById(R.id.change_password_header_text)).setText(this.headerText);
        }

        // This runs after the MustChange block and decides the user name's visibility by viewModel
        // alone, so a null viewModel hides the name even in MustChange mode.
        TextView userName = (TextView)view.findViewById(R.id.change_password_user_name);
        EditText oldPass = (EditText)view.findViewById(R.id.change_password_old);
        if (this.viewModel != null) {
            userName.setText(this.viewModel.userName);
            userName.setVisibility(View.VISIBLE);
            // setText fires the old field's watcher, so the save-button state is refreshed with
            // the prefilled value.
            oldPass.setText(this.viewModel.currentPassword);
        } else {
            userName.setVisibility(View.GONE);
        }

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Dialogs are dismissed before popping so none stays over the screen that comes
                // back.
                dismissDialogs();
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }

    public enum PasswordChangeMode
    {
        InitiatedByUser, MustChange
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    public void onClick(View v)
    {
        // The button is disabled first so a second tap can't send a duplicate request. If a check
        // fails, it stays disabled until the next edit of a watched field runs updateSaveEnabled.
        if (v.getId() == R.id.change_password_save_button) {
            ((Button)this.getView().findViewById(R.id.change_password_save_button)).setEnabled(false);

            EditText oldPwField = (EditText) this.getView().findViewById(R.id.change_password_old);
            EditText newPwField = (EditText) this.getView().findViewById(R.id.change_password_new);
            EditText confirmPwField = (EditText) this.getView().findViewById(R.id.change_password_repeat);
            String errorMsg = null;
            boolean canSave;
            // The first failing check sets the message. For example, with an old password given,
            // new "abcdefgh", repeat "abcdefgi" and passwordValid true, only the mismatch check
            // fails. The old password is required only in InitiatedByUser mode.
            if (this.mode == PasswordChangeMode.InitiatedByUser && oldPwField.getText().toString().length() < 1) {
                errorMsg = getString(R.string.change_password_missing_old);
                canSave = false;
            } else if (newPwField.getText().toString().length() < 1) {
                errorMsg = getString(R.string.change_password_missing_new);
                canSave = false;
            } else if (passwordValid == false) {
                errorMsg = getString(R.string.register_invalid_password);
                canSave = false;
            } else if (!newPwField.getText().toString().equals(confirmPwField.getText().toString())) {
                errorMsg = getString(R.string.change_password_new_and_confirm_mismatch);
                canSave = false;
            } else {
                canSave = true;
            }

            if (canSave) {
                String oldPw = oldPwField.getText().toString();
                String newPw = newPwField.getText().toString();
                // The progress indicator shown here is hidden again in onSuccess or onError.
                if (this.mode == PasswordChangeMode.InitiatedByUser) {
                    ChangePasswordRequest request = new ChangePasswordRequest(oldPw, newPw);
                    showProgress(getActivity(), getString(R.string.change_password_progress));
                    getRemoteService().changePassword(this, request);
                } else if (this.mode == PasswordChangeMode.MustChange) {
                    // In this mode the old password comes from the hidden field, which holds the
                    // prefilled currentPassword.
                    OneTimeChangePasswordRequest request = new OneTimeChangePasswordRequest(oldPw, newPw, viewModel.userName);
                    showProgress(getActivity(), getString(R.string.change_password_progress));
                    getRemoteService().oneTimeChangePassword(this, request);
                }
            } else {
                showToast(errorMsg);
            }
        }
    }

    @Override
    public void onError(ServerExceptionInfo exception)
    {
        hideProgress();
        if (exception.response.code.equals("0010")) {
            exception.response.code = "0011";
        }
        showServerError(exception);
        updateSaveEnabled(this);
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response)
    {

        // Returns without touching the UI when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

        hideProgress();
        // The new password is read before popBackStack so it can still be handed to the logon
        // screen afterwards.
        EditText newPasswordEdit = (EditText)this.getView().findViewById(R.id.change_password_new);
        // Both kinds of result show the same success toast and leave this screen.
        if (response instanceof ChangePasswordResult) {
            showToast(getString(R.string.change_password_success));
            dismissDialogs();
            getFragmentManager().popBackStack();
        }
        if (response instanceof OneTimeChangePasswordResult) {
            showToast(getString(R.string.change_password_success));
            dismissDialogs();
            getFragmentManager().popBackStack();
            // The new password goes to the logon screen only when both a callback and a viewModel
            // were set; otherwise the screen just closes.
            if (this.callback != null) {
                if (this.viewModel != null) {
                    // Hand the new password back to the logon screen and log on with it
                    String newPassword = newPasswordEdit.getText().toString();
                    LogonFragment logonFragment = (LogonFragment)this.callback;
                    logonFragment.passwordEdit.setText(newPassword);
                    logonFragment.attemptLogon();
                }
            }
        }

        // Re-enables saving, which onClick disabled before sending the request.
        this.saveButton.setEnabled(true);
    }
}
