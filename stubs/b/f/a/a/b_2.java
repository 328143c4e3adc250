// Stand-in for the push library's obfuscated registration task (Google's messaging can't be had
// here): told which receiver takes the messages, for which sender; there is no service to tell, so
// it does nothing. Messages reach the receiver the manifest declares.
package b.f.a.a;

import android.content.Context;
import android.os.AsyncTask;

import messaging.MessageReceiver;

public class b_2 extends AsyncTask<Void, Void, Void> {

    public b_2(Class<? extends MessageReceiver> receiver, Context context, String senderId) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
