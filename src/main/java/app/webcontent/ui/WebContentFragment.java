/*
 * Shows either a remote page or a bundled raw HTML resource in a WebView, with a title and a back
 * button. onCreate reads the arguments, and onCreateView sets up a WebView that stays hidden until
 * a page finishes. onResume attaches a WebContentViewClient and starts loading. The client reveals
 * the view, hides progress and substitutes the "error" raw resource on failure. For URLs, a
 * WebLoadTimeoutTask closes the screen if the page is still hidden after 30 seconds; the timedOut
 * and loadFailed flags are shared with these helpers.
 */
package app.webcontent.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.base.BaseFragment;

import com.sb.evdetor.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebContentFragment extends BaseFragment {

    public String contentResource;
    public String title;
    public WebView webView;

    /**
     * Set by WebLoadTimeoutTask; once true, onPageFinished no longer reveals the page.
     */
    public boolean timedOut = false;
    public boolean transparentBackground = true;
    /**
     * Set by onReceivedError so the next page finish, which shows the error page, skips
     * onWebViewReady. It is reset after every finish.
     */
    public boolean loadFailed = false;

    /**
     * The empty title is shown as blank text, since onCreateView skips only a null title.
     */
    public static WebContentFragment createWithResource(String resourceId) {
        // back the fragment with the resource name provided
        return WebContentFragment.newInstance(resourceId, "", true);
    }

    /**
     * Resolves a raw resource by name, dropping everything from the first dot, so "terms.html"
     * looks up raw "terms". It returns false if the resource is missing, cannot be read, or
     * loadData throws. It needs an attached activity and the webView set in onCreateView.
     */
    public final boolean loadRawResource(String resourceId) {
        String pkg = getActivity().getPackageName();
        int index = resourceId.indexOf(".");
        String resourceName = index >= 0 ? resourceId.substring(0, index) : resourceId;
        int resourceIdx = getResources().getIdentifier(resourceName, "raw", pkg);
        if (resourceIdx == 0) {
            // resource not found
            return false;
        }
        String htmlContent;
        try {
            InputStream is = getResources().openRawResource(resourceIdx);
            // available() is taken as the full length of the raw resource, and readFully then
            // reads exactly that many bytes.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            new DataInputStream(is).readFully(buffer);

            // Convert the buffer into a string.
            htmlContent = new String(buffer);

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // stick the string into the WebView
            webView.loadData(htmlContent, "text/html; charset=utf-8", null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Runs on every resume, so each return to the screen reloads the content and, for URLs,
     * schedules another timeout.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress(getActivity(), getString(R.string.progress_data));
        // configure web view client
        webView.setWebViewClient(new WebContentViewClient(this));
        boolean loadWithUrl = contentResource.contains("http://") || contentResource.contains("https://");
        if (loadWithUrl) {
            webView.loadUrl(contentResource);
            // The 30-second timeout is posted only for URLs; for raw loads, onPageFinished alone
            // hides the progress.
            new Handler().postDelayed(new WebLoadTimeoutTask(this), 30 * 1000);
        } else {
            boolean resourceLoaded = loadRawResource(contentResource);
            if (!resourceLoaded) {
                // When the named resource fails to load, the raw resource named "error" is loaded
                // in its place.
                loadRawResource("error");
            }
        }
    }

    /**
     * Creates the fragment for a URL or raw resource name.
     *
     * @return a new instance of WebContentFragment
     */
    public static WebContentFragment newInstance(String resourceFile, String resourceTitle, boolean transparentBg) {
        WebContentFragment fragment = new WebContentFragment();
        Bundle args = new Bundle();
        args.putString("ARG_WEB_CONTENT_RESOURCE_FILE", resourceFile);
        args.putString("ARG_RESOURCE_TITLE", resourceTitle);
        args.putBoolean("ARG_TRANSPARANT_BG", transparentBg);
        fragment.setArguments(args);
        return fragment;
    }

    // Called when a page has finished loading without error
    public void onWebViewReady(WebView webView) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResource = getArguments().getString("ARG_WEB_CONTENT_RESOURCE_FILE");
        title = getArguments().getString("ARG_RESOURCE_TITLE");
        // A missing flag reads as false, overriding the field's default of true.
        transparentBackground = getArguments().getBoolean("ARG_TRANSPARANT_BG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.faq_web_content, container, false);
        this.webView = (WebView) rootView.findViewById(R.id.web_content_web_view);
        // JavaScript and images are enabled, and cached content is preferred over the network when
        // present.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // do not show web view
        this.webView.setVisibility(View.GONE);
        // tag the web view with current resource id for later use
        this.webView.setTag(contentResource);
        if (title != null) {
            ((TextView) rootView.findViewById(R.id.faq_web_title_text)).setText(title);
        }
        // The back button closes the whole host activity.
        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }
}
