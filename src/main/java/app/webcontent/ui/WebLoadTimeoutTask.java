/*
 * Posted 30 seconds after a URL load begins. On the UI thread, if the WebView is still hidden, it
 * marks the fragment timed out, hides progress, shows a toast and posts a FinishActivityTask to
 * close the activity. It does nothing if the fragment is detached.
 */
package app.webcontent.ui;

import android.os.Handler;
import android.view.View;

import com.sb.evdetor.R;

public class WebLoadTimeoutTask implements Runnable {

    public final WebContentFragment fragment;

    public WebLoadTimeoutTask(WebContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A visible WebView means onPageFinished already ran before the timeout, so
                    // the page is left alone.
                    if (fragment.webView.getVisibility() != View.VISIBLE) {
                        fragment.timedOut = true;
                        fragment.hideProgress();
                        fragment.showToast(fragment.getString(R.string.web_time_out));
                        // A zero delay still defers finishing to a later message, after this
                        // runnable has returned.
                        new Handler().postDelayed(new FinishActivityTask(fragment), 0L);
                    }
                }
            });
        }
    }
}
