/*
 * Runs the app's ApiClient against a JDK HttpServer on port 8089 and checks that each kind of
 * reply reaches the ApiCallback exactly once, in the expected form. Each step of the test sets
 * status and body and then calls logOn. logOn sends an authenticate request and pumps the main
 * looper until a result has arrived and a short quiet period has passed. The server's handler
 * reads both fields on every request, so changing them between calls changes the next reply.
 * Stopping the server produces the no-connection case.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.response.AuthenticateResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * ApiClient against a local server on the configured base URL: how HTTP replies reach the
 * ApiCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseCallbackTest {

    private HttpServer server;
    /**
     * The HTTP status for the next reply, read by the handler at request time, so the test must
     * set it before calling logOn.
     */
    private int status;
    /**
     * The reply text for the next request; an empty string is sent with no body at all.
     */
    private String body;
    /**
     * Successes and errors go into one list in delivery order, so a duplicate or mixed delivery
     * shows up as a size above one.
     */
    private final List<Object> results = new ArrayList<>();

    private final ApiCallback callback = new ApiCallback() {
        @Override
        public <T extends BaseResponse> void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onError(ServerExceptionInfo exceptionInfo) {
            results.add(exceptionInfo);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the cached client so getInstance builds a new one for this test.
        ApiClient.instance = null;
        // The fare server replacement, if another test class started it, holds the port.
        Class<?> fare = Class.forName("fareserver.FareServer", true, ClassLoader.getSystemClassLoader());
        // Starting and then stopping through the system class loader reaches the class outside
        // Robolectric's sandbox, where another test class would have started it, so port 8089 is
        // released before it is bound on the next line.
        fare.getMethod("stop").invoke(fare.getMethod("start", int.class).invoke(null, 8089));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no body, while 0 would switch to chunked
            // mode; a non-empty reply sends its exact byte count.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // The test sets server to null after stopping it, so the guard skips a second stop.
        if (server != null) server.stop(0);
    }

    /** Logs on and waits for the outcome, then a little longer to catch a second delivery. */
    private List<Object> logOn() throws InterruptedException {
        results.clear();
        ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .authenticate(callback, new AuthenticateRequest("ann@fares.example", "Secret123"));
        long deadline = System.currentTimeMillis() + 5000;
        long quietUntil = Long.MAX_VALUE;
        // The loop ends at the five-second deadline or 300 ms after the first result, whichever is
        // earlier; idling the main looper runs the callbacks the client posts there.
        while (System.currentTimeMillis() < Math.min(deadline, quietUntil)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (!results.isEmpty() && quietUntil == Long.MAX_VALUE) quietUntil = System.currentTimeMillis() + 300;
        }
        return results;
    }

    private ServerExceptionInfo onlyError(List<Object> results) {
        // Exactly one delivery is required, so a callback fired twice for one request fails here.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof ServerExceptionInfo);
        return (ServerExceptionInfo) results.get(0);
    }

    @Test
    public void errorStatusesMapToTheAppCodesOnce() throws Exception {
        // A 401 is reported as app code 0400 whatever code the body carries, and it still names
        // the response type the request expected.
        status = 401; body = "{\"code\":\"9999\"}";
        ServerExceptionInfo info = onlyError(logOn());
        assertEquals("0400", info.response.code);
        assertTrue(info.needsToLogin());
        assertTrue(info.expectedResponse instanceof AuthenticateResponse);

        // For a 422 the body's own code and validations are passed through unchanged.
        status = 422; body = "{\"code\":\"0017\",\"message\":\"no such account\",\"validations\":[{\"message\":\"username\"}]}";
        info = onlyError(logOn());
        assertEquals("0017", info.response.code);
        assertTrue(info.unknownAccount());
        assertEquals("username", info.response.validations[0].message);

        // A reply that cannot be parsed as JSON becomes code -2.
        status = 400; body = "not json";
        assertEquals("-2", onlyError(logOn()).response.code);

        // With nothing listening on the port, the request fails to connect and the error carries
        // code -1.
        server.stop(0);
        server = null;
        assertEquals("-1", onlyError(logOn()).response.code);
    }
}
