/*
 * Maps a failure's response code to a string resource name and returns that text. When no text
 * exists it falls back to the server's message, and it returns null when there is no code to map.
 */
package app.travel.util;

import android.app.Activity;

import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;

/**
 * The text for the code of a failed call: the string resource code_NNNN for a server or status
 * code NNNN, error_no_connection for -1 (no response) and error_no_answer for -2 (no readable
 * answer); for a code without such a string, the server's message. Null when the failure carries
 * no code.
 */
public class ErrorMessages {

    public static String getErrorMessage(Activity activity, ServerExceptionInfo info) {
        if (info == null || info.response == null || info.response.code == null) {
            return null;
        }
        String code = info.response.code;
        // For example, "-1" becomes error_no_connection, "-2" becomes error_no_answer, and "0016"
        // becomes code_0016.
        String name = "-1".equals(code) ? "error_no_connection" : "-2".equals(code) ? "error_no_answer" : "code_" + code;
        // An answer equal to the requested name itself is taken to mean the app has no such
        // string.
        String text = AppUtils.getStringResourceByName(activity, name);
        // a code the app has no text for shows the server's own message
        return text.equals(name) ? info.response.message : text;
    }
}
