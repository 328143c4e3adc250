// Stand-in for the shared library's app lifecycle tracker (outside code, not available here):
// it only holds the application context and the instance.
package shared.app.core.main.util;

import android.content.Context;

public class LifecycleTracker {
    public static Context appContext;
    public static LifecycleTracker instance;
}
