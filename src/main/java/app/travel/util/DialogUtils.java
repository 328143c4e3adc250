/*
 * Keeps one shared list of the app's dialogs. Each dialog is added when it is constructed, tied to
 * its activity where possible, and pruned once that activity is gone. dismissAll closes and
 * forgets one activity's dialogs. getVersionName and getVersionText read this package's version
 * for display.
 */
package app.travel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sb.evdetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs register here when created, so that dismissAll can close those of one
 * activity together; and the version texts.
 */
public class DialogUtils {

    /**
     * Read and changed under the class lock by register and dismissAll.
     */
    public static final List<Dialog> dialogs = new ArrayList<>();

    public static synchronized void register(Dialog dialog, Context context) {
        // A dialog built from a non-Activity context gets no owner. It is still added, but the
        // next register drops it, and dismissAll never matches it.
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        // dialogs of activities that are gone are forgotten
        dialogs.removeIf(old -> old.getOwnerActivity() == null || old.getOwnerActivity().isDestroyed());
        // The new dialog is added after pruning, so one that owns an activity survives its own
        // registration.
        dialogs.add(dialog);
    }

    /** Closes the shown dialogs owned by the activity and forgets every dialog of it. */
    public static synchronized void dismissAll(Activity activity) {
        // The loop runs over a copy because removing from the list during a for-each over it would
        // throw ConcurrentModificationException.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            // Ownership is compared by identity, not equals.
            if (dialog.getOwnerActivity() == activity) {
                dialogs.remove(dialog);
                // A dialog that is not showing is only forgotten, not dismissed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version name is empty, and the version text then
            // carries no number.
            return "";
        }
    }

    /** "Version x.y", shown without a label. */
    public static String getVersionText(Context context) {
        // version_text is formatted with the version name as its argument.
        return context.getString(R.string.version_text, getVersionName(context));
    }
}
