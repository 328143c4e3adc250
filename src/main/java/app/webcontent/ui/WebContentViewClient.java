/*
 * Routes WebView load events back to WebContentFragment, which controls visibility, progress and
 * error fallback.
 */
package app.webcontent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.travel.util.AppConfig;

public class WebContentViewClient extends WebViewClient {
    public final WebContentFragment fragment;

    public WebContentViewClient(WebContentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * After a timeout, only the loadFailed reset runs. Otherwise it reveals the view and hides
     * progress, and it calls onWebViewReady only if no error was reported since the previous
     * finish.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // if page has already timed out after 30 seconds load will have no effect
        if (!fragment.timedOut) {
            // make background transparent
            if (fragment.transparentBackground) {
                fragment.webView.setBackgroundColor(Color.TRANSPARENT);
            }
            if (!fragment.loadFailed) {
                fragment.onWebViewReady(fragment.webView);
            }
            fragment.webView.setVisibility(View.VISIBLE);
            fragment.hideProgress();
        }
        fragment.loadFailed = false;
    }

    /**
     * Marks the load as failed and loads the "error" raw resource; when that finishes, the error
     * page is shown without onWebViewReady.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.loadFailed = true;
        fragment.loadRawResource("error");
        fragment.hideProgress();
    }

    /**
     * When the AppConfig flag is set, every navigation inside the WebView goes to an ACTION_VIEW
     * intent, and returning true stops the WebView loading it itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (AppConfig.instance.shouldOverrideUrlLoading) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            fragment.startActivity(i);
            return true;
        } else {
            return false;
        }
    }
}
