/*
 * Object exposed to a WebView's JavaScript through @JavascriptInterface methods, which the
 * platform calls off the UI thread. It reports payment-method outcomes to a PaymentWebFragment by
 * casting callback. returnToHome turns a status string into result 0 or 1. inspectHtml sorts page
 * text into a card-detail result, an error response, a 403 error, or an error page that gives
 * result 2. Work on fragment views is posted through activity.runOnUiThread.
 */
package app.payment;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.google.gson.Gson;
import com.sb.evdetor.R;

public class PaymentJsBridge
{
    /**
     * Declared as PaymentWebListener, but every use casts it to PaymentWebFragment.
     */
    public PaymentWebListener callback;
    public Activity activity;
    /**
     * Static, and null once the fragment's view is gone. It is used only to test whether the
     * fragment is still attached.
     */
    public static PaymentWebFragment activeCallback;

    public PaymentJsBridge(Activity activity, PaymentWebListener callback)
    {
        this.callback = callback;
        this.activity = activity;
    }

    @JavascriptInterface
    public void returnToHome(String statusString)
    {
        // Does nothing once no fragment view is active.
        if (activeCallback == null || activeCallback.getActivity() == null) {
            return;
        }
        if (this.callback != null) {
            // Only "true", in any letter case, gives result 0; any other string, including
            // "false", gives 1.
            boolean ok = statusString.equalsIgnoreCase("true");
            ((PaymentWebFragment)this.callback).onPaymentMethodResult(ok ? 0 : 1, null);
        }
    }

    @JavascriptInterface
    public void inspectHtml(final String html)
    {
        // For markup-wrapped text, the JSON runs from the first "{" to the first "}", so a nested
        // object is cut at its first closing brace. For example,
        // "<html><pre>{"code":"x","message":"y"}</pre></html>" gives {"code":"x","message":"y"}.
        // Text that is not JSON but mentions "proxy error" or an "error</h1" heading reports
        // result 2 instead.
        boolean wrappedInHtml = html.contains("<html>");
        // Text counts as JSON when it has both braces and lacks the sequence "2,}". For example,
        // {"a":1} qualifies.
        boolean isJson = (html.contains("{")) && (html.contains("}")) && (!html.contains("2,}"));

        if (isJson) {
            // Cut the JSON object out of the surrounding page markup
            final String jsonText = !wrappedInHtml ? html : html.substring(html.indexOf("{"), html.indexOf("}") + 1);

            // With no callback, JSON pages are ignored. Otherwise the web view is hidden first,
            // even if no branch below matches.
            if (this.callback != null) {
                this.activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        ((PaymentWebFragment)callback).webView.setVisibility(View.GONE);
                    }
                });
                // The field name is matched in any letter case.
                boolean jsonContainsDetail = (jsonText.contains("{")) && (jsonText.contains("}")) && (jsonText.toLowerCase().contains("maskedcardnumber"));
                if (jsonContainsDetail) {
                    PaymentMethodDetail result = null;
                    try {
                        result = new Gson().fromJson(jsonText, PaymentMethodDetail.class);
                    } catch (Exception e) {
                    }
                    final PaymentMethodDetail res = result;
                    this.activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            boolean status;
                            // Result 0 only when parsing worked and the detail has no issues. A
                            // parse failure gives 1 with a null detail.
                            if ((res != null) && (!res.hasIssues())) {
                                status = false;
                            } else {
                                status = true;
                            }
                            ((PaymentWebFragment)callback).onPaymentMethodResult(status ? 1 : 0, res);
                        }
                    });
                }
                // This check scans the whole page, not just the cut JSON, and it is independent of
                // the one above. A page with maskedCardNumber, code and message therefore sends
                // both a result and an error.
                boolean jsonContainsError = (html.toLowerCase().contains("code")) && (html.toLowerCase().contains("message"));
                if (jsonContainsError) {
                    BaseResponse error = null;
                    try {
                        // A parse failure leaves error null, and null is still passed to
                        // onError.
                        error = new Gson().fromJson(jsonText, BaseResponse.class);
                    } catch (Exception e) {
                    }
                    final BaseResponse resp = error;
                    this.activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            ((PaymentWebFragment)callback).onError(resp);
                        }
                    });
                }
                // A page mentioning both "403" and "forbidden" gets a built error with code "0401"
                // and a localized message. It can fire alongside the other branches.
                if ((html.toLowerCase().contains("403")) && (html.toLowerCase().contains("forbidden"))) {
                    this.activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            BaseResponse resp = new BaseResponse();
                            resp.code = "0401";
                            resp.message = activity.getString(R.string.error_status_403);
                            ((PaymentWebFragment)callback).onError(resp);
                        }
                    });
                }
            }
        }
        else if ((html.toLowerCase().contains("proxy error")) || (html.toLowerCase().contains("error</h1"))) {
            ((PaymentWebFragment)this.callback).onPaymentMethodResult(2, null);
        }
    }
}
