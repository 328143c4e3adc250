package app.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain)throws IOException
    {

        Request request = chain.request();

        request.uri();
        // Forwards the request unchanged and returns the response as received.
        Response response = chain.proceed(chain.request());

        String raw = response.toString();

        return response;
    }
}
