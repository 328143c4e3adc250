/*
 * Turns each edit of the registration password into a strength level and hands it, with the
 * activity of the owning RegisterFragment, to NetworkUtils.setPasswordStrength.
 */
package app.onboarding;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import app.network.NetworkUtils;

public class PasswordWatcher implements TextWatcher {

    public final RegisterFragment registerFragment;

    public PasswordWatcher(RegisterFragment registerFragment) {
        this.registerFragment = registerFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

       Activity activity = registerFragment.getActivity();

        // The level is 3 when NetworkUtils.isValidPassword accepts the whole current text and 1
        // otherwise; no other value is produced here.
        int passwordStrength = 1;
        if (NetworkUtils.isValidPassword(s.toString())) {
            passwordStrength = 3;
        }

        NetworkUtils.setPasswordStrength(activity, passwordStrength);
    }

}
