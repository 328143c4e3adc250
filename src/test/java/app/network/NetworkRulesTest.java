/*
 * Checks the local rules the network code applies before and after a request. These cover the
 * password pattern, the log-on input checks and their toast texts, and how a ServerExceptionInfo
 * code is turned into the text shown to the user. None of these tests touch a server: each builds
 * its input directly, using a bare Activity for resources and toasts.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.travel.util.ErrorMessages;

import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the log-on, sign-up and error paths rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    @Test
    public void passwordRuleFollowsTheConfiguredPattern() {
        // Each failing sample lacks one thing the passing one has: an uppercase letter, a digit (a
        // symbol does not replace it), or the length (6 characters against 9).
        assertTrue(NetworkUtils.isValidPassword("Travel2go"));
        assertFalse(NetworkUtils.isValidPassword("travel2go"));
        assertFalse(NetworkUtils.isValidPassword("Travelgo!"));
        assertFalse(NetworkUtils.isValidPassword("Tr4vel"));
    }

    @Test
    public void logonInputNeedsAnEmailAddressAndAPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The email address is checked first: with a password present, a missing @ alone causes
        // the refusal and its toast.
        assertFalse(NetworkUtils.validateLogon(activity, "rider.example", "secret"));
        assertEquals(activity.getString(R.string.logon_invalid_email_address), ShadowToast.getTextOfLatestToast());
        assertFalse(NetworkUtils.validateLogon(activity, "rider@fares.example", ""));
        assertEquals(activity.getString(R.string.logon_missing_password), ShadowToast.getTextOfLatestToast());
        // Once the address has an @ and the password is non-empty, the check passes.
        assertTrue(NetworkUtils.validateLogon(activity, "rider@fares.example", "secret"));
    }

    @Test
    public void errorCodesMapToTheirTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A known code uses the app's own text even when the server sent a message, here "x".
        assertEquals(activity.getString(R.string.code_0014), ErrorMessages.getErrorMessage(activity, failure("0014", "x")));
        assertEquals(activity.getString(R.string.code_0400), ErrorMessages.getErrorMessage(activity, failure("0400", null)));
        // -1 and -2 are the codes ApiClient uses for no connection and for an unreadable reply.
        assertEquals(activity.getString(R.string.error_no_connection), ErrorMessages.getErrorMessage(activity, failure("-1", null)));
        assertEquals(activity.getString(R.string.error_no_answer), ErrorMessages.getErrorMessage(activity, failure("-2", null)));
        // For a code with no local text, the server's message is shown as sent.
        assertEquals("Unknown card", ErrorMessages.getErrorMessage(activity, failure("0999", "Unknown card")));
        // With no response at all, there is no text, and the result is null.
        assertNull(ErrorMessages.getErrorMessage(activity, new ServerExceptionInfo()));
    }

    /**
     * Builds an error carrying only a code and a message, which is all getErrorMessage reads in
     * these cases.
     */
    private static ServerExceptionInfo failure(String code, String message) {
        ServerExceptionInfo info = new ServerExceptionInfo();
        info.response = new BaseResponse(code);
        info.response.message = message;
        return info;
    }
}
