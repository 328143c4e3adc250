/*
 * Loads a payment-method web page in a WebView and turns its outcome into app navigation. The URL
 * given to newInstance is read in onCreate; onCreateView configures the WebView, registers a
 * PaymentJsBridge under the name "Android" and attaches PaymentWebViewClient, whose script hands
 * each finished page's HTML to that bridge. Outcomes arrive through onPaymentMethodResult and
 * onError, and failures hide the WebView and pop the back stack on the main thread. The static
 * bridge callback is set when the view is created and cleared in onDestroyView.
 */
package app.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.TopUpActivity;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.sb.evdetor.R;

/**
 * Ein einfacher {@link BaseFragment} zum Hinzufuegen bzw. Manipulieren von Zahlungsmethoden
 *
 * Diese Klasse nutzt javascript um die Werte der Webrequests zu interpretieren.
 */
public class PaymentWebFragment extends BaseFragment implements PaymentWebListener {

    /**
     * Read from the arguments in onCreate and loaded once in onCreateView.
     */
    public String url;
    private static final String ARG_WEB_CONTENT_URI = "ARG_WEB_CONTENT_URI";
    public WebView webView;

    public static PaymentWebFragment newInstance(String url) {
        PaymentWebFragment fragment = new PaymentWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WEB_CONTENT_URI, url);
        fragment.setArguments(args);
        return fragment;
    }

    public PaymentWebFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are assumed to exist, so the fragment must be created through newInstance.
        url = getArguments().getString(ARG_WEB_CONTENT_URI);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment_web_content, container, false);

        webView = (WebView) view.findViewById(R.id.payment_web_view);
        // JavaScript is required for the script injected by PaymentWebViewClient and for calls
        // into the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Cached copies of resources are used whenever available, and the network only otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The static callback points at the fragment whose view was created last, until that view
        // is destroyed. The interface name "Android" must match window.Android in the injected
        // script.
        PaymentJsBridge.activeCallback = this;
        webView.addJavascriptInterface(new PaymentJsBridge(getActivity(), this), "Android");

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack entry that shows this fragment.
                PaymentWebFragment.this.getFragmentManager().popBackStack();
            }
        });

        webView.setWebViewClient(new PaymentWebViewClient(this, webView));
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static callback must not keep this fragment, its views and activity alive.
        if (PaymentJsBridge.activeCallback == this) {
            PaymentJsBridge.activeCallback = null;
        }
    }

    public void onError(BaseResponse baseResponse) {

        final String errorCode = baseResponse.code;
        // View and fragment-manager calls are posted to the main looper so this method can be
        // called from any thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                getFragmentManager().popBackStack();
            }
        };
        Handler mHandler = new Handler(getActivity().getMainLooper());
        mHandler.post(runnable);

        // Defaults to the generic add error; three specific codes, compared ignoring case, pick
        // their own strings, e.g. code "0024" shows R.string.code_0024. The code must not be null.
        int resId = R.string.add_payment_method_error;
        if (baseResponse.code.equalsIgnoreCase("0025")) {
            resId = R.string.code_0025;
        } else if (baseResponse.code.equalsIgnoreCase("0024")) {
            resId = R.string.code_0024;
        } else if (baseResponse.code.equalsIgnoreCase("0401")) {
            resId = R.string.statuscode_401;
        }
        // The toast appears at once, while hiding and popping happen later on the main thread.
        showToast(getString(resId));

    }

    /**
     * Beendet das PaymentWebFragment mit einer Fehlermeldung
     */
    public final void showErrorAndClose() {
        // Read once and captured; if the fragment is already detached, nothing happens, with no
        // toast and no pop.
        final Activity context = getActivity();

        if (context != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.add_payment_method_error), Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                }
            };
            Handler handler = new Handler(context.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * Code 2 closes with the generic error, code 0 handles success, and any other code shows an
     * error dialog before going back.
     */
    public void onPaymentMethodResult(int code, PaymentMethodDetail detail) {
        if (code == 2) {
            showErrorAndClose();
            return;
        }

        if (code == 0) {
            //success
            if (getActivity() != null) {
                Context context = getActivity();
                // The confirmation dialog is skipped only when this stored preference is true;
                // when it is missing it defaults to false, so the dialog is shown.
                if (!context.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE).getBoolean("PREF_REMEMBER_PAYMETHOD", false)) {
                    Dialog dialog = new ConfirmDialog(getActivity(), getString(R.string.payment_method_add_confirmed), "statusNotification", false, null);
                    // Showing a dialog for a window that is no longer valid throws
                    // BadTokenException, which is caught so the result handling continues.
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        // activity window is no longer valid
                    }
                }
            }

            int paymentMethodId = detail.paymentDetailId;
            if (getActivity() instanceof PaymentUrlListener) {
                ((PaymentUrlListener)getActivity()).onPaymentMethodLoaded(detail);
            }
            // A host implementing PaymentMethodSelectListener must also be a TopUpActivity for
            // this cast; it removes this fragment directly and returns, skipping the onBackPressed
            // below.
            if (getActivity() instanceof PaymentMethodSelectListener) {
                ((TopUpActivity)getActivity()).getNavigator().activity.getFragmentManager().beginTransaction().remove(PaymentWebFragment.this).commit();
                ((PaymentMethodSelectListener)getActivity()).onPaymentMethodSelected(detail);
                return;
            }
        } else {
            if (getActivity() != null) {
                Dialog dialog = new ConfirmDialog(getActivity(), getString(R.string.payment_method_error), "statusNotification", false, null);
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // activity window is no longer valid
                }
            }
        }


        // Reached after a success without a select listener and after non-2 errors; the fragment
        // must still be attached here.
        getActivity().onBackPressed();
    }
}
