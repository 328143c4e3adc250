/*
 * ChangePasswordFragment attaches this to the new-password field. onClick later reads the
 * passwordValid flag it writes.
 */
package app.changepassword;

import android.text.Editable;
import android.text.TextWatcher;

import app.network.NetworkUtils;

/**
 * Watches the new-password field. It refreshes the save button and records whether the text passes
 * isValidPassword.
 */
public class PasswordTextWatcher implements TextWatcher
{
    public final ChangePasswordFragment fragment;

    public PasswordTextWatcher(ChangePasswordFragment fragment)
    {

        this.fragment = fragment;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    public void afterTextChanged(Editable s)
    {
        // The save button is refreshed before validity is recomputed, because it depends only on
        // field lengths.
        ChangePasswordFragment.updateSaveEnabled(this.fragment);

        String password = s.toString();
        fragment.passwordValid = NetworkUtils.isValidPassword(password);

        // Strength has only two values: 3 when the password is valid and 1 otherwise.
        int strength = fragment.passwordValid == true ? 3 : 1;
        NetworkUtils.setPasswordStrength(fragment.getActivity(), strength);
    }
}
