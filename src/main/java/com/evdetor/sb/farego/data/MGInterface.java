/*
 * Declares the gateway's HTTP endpoints for a Retrofit client: account creation and updates,
 * authentication, passwords and security questions, top-ups and auto reload, payment methods,
 * seeds, travel status, push registration and media. Retrofit builds the implementation from the
 * annotations. Each method returns a Call that the caller runs, synchronously or asynchronously,
 * to get the parsed response model. The interface holds no state, so any call that needs an
 * Authorization header takes its value as an argument each time. Five calls send no such header:
 * authenticate, createAccount, mandatoryChangePassword, resendActivationEmail and resetPassword.
 */
package com.evdetor.sb.farego.data;

import com.evdetor.sb.farego.models.request.AppVersionRequest;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.ChangePasswordRequest;
import com.evdetor.sb.farego.models.request.ChangeQuestionRequest;
import com.evdetor.sb.farego.models.request.ChangeQuestionsV2Request;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.request.CreateAccountRequest;
import com.evdetor.sb.farego.models.request.DisableAutoReloadRequest;
import com.evdetor.sb.farego.models.request.EnableAutoReloadRequest;
import com.evdetor.sb.farego.models.request.OneTimeChangePasswordRequest;
import com.evdetor.sb.farego.models.request.RegisterPushRequest;
import com.evdetor.sb.farego.models.request.ResendActivationEmailRequest;
import com.evdetor.sb.farego.models.request.ResetPasswordRequest;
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
import com.evdetor.sb.farego.models.response.IsActiveMediumResponse;
import com.evdetor.sb.farego.models.response.OneTimeChangePasswordResult;
import com.evdetor.sb.farego.models.response.RegisterPushResult;
import com.evdetor.sb.farego.models.response.ResendActivationEmailResponse;
import com.evdetor.sb.farego.models.response.ResetPasswordResponse;
import com.evdetor.sb.farego.models.response.SetActiveMediumResponse;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.UnregisterMediumResult;
import com.evdetor.sb.farego.models.response.UpdateAccountResponse;
import com.evdetor.sb.farego.models.response.VariableTopUpAmountsResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MGInterface {

    /**
     * Sends only the request body; no Authorization header is attached to this call.
     */
    @POST("/gateway/v1/authenticate")
    Call<AuthenticateResponse> authenticate(@Body AuthenticateRequest authenticateRequest);

    /**
     * The body comes before the header here, while several other methods take the header first, so
     * callers must follow each method's own argument order.
     */
    @PUT("/gateway/v1/account/password")
    Call<ChangePasswordResult> changePassword(@Body ChangePasswordRequest changePasswordRequest, @Header("Authorization") String bearerToken);

    @PUT("/gateway/v1/account/securityQuestion/change")
    Call<ChangeQuestionResponse> changeQuestion(@Header("Authorization") String authorization, @Body ChangeQuestionRequest changeSecurityQuestionRequest);

    /**
     * Uses the same resource as changeQuestion under the v2 prefix, with a different body type but
     * the same response type.
     */
    @PUT("/gateway/v2/account/securityQuestion/change")
    Call<ChangeQuestionResponse> changeQuestionsV2(@Header("Authorization") String authorization, @Body ChangeQuestionsV2Request changeQuestionsV2Request);

    @POST("/gateway/v1/topups/checkout")
    Call<CheckOutForTopUpResponse> checkoutForTopUp(@Header("Authorization") String bearerToken, @Body CheckOutForTopUpRequest checkoutForTopUpRequest);

    /**
     * The phoneID argument fills the {phoneID} path segment, and the request goes out without an
     * Authorization header.
     */
    @POST("/gateway/v1/account/{phoneID}/create")
    Call<AccountCreateResponse> createAccount(@Body CreateAccountRequest request, @Path("phoneID") String phoneID);

    @POST("/gateway/v1/account/disableAutoReload")
    Call<DisableAutoReloadResponse> disableAutoReload(@Header("Authorization") String authorization, @Body DisableAutoReloadRequest disableAutoReloadRequest);

    @POST("/gateway/v1/account/enableAutoReload")
    Call<EnableAutoReloadResponse> enableAutoReload(@Header("Authorization") String authorization, @Body EnableAutoReloadRequest enableAutoReloadRequest);

    @GET("/gateway/v1/account")
    Call<AccountDataResponse> getAccountData(@Header("Authorization") String authorization);

    /**
     * The v1 and v2 account paths both deserialize into AccountDataResponse, so that class has to
     * hold the fields of either version.
     */
    @GET("/gateway/v2/account")
    Call<AccountDataResponse> getAccountDataV2(@Header("Authorization") String authorization);

    @GET("/gateway/v1/account/history")
    Call<AccountHistoryResponse> getAccountHistory(@Header("Authorization") String bearerToken);

    /**
     * Uses the same path as getAccountHistory plus an extra query parameter. Retrofit omits a
     * query parameter whose value is null, so a null extra sends the same request as
     * getAccountHistory.
     */
    @GET("/gateway/v1/account/history")
    Call<AccountHistoryResponse> getAccountHistoryExtra(@Header("Authorization") String bearerToken, @Query("extra") String extra);

    /**
     * The Boolean is written into the path as text, giving a segment of true or false.
     */
    @GET("/gateway/v1/payment/method/{oneTime}")
    Call<GetPaymentMethodURLResponse> getPaymentMethodUrl(@Path("oneTime") Boolean oneTime,
                                                          @Header("Authorization") String bearerToken);

    @GET("/gateway/v1/account/payment/methods")
    Call<GetPaymentMethodsResponse> getPaymentMethods(@Header("Authorization") String bearerToken);

    /**
     * Both path values are required, in the order phoneID then stamp, and they come before the
     * header argument.
     */
    @GET("/gateway/v1/account/getseed/{phoneID}/{stamp}")
    Call<GetSeedResponse> getSeed(@Path("phoneID") String phoneID, @Path("stamp") String stamp, @Header("Authorization") String bearerToken);

    /**
     * getTopUps and getVariableTopUps send the identical request and differ only in the model the
     * response is parsed into.
     */
    @GET("/gateway/v1/topups")
    Call<AutoReloadTopUpResponse> getTopUps(@Query("autoreload") Boolean isAutoReload, @Header("Authorization") String authorization);

    @GET("/gateway/v1/account/status/{phoneID}")
    Call<TravelStatusResponse> getTravelStatus(@Header("Authorization") String bearerToken, @Path("phoneID") String phoneID);

    @GET("/gateway/v1/topups")
    Call<VariableTopUpAmountsResponse> getVariableTopUps(@Query("autoreload") Boolean isAutoReload, @Header("Authorization") String authorization);

    /**
     * isActiveMedium reads with GET and setActiveMedium writes with POST on the same path.
     */
    @GET("/gateway/v1/account/medium/active/{phoneID}")
    Call<IsActiveMediumResponse> isActiveMedium(@Path("phoneID") String phoneID, @Header("Authorization") String token);

    /**
     * Sends only the body, with no Authorization header.
     */
    @PUT("/gateway/v1/account//onetime/password")
    Call<OneTimeChangePasswordResult> mandatoryChangePassword(@Body OneTimeChangePasswordRequest oneTimeChangePasswordRequest);

    @POST("/gateway/v1/push/{phoneId}/register")
    Call<RegisterPushResult> registerPush(@Body RegisterPushRequest registerPushRequest, @Path("phoneId") String phoneId, @Header("Authorization") String authorization);

    @PUT("/gateway/v1/account/resendActivationEmail")
    Call<ResendActivationEmailResponse> resendActivationEmail(@Body ResendActivationEmailRequest resendActivationEmailRequest);

    @POST("/gateway/v1/account/password/reset")
    Call<ResetPasswordResponse> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);

    /**
     * The body is a bare String rather than a request model, so how it is encoded depends on the
     * converter the client is built with.
     */
    @POST("/gateway/v1/account/medium/active/{phoneID}")
    Call<SetActiveMediumResponse> setActiveMedium(@Body String subscriberToken, @Path("phoneID") String phoneID, @Header("Authorization") String authorization);

    @POST("/gateway/v1/app/version")
    Call<AppVersionResponse> supportedAppVersions(@Body AppVersionRequest appVersionRequest, @Header("Authorization") String authorization);

    /**
     * The URL places emailaddress before phoneID, but the arguments take phoneID first. The
     * annotations bind each value by name, so swapping the arguments puts them in the wrong
     * segments.
     */
    @DELETE("/gateway/v1/account/{emailaddress}/medium/{phoneID}")
    Call<UnregisterMediumResult> unregisterMedium(@Path("phoneID") String phoneID, @Path("emailaddress") String emailaddress, @Header("Authorization") String bearerToken);

    /**
     * Sends the updated fields as the body of a PUT to the account path, with the header value
     * supplied by the caller.
     */
    @PUT("/gateway/v1/account/")
    Call<UpdateAccountResponse> updateAccount(@Body UpdateAccountRequest updateAccountRequest, @Header("Authorization") String bearerToken);

}
