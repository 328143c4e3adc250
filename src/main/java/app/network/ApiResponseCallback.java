/*
 * Turns the Retrofit outcome of one call into a call of the caller's onSuccess or onError. A
 * successful response, or one that has no error body and a status below 400, goes to onSuccess
 * after its Authorization header is saved as the login token. Any other response is mapped by
 * status code or parsed from its error body, and a transport failure is reported as well. All of
 * these go through ApiClient.deliverResult together with the empty expected response.
 */
package app.network;

import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;

import java.lang.annotation.Annotation;

import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;

public class ApiResponseCallback implements Callback {

    /**
     * Used for its context when the token is saved, and passed on to deliverResult.
     */
    public final ApiClient client;
    public final ApiCallback callback;
    // empty instance of the expected response type, used when the body is missing
    public final BaseResponse expectedResponse;

    /**
     * The response must not be null; it stands in for a missing body, and it is handed to the
     * error path as the expected type.
     */
    public ApiResponseCallback(ApiClient client, BaseResponse response, ApiCallback callback) {
        this.client = client;
        this.expectedResponse = response;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(final Response response, final Retrofit retrofit) {
        // Null for an unsuccessful response or an empty body.
        final BaseResponse baseResponse = (BaseResponse) response.body();
        //if success (or no error body) then pass result to caller
        if ((response.isSuccess()) || (response.errorBody() == null)) {
            final BaseResponse responseToCaller = (baseResponse == null) ? expectedResponse : baseResponse;
            // Reached for a failing status that has no error body: for example a 404 with no error
            // body passes the test above, then lands here and is reported as an error.
            if (response.code() >= 400)    // deliver result
            {
                ApiClient.deliverResult(client, response, responseToCaller, callback, expectedResponse);
            } else// extract session token header from response
            {
                // The header value is copied onto the result even when it is absent, so the
                // result's loginToken is null if the server sent none.
                String sessionToken = response.headers().get("Authorization");
                responseToCaller.loginToken = sessionToken;
                // keep a new session token in the settings
                if ((sessionToken != null) && (sessionToken.length() > 0))
                {
                    // The token is set between a load and a save of the preferences, so the new
                    // value is stored for getSessionToken to read on the next call.
                    LocalSettings.getInstance().loadPreferences(client.context);
                    LocalSettings.getInstance().loginToken = responseToCaller.loginToken;
                    LocalSettings.getInstance().savePreferences(client.context);
                }
                // A null callback drops the result on this path.
                if (callback != null) callback.onSuccess(responseToCaller);
            }
        }
        //app logic error
        else
        //otherwise invoke the error handler with the expected type of response
        {
            if (response.raw() != null) {
                // Known statuses map to fixed codes before the body is read: 401 gives
                // CODE_NEEDS_TO_LOGIN, 403 gives "0401", 404 and 500 both give "0500", and 503
                // gives "0503".
                if ((response.raw().code() == 401)) {
                    BaseResponse err = new BaseResponse(ServerExceptionInfo.CODE_NEEDS_TO_LOGIN);
                    ApiClient.deliverResult(client, response, err, callback, expectedResponse);
                    return;
                } else if ((response.raw().code() == 403)) {
                    BaseResponse err = new BaseResponse("0401");
                    ApiClient.deliverResult(client, response, err, callback, expectedResponse);
                    return;
                } else if ((response.raw().code() == 404)) {
                    BaseResponse err = new BaseResponse("0500");
                    ApiClient.deliverResult(client, response, err, callback, expectedResponse);
                    return;
                } else if ((response.raw().code() == 500)) {
                    BaseResponse err = new BaseResponse("0500");
                    ApiClient.deliverResult(client, response, err, callback, expectedResponse);
                    return;
                } else if ((response.raw().code() == 503)) {
                    BaseResponse err = new BaseResponse("0503");
                    ApiClient.deliverResult(client, response, err, callback, expectedResponse);
                    return;
                }
            }
            // Any other status: the error body is parsed as a BaseResponse with Retrofit's
            // converter, so the server's own code reaches the caller.
            try {
                Converter converter = retrofit.responseConverter(BaseResponse.class, new Annotation[0]);
                BaseResponse error = (BaseResponse) converter.convert(response.errorBody());
                ApiClient.deliverResult(client, response, error, callback, expectedResponse);
            } catch (Exception ex) {
                // A body the converter cannot parse ends as null, so deliverResult reports code
                // "-2" together with the raw response text.
                ApiClient.deliverResult(client, response, null, callback, expectedResponse);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // There is no response at all, so deliverResult reports code "-1" with no raw text; the
        // Throwable is not passed on.
        ApiClient.deliverResult(client, null, null, callback, expectedResponse);
    }
}
