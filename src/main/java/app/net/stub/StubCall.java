/*
 * A do-nothing Call: enqueue and cancel are empty, execute and clone return null, and the
 * constructor ignores the service it is given.
 */
package app.net.stub;

import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class StubCall implements Call {

    public StubCall(StubRemoteService service) {

    }

    @Override
    public void enqueue(Callback callback) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public Response execute() throws IOException {
        return null;
    }

    @Override
    public Call clone() {
        return null;
    }
}
