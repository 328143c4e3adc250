/*
 * Lazily builds one OkHttp-backed Retrofit instance, held in a static field and shared by every
 * client object, and returns a new MGInterface proxy from it on each getService call. The base URL
 * and timeouts come from AppConfig.instance when the first call builds it. AppConfig must
 * therefore be set up by then, and later changes to it have no effect.
 */
package app.network;

import app.travel.util.AppConfig;

import com.evdetor.sb.farego.data.MGInterface;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Client for accessing REST API
 */
public abstract class BaseApiClient
{

    public static LoggingInterceptor loggingInterceptor;
    public static Retrofit retrofit;
    /**
     * Read only during the first build; setting it afterwards does not add the LoggingInterceptor.
     */
    public boolean loggingEnabled;
    public MGInterface getService()
    {
        if (retrofit == null)
        {
            OkHttpClient client = new OkHttpClient();
            if (loggingEnabled)
            {
                loggingInterceptor = new LoggingInterceptor();
                // Added before the HTTP logger, so it sees each request first.
                client.interceptors().add(loggingInterceptor);
            }
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // log request lines only, so that tokens and passwords stay out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            client.interceptors().add(logging);

            client.setConnectTimeout(AppConfig.instance.connectTimeOutSec, TimeUnit.SECONDS);
            client.setReadTimeout(AppConfig.instance.readTimeOutSec, TimeUnit.SECONDS);
            client.setWriteTimeout(AppConfig.instance.writeTimeOutSec, TimeUnit.SECONDS);
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.instance.fareServerBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }

        return retrofit.create(MGInterface.class);
    }
}
