package app.network;

import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;

/**
 * Callback used to return the results of REST API calls.
 */
public interface ApiCallback
{
    /**
     * Invoked when the request is complete.
     *
     * @param result the response from the service whose result is a success
     */
    <T extends BaseResponse> void onSuccess(T result);

    /**
     * Invoked when an error occurs.
     *
     * @param exceptionInfo - differentiates between different failures
     */
    void onError(ServerExceptionInfo exceptionInfo);


} // end interface
