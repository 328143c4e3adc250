/*
 * Base for fragments that supplies the remote service, toasts, server-error messages and a
 * delayed, lock-guarded progress dialog. getRemoteService chooses between a shared
 * StubRemoteService and ApiClient based on Flags.DISABLED. The progress dialog is coordinated
 * through progressRequested, progressDialog and progressStartTime under lock. showProgress raises
 * the request and builds the dialog one second later only if the request still stands, while
 * hideProgress and cancelProgress clear the request and dismiss the dialog.
 */
package app.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import app.activity.fragments.AuthenticationActivity;
import app.config.Flags;
import app.net.stub.StubRemoteService;
import app.network.ApiClient;
import app.network.ApiService;
import app.travel.util.DialogUtils;
import app.travel.util.ErrorMessages;

import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

import java.util.Date;

public class BaseFragment extends Fragment {

    public ProgressDialog progressDialog;
    public Date progressStartTime;
    /**
     * The delayed show checks this flag, so a hide or cancel issued within that delay keeps the
     * dialog from ever appearing.
     */
    public boolean progressRequested;
    /**
     * Guards the three progress fields shared by the delayed show runnable, hideProgress and
     * cancelProgress.
     */
    public Object lock = new Object();

    /**
     * When Flags.DISABLED is set, this creates the process-wide stub on first use and binds it to
     * the activity current at that moment. Later fragments reuse it with that first context.
     */
    public ApiService getRemoteService() {
        ApiService service;

        if (Flags.DISABLED) {
            Activity activity = this.getActivity();
            if (StubRemoteService.instance == null)
            {
                StubRemoteService.instance = new StubRemoteService();
                StubRemoteService.instance.context = activity;
            }
            service = StubRemoteService.instance;
        } else {
            service = ApiClient.getInstance(getActivity());
        }

        return service;
    }

    /**
     * The cast throws ClassCastException when the host activity is not an AuthenticationActivity,
     * even though the declared return type is Activity.
     */
    public Activity getHostActivity() {
        return (AuthenticationActivity) getActivity();
    }

    /**
     * For example, showProgress followed by hideProgress 500 ms later clears progressRequested, so
     * the runnable that fires at 1000 ms returns without creating a dialog.
     */
    public void showProgress(final Activity activity, final String message) {

        if (activity == null) {
            return;
        }

        // new Handler() needs a Looper on the calling thread, and the posted runnable runs on that
        // same thread.
        Handler handler = new Handler();
        progressRequested = true;
        handler.postDelayed(new Runnable() {
            public void run() {
               // Shares lock with hideProgress and cancelProgress, so clearing the flag and
               // creating the dialog cannot interleave. A dialog already up serves this request too.
               synchronized (lock) {
                   if (activity == null||!progressRequested||progressDialog != null) {
                       return;
                   }
                   progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                   progressDialog.setMessage(message);
                   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                   progressDialog.setIndeterminate(true);
                   progressDialog.show();
                   progressDialog.setCancelable(false);
                   progressStartTime = new Date();
               }
            }
        }, 1000);
    }

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when a nonempty message was shown as a toast. False, also returned when
     * the fragment is detached, leaves reporting the error to the caller.
     */
    public boolean showServerError(ServerExceptionInfo info) {

        if (getActivity() != null) {
            String message = ErrorMessages.getErrorMessage(getActivity(), info);
            if (message != null && message.length() > 0) {
                showToast(message);
                return true;
            }
        }

        return false;
    }

    public void dismissDialogs()
    {
        if (getActivity() == null) {
            return;
        }

        // BadTokenException is swallowed so that dismissing dialogs whose window is already gone
        // does not crash.
        try{
            DialogUtils.dismissAll(this.getActivity());
        }
        catch(android.view.WindowManager.BadTokenException e)
        {
            // ignored
        }
    }

    public void hideProgress() {
        synchronized (lock) {

            progressRequested = false;
            Activity activity = getActivity();

            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            if (progressDialog == null || progressStartTime == null) {
                return;
            }

            // Whole seconds since the dialog appeared, truncated, so 1.9 s gives 1.
            int seconds = (int) ((new Date().getTime() - progressStartTime.getTime()) / 1000);

            // After the modulo, an elapsed 3 s dismisses at once, while 61 s becomes 1 and takes
            // the deferred path.
            seconds = seconds % 60;

            // At 2 or more the dialog closes now; otherwise it closes one second later, so a
            // dialog shown 0.5 s ago closes at about 1.5 s.
            if (seconds >= 2) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                Handler handler = new Handler();
                // This runnable runs outside lock and checks progressDialog again, because
                // cancelProgress may have dismissed and cleared it in the meantime.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }, 1000);
            }

        }
    }

    /**
     * Unlike hideProgress, this dismisses at once however briefly the dialog has been shown, and
     * it does not check whether the activity is finishing.
     */
    public void cancelProgress() {
        synchronized (lock) {
            progressRequested = false;
            if (progressDialog != null) {
                Activity activity = getActivity();

                if (activity == null) {
                    return;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Empty hooks. KeyboardVisibilityListener calls one of them on every global layout pass, so
     * they fire repeatedly rather than only when the keyboard changes state.
     */
    public void onKeyboardShown() {

    }

    public void onKeyboardHidden() {

    }

    public void showOfflineMessage() {
        showToast(getString(R.string.home_need_to_go_online));
    }
}
