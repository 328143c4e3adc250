// Stand-in for the push library's obfuscated instance id (Google's messaging can't be had here):
// a(context) gives the instance, a(senderId, scope, extras) the push token, made here from the
// package and sender id so it stays the same for one installation.
package b.d.a.a.e;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class a_2 {

    public final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context.getApplicationContext());
    }

    public String a(String senderId, String scope, Bundle extras) throws IOException {
        return "token:" + context.getPackageName() + ":" + senderId;
    }
}
