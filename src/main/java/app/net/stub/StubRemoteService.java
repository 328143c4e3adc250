/*
 * Answers ApiService requests locally with canned responses instead of going over the network.
 * Each answering endpoint builds a fixed response, hands it to deliverResult, and then returns a
 * new StubCall. deliverResult first merges any loginToken into LocalSettings through the shared
 * context field. It then calls the callback's onSuccess either at once or, depending on two Flags
 * values, after a two-second Handler delay. In the immediate branches, the caller's callback runs
 * before the endpoint returns, so the caller cannot rely on holding the Call first. The remaining
 * endpoints return null and never call the callback.
 */
package app.net.stub;

import android.content.Context;
import android.os.Handler;

import app.config.Flags;
import app.network.ApiCallback;
import app.network.ApiService;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.request.AccountHistoryRequest;
import com.evdetor.sb.farego.models.request.AppVersionRequest;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.ChangePasswordRequest;
import com.evdetor.sb.farego.models.request.ChangeQuestionRequest;
import com.evdetor.sb.farego.models.request.ChangeQuestionsV2Request;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.request.CreateAccountRequest;
import com.evdetor.sb.farego.models.request.DisableAutoReloadRequest;
import com.evdetor.sb.farego.models.request.EnableAutoReloadRequest;
import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.request.GetSeedRequest;
import com.evdetor.sb.farego.models.request.OneTimeChangePasswordRequest;
import com.evdetor.sb.farego.models.request.PaymentMethodRequest;
import com.evdetor.sb.farego.models.request.RegisterPushRequest;
import com.evdetor.sb.farego.models.request.ResendActivationEmailRequest;
import com.evdetor.sb.farego.models.request.ResetPasswordRequest;
import com.evdetor.sb.farego.models.request.SetActiveMediumRequest;
import com.evdetor.sb.farego.models.request.TopUpAmountRequest;
import com.evdetor.sb.farego.models.request.TravelStatusRequest;
import com.evdetor.sb.farego.models.request.UpdateAccountRequest;
import com.evdetor.sb.farego.models.response.AccountCreateResponse;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.AccountHistoryResponse;
import com.evdetor.sb.farego.models.response.AppVersionResponse;
import com.evdetor.sb.farego.models.response.AuthenticateResponse;
import com.evdetor.sb.farego.models.response.AutoReloadTopUpResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.ChangePasswordResult;
import com.evdetor.sb.farego.models.response.ChangeQuestionResponse;
import com.evdetor.sb.farego.models.response.CheckOutForTopUpResponse;
import com.evdetor.sb.farego.models.response.DisableAutoReloadResponse;
import com.evdetor.sb.farego.models.response.EnableAutoReloadResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodsResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.OneTimeChangePasswordResult;
import com.evdetor.sb.farego.models.response.RegisterPushResult;
import com.evdetor.sb.farego.models.response.ResendActivationEmailResponse;
import com.evdetor.sb.farego.models.response.ResetPasswordResponse;
import com.evdetor.sb.farego.models.response.SetActiveMediumResponse;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.UpdateAccountResponse;
import com.evdetor.sb.farego.models.response.VariableTopUpAmountsResponse;

import retrofit.Call;

public class StubRemoteService implements ApiService{

    /**
     * BaseFragment.getRemoteService creates this shared instance once and reuses it afterwards; it
     * stays null until that first call.
     */
    public static StubRemoteService instance = null;
    /**
     * deliverResult passes this context to LocalSettings for loading and saving preferences.
     * BaseFragment sets it to the activity that is current when the instance is created, and
     * nothing here replaces it later.
     */
    public Context context;

    /**
     * Stores the canned token testtoken_login through deliverResult, so LocalSettings already
     * holds that token by the time onSuccess runs.
     */
    @Override
    public Call<AuthenticateResponse> authenticate(final ApiCallback callback, AuthenticateRequest request) {

        final AuthenticateResponse result = new AuthenticateResponse();
        result.loginToken = "testtoken_login";

        deliverResult(callback, result);

        return new StubCall(this);
    }

    /**
     * Follows the same pattern as authenticate but with testtoken_create; whichever token-carrying
     * endpoint runs last decides the stored token.
     */
    @Override
    public Call<AccountCreateResponse> createAccount(final ApiCallback callback, CreateAccountRequest request) {
        final AccountCreateResponse result = new AccountCreateResponse();
        result.loginToken = "testtoken_create";

        deliverResult(callback, result);

        return new StubCall(this);
    }

    @Override
    public Call<GetPaymentMethodURLResponse> getPaymentMethodUrl(ApiCallback callback, GetPaymentMethodURLRequest request) {
        // Empty response: it carries no loginToken, so deliverResult keeps the token stored earlier.
        deliverResult(callback, new GetPaymentMethodURLResponse());
        return new StubCall(this);
    }

    /**
     * Takes its arguments in request, callback order, unlike most endpoints here. It delivers an
     * empty response, which leaves the stored token unchanged.
     */
    @Override
    public Call<GetPaymentMethodsResponse> paymentMethods(PaymentMethodRequest request, ApiCallback callback) {
        deliverResult(callback, new GetPaymentMethodsResponse());
        return new StubCall(this);
    }

    /**
     * Delivers the same constant seed fields on every call. They carry no loginToken, so the
     * stored token is left alone.
     */
    @Override
    public Call<GetSeedResponse> getSeed(ApiCallback callback, GetSeedRequest request) {
        GetSeedResponse result = new GetSeedResponse();
        result.issuerId     = 12;
        result.ctrLimit     = 10;
        result.keyVersion   = 12;
        result.plainSeed    = "re3234943849823aecb343bafadffeabc3343";

        deliverResult(callback, result);

        return new StubCall(this);
    }


