// Stand-in for the push library's obfuscated start-up call (Google's messaging can't be had here):
// there is nothing to start.
package b.d.a.a.d;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
