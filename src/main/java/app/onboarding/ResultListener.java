/*
 * Callback for the outcome of a step a host runs for a fragment, such as authentication, passing
 * success, the response and the original request code.
 */
package app.onboarding;

import android.view.View;

import com.evdetor.sb.farego.models.response.BaseResponse;

public interface ResultListener
{
   void onResult(boolean success, View panel, BaseResponse response, int originalRequest);
   void onErrorResponse(BaseResponse error);
}
