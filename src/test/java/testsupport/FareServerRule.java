/*
 * Prepares each test against the shared fare server replacement and gives it helpers to drive the
 * app's networking synchronously. before() makes sure the server runs, resets the provider to
 * declining, fixes the device id and drops the cached ApiClient. Then, when logOn is set, it
 * creates, confirms and authenticates a new account. call() turns ApiClient's callbacks into a
 * returned Result by idling the main looper, and the static helpers reach the server by reflection
 * or over plain HTTP.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import app.network.ApiCallback;
import app.network.ApiClient;

import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.CreateAccountRequest;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * For tests that need the fare server: starts its replacement once on port 8089 (the app's
 * FARE_SERVER_BASE_URL), sets ANDROID_ID, and before each test creates, confirms and logs on a new
 * account through the app's ApiClient. Use as {@code @Rule public FareServerRule server = new FareServerRule();}.
 * The server class is loaded by the system class loader, so test classes in different Robolectric
 * sandboxes share one server: let the provider pay with {@link #providerAccepts}, not with
 * FareServer's own static.
 */
public class FareServerRule extends ExternalResource {

    public static final String PASSWORD = "Secret123";
    public static final int PORT = 8089;
    /**
     * Counts the accounts made in this class loader. Together with the nanosecond time it keeps
     * user names apart across tests, since the server keeps its accounts from one test to the
     * next.
     */
    private static int accounts;

    public Context context;
    public String username;

    /** Set {@code false} before the rule runs to get no account. */
    public boolean logOn = true;

    @Override
    protected void before() throws Throwable {
        server("start", int.class, PORT);
        providerAccepts(false);
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // The client keeps the context of its first caller; each test has a new application.
        ApiClient.instance = null;
        // Order matters: the account must exist and be confirmed before authenticate. success()
        // turns any failed step into an AssertionError, which fails the test before its body runs.
        if (logOn) {
            username = newAccount();
            confirm(username);
            call(cb -> api().authenticate(cb, new AuthenticateRequest(username, PASSWORD))).success();
        }
    }

    public ApiClient api() {
        return ApiClient.getInstance(context);
    }

    /** Creates an unconfirmed account for this device through the app's ApiClient. */
    public String newAccount() {
        String name = "user" + (++accounts) + "." + System.nanoTime() + "@fares.example";
        CreateAccountRequest request = new CreateAccountRequest("Ann", null, "Lee", "Pet?", "Rex", name, PASSWORD);
        request.phoneId = app.travel.util.DeviceIdManager.getInstance().getDeviceId(context).encodedId;
        call(cb -> api().createAccount(cb, request)).success();
        return name;
    }

    /**
     * Loads the class through the system class loader so that every Robolectric sandbox reaches
     * the same statics. It asks start(PORT) for the running instance and calls the named method on
     * it; for a static method such as setProviderAccepts, the receiver is ignored.
     */
    private static Object server(String method, Class<?> type, Object arg) throws Exception {
        Class<?> c = Class.forName("fareserver.FareServer", true, ClassLoader.getSystemClassLoader());
        Object running = c.getMethod("start", int.class).invoke(null, PORT);
        return c.getMethod(method, type).invoke(running, arg);
    }

    /** The card page declines until a test lets the provider pay; each test starts declined. */
    public static void providerAccepts(boolean accepts) throws Exception {
        server("setProviderAccepts", boolean.class, accepts);
    }

    /** The last "e-mail" the server sent to a user (e.g. the temporary password after a reset). */
    public static String mail(String name) throws Exception {
        return (String) server("mail", String.class, name);
    }

    /** The call outside the app's API that stands in for the e-mail link. */
    public static void confirm(String name) throws IOException {
        // The name goes into the query as it is, without URL encoding, so it must not hold
        // characters such as '&' or '+' that decoding would change.
        post("http://127.0.0.1:" + PORT + "/test/confirm?username=" + name, "");
    }

    /** A plain HTTP POST (form body), as a browser sends it; returns the page. */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above getInputStream throws, so the error page is read from the error
        // stream instead.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What an ApiClient call handed to its callback. */
    public static class Result {
        /**
         * At most one of the two is set; both null means the callback never came before call's
         * deadline.
         */
        public BaseResponse response;
        public ServerExceptionInfo error;

        /**
         * T is inferred from the caller's target type, so a response of another class fails with
         * ClassCastException where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <T extends BaseResponse> T success() {
            if (response == null) {
                throw new AssertionError("call failed: " + (error == null ? "no callback" : error.response.code + " " + error.response.message));
            }
            return (T) response;
        }
    }

    /** Runs one ApiClient call and idles the main looper until its callback has come. */
    public static Result call(Consumer<ApiCallback> request) {
        final Result result = new Result();
        request.accept(new ApiCallback() {
            @Override
            public <T extends BaseResponse> void onSuccess(T response) {
                result.response = response;
            }

            @Override
            public void onError(ServerExceptionInfo info) {
                result.error = info;
            }
        });
        // Waits at most ten seconds; on timeout the Result comes back empty and success() reports
        // "no callback".
        long deadline = System.currentTimeMillis() + 10000;
        while (result.response == null && result.error == null && System.currentTimeMillis() < deadline) {
            // Robolectric runs main-looper tasks only when the looper is idled, so callbacks
            // posted there arrive here. The 10 ms sleep gives the request's thread time between
            // idles.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. Later sleeps then throw at once, so polling goes
                // on without pausing until the callback arrives or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }
}
