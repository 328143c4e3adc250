/*
 * Application interceptor that passes each request on unchanged and returns the response from the
 * rest of the chain.
 */
package app.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain)throws IOException
    {

        return chain.proceed(chain.request());
    }
}