    /**
     * Besides the fixed status fields, this response carries loginToken testtoken_login23. After
     * this call the stored token is that value, whatever authenticate or createAccount stored
     * before.
     */
    @Override
    public Call<TravelStatusResponse> travelStatus(final ApiCallback callback, TravelStatusRequest request) {
        final TravelStatusResponse result = new TravelStatusResponse();
        result.loginToken = "testtoken_login23";
        result.accountType = "P";
        result.customerType = "FULL";
        result.travelStatus = "OK";
        result.remainValue = 707;
        result.concessionType = "ADULT";

        deliverResult(callback, result);
        return new StubCall(this);
    }

    /**
     * Returns null and invokes no callback, so a caller gets neither a Call nor onSuccess; every
     * other endpoint below that returns null behaves the same way.
     */
    @Override
    public Call<AccountDataResponse> accountData(ApiCallback callback, AccountDataRequest request) {
        return null;
    }

    @Override
    public Call<AccountHistoryResponse> accountHistory(ApiCallback callback, AccountHistoryRequest request) {
        return null;
    }

    /**
     * Delivers a freshly constructed AppVersionResponse whose fields keep whatever defaults the
     * class gives them.
     */
    @Override
    public Call<AppVersionResponse> appVersions(ApiCallback callback, AppVersionRequest request) {
        deliverResult(callback, new AppVersionResponse());
        return new StubCall(this);
    }

    @Override
    public Call<AutoReloadTopUpResponse> autoReloadTopUps(ApiCallback callback, TopUpAmountRequest request, boolean autoReload) {
        return null;
    }

    @Override
    public Call<ChangePasswordResult> changePassword(ApiCallback callback, ChangePasswordRequest request) {
        return null;
    }

    @Override
    public Call<ChangeQuestionResponse> changeQuestion(ApiCallback callback, ChangeQuestionRequest request) {
        return null;
    }

    @Override
    public Call<ChangeQuestionResponse> changeQuestionsV2(ApiCallback callback, ChangeQuestionsV2Request request) {
        return null;
    }

    @Override
    public Call<CheckOutForTopUpResponse> checkOutForTopUp(ApiCallback callback, CheckOutForTopUpRequest request) {
        return null;
    }

    @Override
    public Call<DisableAutoReloadResponse> disableAutoReload(ApiCallback callback, DisableAutoReloadRequest request) {
        return null;
    }

    @Override
    public Call<EnableAutoReloadResponse> enableAutoReload(ApiCallback callback, EnableAutoReloadRequest request) {
        return null;
    }

    @Override
    public Call<OneTimeChangePasswordResult> oneTimeChangePassword(ApiCallback callback, OneTimeChangePasswordRequest request) {
        return null;
    }

    /**
     * Delivers an empty result right away, so the push registration counts as succeeded without
     * any request being sent.
     */
    @Override
    public Call<RegisterPushResult> registerPush(ApiCallback callback, RegisterPushRequest request) {

        deliverResult(callback, new RegisterPushResult());
        return new StubCall(this);
    }

    /**
     * Like registerPush, this reports success with an empty response and leaves the stored token
     * untouched.
     */
    @Override
    public Call<ResendActivationEmailResponse> resendActivationEmail(ApiCallback callback, ResendActivationEmailRequest request) {

        deliverResult(callback, new ResendActivationEmailResponse());
        return new StubCall(this);
    }

    @Override
    public Call<ResetPasswordResponse> resetPassword(ApiCallback callback, ResetPasswordRequest request) {
        return null;
    }

    @Override
    public Call<UpdateAccountResponse> updateAccount(ApiCallback callback, UpdateAccountRequest request) {
        return null;
    }

    @Override
    public Call<VariableTopUpAmountsResponse> variableTopUpAmounts(ApiCallback callback, TopUpAmountRequest request, boolean autoReload) {
        return null;
    }

    /**
     * A delivered response that carries a loginToken overwrites the stored one; one without keeps
     * it. The order load, set, save keeps the token change from being written over stale in-memory
     * settings.
     */
    public final <T extends BaseResponse> void deliverResult(final ApiCallback callback, final T result) {

        // Reads LocalSettings through the context field, so deliverResult depends on BaseFragment
        // having set that field first.
        LocalSettings.getInstance().loadPreferences(context);
        // A null token and a zero-length token both count as having no token.
        if ((result.loginToken != null) && (result.loginToken.length() > 0))
            LocalSettings.getInstance().loginToken = result.loginToken;
        // Saves on every delivery, even when no token was copied, which writes back the values
        // just loaded.
        LocalSettings.getInstance().savePreferences(context);

        // Delivery is delayed only when Flags.ENABLED and Flags.DISABLED are both true; every
        // other combination calls onSuccess synchronously on the calling thread.
        if (Flags.ENABLED){
            if (Flags.DISABLED){

                // The closure captures callback and result. When it runs, deliverResult and the
                // endpoint have already returned, so in this branch the caller holds the StubCall
                // first. Even so, StubCall.cancel is empty and cannot stop the delivery.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                };

                // new Handler() binds to the calling thread's Looper, so this branch must be
                // reached from a thread that has one, such as the main thread. onSuccess then runs
                // on that thread about 2000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(task, 2000);

            } else {
                callback.onSuccess(result);
            }

        } else {
            callback.onSuccess(result);
        }

    }

    /**
     * Delivers an empty response, so switching the active medium always reports success.
     */
    @Override
    public Call<SetActiveMediumResponse> setActiveMedium(ApiCallback callback, SetActiveMediumRequest request) {
        deliverResult(callback, new SetActiveMediumResponse());
        return new StubCall(this);
    }
}
