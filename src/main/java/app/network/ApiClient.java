/*
 * Implements every ApiService operation against the REST server in the same three steps. It builds
 * a Retrofit Call from the MGInterface proxy that BaseApiClient.getService() returns, creates an
 * empty instance of the expected response type, and enqueues the call with an ApiResponseCallback
 * that later invokes the caller's ApiCallback. Most calls send a login token that is read from
 * LocalSettings at call time. ApiResponseCallback writes a fresh token back there after a
 * successful response, so each request carries the latest one. The static deliverResult method is
 * the one error path: it packs the response, the parsed error and the expected type into a
 * ServerExceptionInfo and hands it to onError.
 */
package app.network;

import android.content.Context;

import app.travel.util.DateTimeUtils;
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
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;

import retrofit.Call;
import retrofit.Response;

/**
 * Client for accessing REST API
 */
public class ApiClient extends BaseApiClient implements ApiService
{
    /**
     * Set once by getInstance on its first call and reused afterwards.
     */
    public static ApiClient instance;
    /**
     * Context used for every LocalSettings read and write; it is the one passed to the first
     * getInstance call.
     */
    public Context context;

    public ApiClient()
    {
    }

    /**
     * Returns the single shared client. Only the first call builds it and stores its context;
     * later calls return the same object and ignore the context they pass.
     */
    public static ApiClient getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ApiClient();
            instance.context = context;
            // Logging is switched off before getService runs, because BaseApiClient reads
            // loggingEnabled only while it builds the shared Retrofit for the first time.
            instance.loggingEnabled = false;
            // Builds the shared Retrofit eagerly; the proxy returned here is discarded, and each
            // operation asks for a new one.
            instance.getService();
        }
        return instance;
    }

    @Override
    public Call<AccountDataResponse> accountData(final ApiCallback callback, AccountDataRequest request)
    {
        // The request argument is not read; the account is identified by the stored session token
        // alone.
        Call<AccountDataResponse> responseCall = getService().getAccountDataV2(getSessionToken());
        // Empty instance of the expected type: ApiResponseCallback passes it to onSuccess when the
        // body is missing and to onError as the expected type.
        AccountDataResponse returnCopy = new AccountDataResponse();
        // enqueue runs the request asynchronously, so the result arrives later through
        // ApiResponseCallback and never through the return value.
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        // The returned Call is already enqueued; the caller may keep it, for example to cancel it,
        // but must not enqueue or execute it again.
        return responseCall;
    }

    @Override
    public Call<AccountHistoryResponse> accountHistory(final ApiCallback callback, AccountHistoryRequest request)
    {
        // Sends the stored login token together with a fixed string argument; the request argument
        // is not read.
        Call<AccountHistoryResponse> responseCall = getService().getAccountHistoryExtra(LocalSettings.getInstance().getLoginToken(context), "EVDETOR");
        AccountHistoryResponse returnCopy = new AccountHistoryResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    /**
     * Reads the token anew on each call, so a token that ApiResponseCallback saved after an
     * earlier success is used by the next request. Methods that inline the same LocalSettings read
     * behave alike.
     */
    public final String getSessionToken()
    {
        return LocalSettings.getInstance().getLoginToken(context);
    }

    @Override
    public Call<AccountCreateResponse> createAccount(final ApiCallback callback, CreateAccountRequest request)
    {
        // Sent without a session token; phoneId travels as its own argument besides the full
        // request body.
        Call<AccountCreateResponse> responseCall = getService().createAccount(request, request.phoneId);
        AccountCreateResponse returnCopy = new AccountCreateResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<AuthenticateResponse> authenticate(final ApiCallback callback, AuthenticateRequest request)
    {
        // Needs no stored token: on success ApiResponseCallback takes the new token from the
        // Authorization header and saves it for later calls.
        Call<AuthenticateResponse> responseCall = getService().authenticate(request);
        AuthenticateResponse returnCopy = new AuthenticateResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<SetActiveMediumResponse> setActiveMedium(final ApiCallback callback, SetActiveMediumRequest request)
    {
        // Combines two request fields with the stored session token.
        Call<SetActiveMediumResponse> responseCall = getService().setActiveMedium(request.subscriberToken, request.phoneId, getSessionToken());
        SetActiveMediumResponse returnCopy = new SetActiveMediumResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<AppVersionResponse> appVersions(final ApiCallback callback, AppVersionRequest request)
    {
        Call<AppVersionResponse> responseCall = getService().supportedAppVersions(request, getSessionToken());
        AppVersionResponse returnCopy = new AppVersionResponse();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<ChangeQuestionResponse> changeQuestion(final ApiCallback callback, ChangeQuestionRequest request)
    {
        String sessionToken = LocalSettings.getInstance().getLoginToken(context);
        Call<ChangeQuestionResponse> responseCall = getService().changeQuestion(sessionToken, request);
        ChangeQuestionResponse returnCopy = new ChangeQuestionResponse();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }
    @Override
    public Call<ChangeQuestionResponse> changeQuestionsV2(final ApiCallback callback, ChangeQuestionsV2Request request)
    {
        String sessionToken = LocalSettings.getInstance().getLoginToken(context);
        Call<ChangeQuestionResponse> responseCall = getService().changeQuestionsV2(sessionToken, request);
        ChangeQuestionResponse returnCopy = new ChangeQuestionResponse();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<UpdateAccountResponse> updateAccount(final ApiCallback callback, UpdateAccountRequest request)
    {
        String sessionToken = LocalSettings.getInstance().getLoginToken(context);
        Call<UpdateAccountResponse> responseCall = getService().updateAccount(request, sessionToken);
        UpdateAccountResponse returnCopy = new UpdateAccountResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }


    @Override
    public Call<TravelStatusResponse> travelStatus(final ApiCallback callback, TravelStatusRequest request)
    {
        // Uses the token and device id carried by the request, not the stored session token, so
        // the caller decides which token is sent.
        Call<TravelStatusResponse> responseCall = getService().getTravelStatus(request.loginToken, request.deviceId);
        TravelStatusResponse returnCopy = new TravelStatusResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    /**
     * Reports every failure through callback.onError. result is null for a transport failure or
     * for an error body that could not be parsed; otherwise it is the server's response or a
     * mapped BaseResponse. returnCopy carries the expected type, so the receiver can tell which
     * call failed.
     */
    public static void deliverResult(final ApiClient client, final Response response, BaseResponse result, final ApiCallback callback, final BaseResponse returnCopy)
    {
        // Code used only when result is null: -1 means no HTTP response at all (onFailure), and -2
        // means a response arrived but gave no result. Example: a timeout reaches here with
        // response null, so the code becomes "-1".
        int statusCode = (response == null) ? -1 : -2;

        ServerExceptionInfo info = new ServerExceptionInfo();
        // Lets the error handler see which response type the failed call expected.
        info.expectedResponse = returnCopy;
        if (result == null)
        {
            // Builds a BaseResponse so that info.response is never null and always carries a code.
            result = new BaseResponse();
            result.code = String.valueOf(statusCode);
            info.response = result;
        }

        else
        {
            info.response = result;
        }

        if (response != null)
        {
            // Text form of the raw OkHttp response; set only when a response exists, so it stays
            // null after onFailure.
            info.raw = response.raw().toString();
        }
        // callback must not be null here, since it is called without a check.
        callback.onError(info);
    }

    @Override
    public Call<GetSeedResponse> getSeed(final ApiCallback callback, GetSeedRequest request)
    {
        // Current minute count from DateTimeUtils, computed at call time and sent as a decimal
        // string.
        String time = String.valueOf(DateTimeUtils.getMinutesSinceBase());
        // Uses the request's device id and login token rather than the stored session token.
        Call<GetSeedResponse> responseCall = getService().getSeed(request.deviceId, time, request.loginToken);
        GetSeedResponse returnCopy = new GetSeedResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<GetPaymentMethodsResponse> paymentMethods(PaymentMethodRequest request, final ApiCallback callback)
    {
        // Takes its request first, unlike the other operations; the request is not read.
        Call<GetPaymentMethodsResponse> responseCall = getService().getPaymentMethods(getSessionToken());
        GetPaymentMethodsResponse returnCopy = new GetPaymentMethodsResponse();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<GetPaymentMethodURLResponse> getPaymentMethodUrl(final ApiCallback callback, GetPaymentMethodURLRequest request)
    {
        // Only the request's oneTime field is sent, together with the stored session token.
        Call<GetPaymentMethodURLResponse> responseCall = getService().getPaymentMethodUrl(request.oneTime, getSessionToken());
        GetPaymentMethodURLResponse returnCopy = new GetPaymentMethodURLResponse();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }
    @Override
    public Call<CheckOutForTopUpResponse> checkOutForTopUp(final ApiCallback callback, CheckOutForTopUpRequest checkOutForTopUpRequest)
    {
        // The whole request is sent as the body, with the token from LocalSettings.
        Call<CheckOutForTopUpResponse> responseCall = getService().checkoutForTopUp(LocalSettings.getInstance().getLoginToken(context), checkOutForTopUpRequest);
        CheckOutForTopUpResponse returnCopy = new CheckOutForTopUpResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<VariableTopUpAmountsResponse> variableTopUpAmounts(final ApiCallback callback, TopUpAmountRequest topUpAmountRequest, boolean autoReload)
    {
        // The autoReload flag is forwarded as given.
        Call<VariableTopUpAmountsResponse> responseCall = getService().getVariableTopUps(autoReload, LocalSettings.getInstance().getLoginToken(context));
        // topUpAmountRequest is not read; only autoReload and the stored token reach the server.
        VariableTopUpAmountsResponse returnCopy = new VariableTopUpAmountsResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<AutoReloadTopUpResponse> autoReloadTopUps(final ApiCallback callback, TopUpAmountRequest topUpAmountRequest, boolean autoReload)
    {
        // Same shape as variableTopUpAmounts but uses a different endpoint and response type;
        // topUpAmountRequest is again not read.
        Call<AutoReloadTopUpResponse> responseCall = getService().getTopUps(autoReload, LocalSettings.getInstance().getLoginToken(context));
        AutoReloadTopUpResponse returnCopy = new AutoReloadTopUpResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<EnableAutoReloadResponse> enableAutoReload(final ApiCallback callback, EnableAutoReloadRequest enableAutoReloadRequest)
    {
        // enableAutoReload and disableAutoReload both send their request body with the stored
        // token; their separate response types tell callers which one answered.
        Call<EnableAutoReloadResponse> responseCall = getService().enableAutoReload(LocalSettings.getInstance().getLoginToken(context), enableAutoReloadRequest);
        EnableAutoReloadResponse returnCopy = new EnableAutoReloadResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<DisableAutoReloadResponse> disableAutoReload(final ApiCallback callback, DisableAutoReloadRequest disableAutoReloadRequest)
    {
        Call<DisableAutoReloadResponse> responseCall = getService().disableAutoReload(LocalSettings.getInstance().getLoginToken(context), disableAutoReloadRequest);
        DisableAutoReloadResponse returnCopy = new DisableAutoReloadResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<OneTimeChangePasswordResult> oneTimeChangePassword(final ApiCallback callback, OneTimeChangePasswordRequest request)
    {
        // Sends only the request body, with no session token.
        Call<OneTimeChangePasswordResult> responseCall = getService().mandatoryChangePassword(request);
        OneTimeChangePasswordResult returnCopy = new OneTimeChangePasswordResult();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<RegisterPushResult> registerPush(final ApiCallback callback, RegisterPushRequest request)
    {
        // Uses the request's own phoneId and loginToken, not the token in LocalSettings.
        Call<RegisterPushResult> responseCall = getService().registerPush(request, request.phoneId, request.loginToken);
        RegisterPushResult returnCopy = new RegisterPushResult();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<ChangePasswordResult> changePassword(final ApiCallback callback, ChangePasswordRequest request)
    {
        // Pairs the request body with the stored session token.
        Call<ChangePasswordResult> responseCall = getService().changePassword(request, getSessionToken());
        ChangePasswordResult returnCopy = new ChangePasswordResult();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<ResetPasswordResponse> resetPassword(final ApiCallback callback, ResetPasswordRequest request)
    {
        // Like resendActivationEmail, sends only the request body and no session token.
        Call<ResetPasswordResponse> responseCall = getService().resetPassword(request);
        ResetPasswordResponse returnCopy = new ResetPasswordResponse();// return copy does not have hdrs
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }

    @Override
    public Call<ResendActivationEmailResponse> resendActivationEmail(final ApiCallback callback, ResendActivationEmailRequest request)
    {
        Call<ResendActivationEmailResponse> responseCall = getService().resendActivationEmail(request);
        ResendActivationEmailResponse returnCopy = new ResendActivationEmailResponse();
        responseCall.enqueue(new ApiResponseCallback(this, returnCopy, callback));
        return responseCall;
    }
}
