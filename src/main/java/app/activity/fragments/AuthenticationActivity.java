/*
 * Base activity that asks the user for their password again and sends an authentication request.
 * requestAuthentication stores the listener, the anchor view and the pending response before it
 * shows the popup. onSuccess and onError later read those fields and hand them back through
 * onResult. A dismissed popup reports the pending response through onErrorResponse instead. On
 * back press, a web content fragment gets the chance to navigate its history before the activity
 * handles it.
 */
package app.activity.fragments;

import android.support.v4.app.FragmentActivity;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.dialog.PopupDialog;
import app.onboarding.ActionListener;
import app.onboarding.ResultListener;
import app.webcontent.ui.WebContentFragment;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.travel.util.ErrorMessages;
import app.travel.util.FragmentNavigator;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.response.AuthenticateResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

public class AuthenticationActivity extends FragmentActivity implements ApiCallback {

  public FragmentNavigator navigator;
  /**
   * The navigator is created on the first call and bound to this activity, and every later call
   * returns the same instance.
   */
  public FragmentNavigator getNavigator() {
    if (null == navigator) {
      final FragmentNavigator n = new FragmentNavigator();
      n.activity = this;
      navigator = n;
    }
    return navigator;
  }

  @Override public void onBackPressed() {
    // Let the web content navigate back first before leaving the activity
    boolean doBackAction = false;
    // The lookup uses the class's toString() as the tag, so only a fragment added under that exact
    // tag is found; with none, fragment is null and the instanceof check fails.
    Fragment fragment = getFragmentManager().findFragmentByTag(WebContentFragment.class.toString());
    if (fragment instanceof WebContentFragment) {
      WebContentFragment webContentFragment = (WebContentFragment) fragment;
      if (webContentFragment.webView.canGoBack()) {
        webContentFragment.webView.goBack();
        doBackAction = true;
      }
    }
    if (doBackAction)
      return;
    super.onBackPressed();
  }

  /** Requested authentication state.
   * Used to prevent two requests from being opened at the same time. Set to true immediately upon request, not when the dialog is shown.
   */
  public boolean authInProgress = false;

  /** Listener that is told about the outcome of the requested authentication. */
  public ResultListener callback;
  /**
   * Handed back unchanged to callback.onResult, so it belongs to the request currently in
   * progress.
   */
  public View anchorView;

  /**
   * Passed to onErrorResponse when the popup is dismissed and to onResult after the server
   * answers.
   */
  public BaseResponse pendingResponse;

  /**
   * Asks the user for the password again and authenticates with it.
   */
  public void requestAuthentication(final ResultListener callback, final View anchorView, final BaseResponse pendingResponse, int messageResource) {
    // While a popup is already open, a second request returns here without replacing the stored
    // callback, anchor view or pending response.
    if (authInProgress) {
      return;
    }
    authInProgress = true;

    this.callback = callback;
    this.anchorView = anchorView;
    this.pendingResponse = pendingResponse;

    // A messageResource of 0 selects the default password prompt text.
    final String authenticationMessage = (messageResource == 0)
    ? getString(R.string.login_popup_pw_story)
    : getString(messageResource);

    new PopupDialog(this, authenticationMessage, "stepUpAuthentication",
    new ActionListener() {
      @Override public void onSubmit(String userName, String password) {
        // The flag is cleared before validation, so a failed validation lets a new request open;
        // in that case no request is sent and the callback is not called.
        authInProgress = false;

        if (app.network.NetworkUtils.validateLogon(AuthenticationActivity.this, userName, password)) {

          // Only the typed password is used; the account is always the email address stored in
          // LocalSettings, not the userName from the dialog.
          final AuthenticateRequest authenticateRequest = new AuthenticateRequest(LocalSettings.getInstance().emailAddress, password);
          ApiClient.getInstance(AuthenticationActivity.this).authenticate(AuthenticationActivity.this, authenticateRequest);
        }
      }

      @Override public void onDismiss() {
        authInProgress = false;
        ResultListener listener = AuthenticationActivity.this.callback;
        if (null != listener){
          listener.onErrorResponse(AuthenticationActivity.this.pendingResponse);
        }
      }
    }).show();
  }

  /**
   * The type parameter named R hides the resource class R inside this method. Only an
   * AuthenticateResponse reaches the callback; any other response type is ignored.
   */
  @Override public <R extends BaseResponse> void onSuccess(R response) {
    if (response instanceof AuthenticateResponse) {
      if (null != callback)
        callback.onResult(true, anchorView, pendingResponse, 0);
    }
  }

  @Override public void onError(ServerExceptionInfo serverException) {
    // A blocked account or a forced password change sends the user back to onboarding
    if (serverException.isBlocked() || serverException.mustChangePassword()) {
      LocalSettings.getInstance().reset(AuthenticationActivity.this);
      LocalSettings.getInstance().clearLoginToken(AuthenticationActivity.this);

      Intent intent = new Intent(AuthenticationActivity.this, OnboardingActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("ARG_FRAGMENT_TYPE", 2);
      startActivity(intent);
      finish();
    }

    showError(serverException);

    // The callback is told about the failure only when the failed call expected an
    // AuthenticateResponse.
    if (serverException.expectedResponse instanceof AuthenticateResponse) {
      if (null != callback)
        callback.onResult(false, anchorView, pendingResponse, 0);
    }
  }

  public void showError(ServerExceptionInfo serverException) {
    String message = ErrorMessages.getErrorMessage(this, serverException);
    // No toast is shown when ErrorMessages returns null or an empty message.
    if (null != message && message.length() > 0) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }
}
