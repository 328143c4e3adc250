// Stand-in for the push-messaging library's message receiver (Google's messaging can't be had here):
// a broadcast receiver the manifest declares; each received broadcast's extras are handed to
// onMessageReceived.
package messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        onMessageReceived(context, extras != null ? extras : new Bundle());
    }

    public abstract void onMessageReceived(Context context, Bundle message);
}
