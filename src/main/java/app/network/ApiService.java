/*
 * Declares the REST operations the app can start, all asynchronous: the caller supplies an
 * ApiCallback and a request object and gets back the Retrofit Call, while the result arrives later
 * through onSuccess or onError. ApiClient implements every method by calling the matching
 * MGInterface endpoint and wrapping the callback in ApiResponseCallback. Most operations send the
 * login token stored in LocalSettings, while a few take their token from the request or send none.
 */
package app.network;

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

public interface ApiService
{
    /**
     * ApiClient sends no stored token here; after a success the token from the Authorization
     * header is saved and used by later calls.
     */
    Call<AuthenticateResponse> authenticate(ApiCallback callback, AuthenticateRequest authenticateRequest);
    /**
     * ApiClient sends the request body and its phoneId, with no session token.
     */
    Call<AccountCreateResponse> createAccount(ApiCallback callback, CreateAccountRequest createAccountRequest);
    Call<GetPaymentMethodURLResponse> getPaymentMethodUrl(ApiCallback callback, GetPaymentMethodURLRequest getPaymentMethodURLRequest);
    /**
     * The only operation whose request comes before the callback; ApiClient does not read the
     * request.
     */
    Call<GetPaymentMethodsResponse> paymentMethods(PaymentMethodRequest paymentMethodRequest, ApiCallback callback);
    /**
     * ApiClient sends the request's deviceId and loginToken together with the current minute count
     * from DateTimeUtils.
     */
    Call<GetSeedResponse> getSeed(ApiCallback callback, GetSeedRequest getSeedRequest);
    /**
     * ApiClient uses the request's loginToken and deviceId, not the stored token.
     */
    Call<TravelStatusResponse> travelStatus(ApiCallback callback, TravelStatusRequest travelStatusRequest);
    /**
     * ApiClient sends the request's subscriberToken and phoneId with the stored token.
     */
    Call<SetActiveMediumResponse> setActiveMedium(ApiCallback callback, SetActiveMediumRequest setActiveMediumRequest);
    Call<ChangePasswordResult> changePassword(ApiCallback callback, ChangePasswordRequest changePasswordRequest);
    /**
     * Shares its response type with changeQuestion, so a callback cannot tell the two calls apart
     * by the result class alone.
     */
    Call<ChangeQuestionResponse> changeQuestionsV2(ApiCallback callback, ChangeQuestionsV2Request changeQuestionRequest);
    Call<ResendActivationEmailResponse> resendActivationEmail(ApiCallback callback, ResendActivationEmailRequest resendActivationEmailRequest);
    /**
     * autoReload is a separate argument; ApiClient does not read topUpAmountRequest.
     */
    Call<VariableTopUpAmountsResponse> variableTopUpAmounts(ApiCallback callback, TopUpAmountRequest topUpAmountRequest, boolean autoReload);
    /**
     * Same parameters as variableTopUpAmounts, but a different endpoint and response type.
     */
    Call<AutoReloadTopUpResponse> autoReloadTopUps(ApiCallback callback, TopUpAmountRequest topUpAmountRequest, boolean autoReload);
    Call<EnableAutoReloadResponse> enableAutoReload(ApiCallback callback, EnableAutoReloadRequest enableAutoReloadRequest);
    /**
     * ApiClient sends the request together with the stored login token.
     */
    Call<AppVersionResponse> appVersions(ApiCallback callback, AppVersionRequest appVersionRequest);
    /**
     * ApiClient sends the request together with the stored login token.
     */
    Call<ChangeQuestionResponse> changeQuestion(ApiCallback callback, ChangeQuestionRequest changeQuestionRequest);
    Call<DisableAutoReloadResponse> disableAutoReload(ApiCallback callback, DisableAutoReloadRequest disableAutoReloadRequest);
    /**
     * ApiClient sends no session token for this call, as with resendActivationEmail and
     * oneTimeChangePassword.
     */
    Call<ResetPasswordResponse> resetPassword(ApiCallback callback, ResetPasswordRequest resetPasswordRequest);
    Call<CheckOutForTopUpResponse> checkOutForTopUp(ApiCallback callback, CheckOutForTopUpRequest checkOutForTopUpRequest);
    /**
     * ApiClient takes phoneId and loginToken from the request itself.
     */
    Call<RegisterPushResult> registerPush(ApiCallback callback, RegisterPushRequest registerPushRequest);
    /**
     * ApiClient does not read the request; only the stored token identifies the account.
     */
    Call<AccountDataResponse> accountData(ApiCallback callback, AccountDataRequest accountDataRequest);
    Call<OneTimeChangePasswordResult> oneTimeChangePassword(ApiCallback callback, OneTimeChangePasswordRequest oneTimeChangePasswordRequest);
    /**
     * ApiClient does not read the request.
     */
    Call<AccountHistoryResponse> accountHistory(ApiCallback callback, AccountHistoryRequest accountHistoryRequest);
    Call<UpdateAccountResponse> updateAccount(ApiCallback callback, UpdateAccountRequest updateAccountRequest);
}
