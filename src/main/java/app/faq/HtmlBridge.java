/*
 * Exposes a JavaScript-callable method that replaces every "{version}" in the given HTML with the
 * app's version name.
 */
package app.faq;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import app.travel.util.DialogUtils;

public class HtmlBridge
{
	public Activity activity;

	public HtmlBridge(Activity activity)
	{
		this.activity= activity;
	}

	@JavascriptInterface
	public String createHtml(String html)
	{
		return html.replace("{version}", DialogUtils.getVersionName((Context) activity));
	}
}
