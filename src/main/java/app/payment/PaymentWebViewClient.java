/*
 * Drives the payment WebView for PaymentWebFragment. After each page finishes loading it shows the
 * view unless the URL is an add page, clears the background and runs script that passes the page
 * HTML to the "Android" bridge. Other navigations are loaded in the same WebView while it stays
 * hidden; main-frame load errors close the fragment with a message, and SSL errors finish the host
 * activity.
 */
package app.payment;

import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sb.evdetor.R;

/**
 * webclient fuer webviews für Zahlungsmittel
 */
public class PaymentWebViewClient extends WebViewClient {
    /**
     * The fragment's own webView is used to post work to the UI thread.
     */
    public final PaymentWebFragment fragment;
    public final WebView webView;

    public PaymentWebViewClient(PaymentWebFragment fragment, WebView webView) {
        super();
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //hand the page's html to the javascript bridge
        final String javascript = "javascript:window.Android.inspectHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
        fragment.webView.post(new Runnable() {
            @Override
            public void run() {
                // Add-method pages stay hidden if an earlier navigation hid the view.
                if(!url.contains("method/add")) {
                    webView.setVisibility(View.VISIBLE);
                }
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadUrl(javascript);
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // javascript: URLs, like the injected script, are left for the WebView to handle.
        if (url.startsWith("javascript:")) {
            return false;
        }
        // Kept hidden until onPageFinished makes it visible again.
        this.webView.setVisibility(View.GONE);
        webView.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
        // Only an error of the page itself closes the fragment; a failed image or script does not.
        if (req.isForMainFrame()) {
            fragment.showErrorAndClose();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The whole host activity is finished, not only the payment fragment.
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.payment_method_ssl_error), Toast.LENGTH_SHORT).show();

        fragment.getActivity().finish();
    }
}
