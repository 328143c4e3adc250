/*
 * Shows one FAQ HTML page in a web view with a title bar and back button. newInstance stores the
 * resource, title and transparent background flag under argument keys for the base class, and
 * onCreateView uses the inherited contentResource and title fields. JavaScript is enabled and an
 * HtmlBridge is registered as "Android" so that onWebViewReady's injected script can pass the
 * page's markup to it.
 */
package app.faq;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.webcontent.ui.WebContentFragment;

import com.sb.evdetor.R;

public class FaqWebFragment extends WebContentFragment
{
	public static FaqWebFragment newInstance(String htmlResource, String title)
	{
		FaqWebFragment fragment= new FaqWebFragment();

		Bundle args= new Bundle();
		args.putString("ARG_WEB_CONTENT_RESOURCE_FILE", htmlResource);
		args.putString("ARG_RESOURCE_TITLE", title);
		// Key is spelled as it stands; it must match whatever reads it.
		args.putBoolean("ARG_TRANSPARANT_BG", true);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onWebViewReady(WebView v)
	{
		// hands the whole page HTML to the "Android" bridge
		v.loadUrl("javascript:window.Android.createHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		View view= inflater.inflate(R.layout.faq_web_content, container, false);

		webView = (WebView) view.findViewById(R.id.web_content_web_view);
		// Needed both for the injected javascript URL and for calls into the bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVisibility(View.GONE); // initially
		webView.setTag(contentResource);
		// The name "Android" must match window.Android in the script injected by onWebViewReady.
		webView.addJavascriptInterface(new HtmlBridge(getActivity()), "Android");

		// back key navigates within the web view history first
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction()==KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) v;
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (webView.canGoBack()) {
								webView.goBack();
								return true;
							}
							break;
					}
				}
				// Returning false leaves the key unhandled, so Back with no web history falls
				// through to normal handling.
				return false;
			}
		});

		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				getActivity().finish();
			}
		});

		((TextView) view.findViewById(R.id.faq_web_title_text)).setText(title);

		return view;
	}
}
