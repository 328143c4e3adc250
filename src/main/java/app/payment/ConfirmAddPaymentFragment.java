/*
 * Screen that confirms adding a payment method. The confirm button calls confirmPayment, which
 * turns the remember checkbox into a one-time flag, stores that flag, and asks the remote service
 * for a payment-method URL with this fragment as the callback. A successful reply hands the URL to
 * the host activity. When the server needs a login, onError asks AuthenticationActivity to
 * authenticate with this fragment as the ResultListener. onResult then either repeats
 * confirmPayment or backs out of the screen.
 */
package app.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.activity.fragments.AuthenticationActivity;
import app.network.ApiCallback;
import app.onboarding.ResultListener;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

public class ConfirmAddPaymentFragment extends BaseFragment implements ApiCallback, ResultListener
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_confirm_add_payment, container, false);

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.confirm_add_payment_button)
                .setOnClickListener(
          new View.OnClickListener()
          {
              public void onClick(View v)
              {
                  confirmPayment();
              }
          });

        return view;
    }

    @Override
    public void onError(ServerExceptionInfo exception)
    {

        if (getActivity() == null) {
            return;
        }

        hideProgress();
        // Action code 0 is passed, and the expected response travels with the request so onResult
        // can tell which call to repeat.
        if (exception.needsToLogin()) {
            ((AuthenticationActivity)getActivity())
              .requestAuthentication(this, null, exception.expectedResponse, 0);
        } else if (!showServerError(exception)) {
            showToast(getString(R.string.add_payment_method_error));
        }
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response)
    {

        if (getActivity() == null) {
            return;
        }

        hideProgress();
        if ((response instanceof GetPaymentMethodURLResponse)) {
            GetPaymentMethodURLResponse urlResponse = (GetPaymentMethodURLResponse)response;

            String url = urlResponse.getUrl();

            // If the host activity is not a PaymentUrlListener, the URL is dropped.
            if ((getActivity() instanceof PaymentUrlListener)) {
                ((PaymentUrlListener)getActivity()).openUrl(url);
            }
        }
    }

    @Override
    public void onResult(boolean ok, View view, BaseResponse baseResponse, int actionCode)
    {
        if (ok) {
            // The call is repeated only when the authenticated response is a payment-method URL
            // response; other successful responses are ignored.
            if ((baseResponse instanceof GetPaymentMethodURLResponse)) {
                confirmPayment();
            }
        } else {
            // Failed authentication backs out of the screen, unless the fragment is already
            // detached.
            if (getActivity() == null) {
                return;
            }
            ((AuthenticationActivity)this.getActivity()).onBackPressed();
        }
    }

    /**
     * An error response also backs out of the screen through the host activity.
     */
    @Override
    public void onErrorResponse(BaseResponse response)
    {
        ((AuthenticationActivity)this.getActivity()).onBackPressed();
    }

    public final void confirmPayment()
    {
        boolean oneTime = true;
        CheckBox rememberCheckBox = (CheckBox)getView().findViewById(R.id.confirm_add_payment_checkbox);
        // oneTime is the inverse of the checkbox, so the initial true is always overwritten.
        oneTime = !rememberCheckBox.isChecked();

        GetPaymentMethodURLRequest request = new GetPaymentMethodURLRequest();
        request.oneTime = oneTime;

        // The stored value is request.oneTime, which is true when the box is unchecked. commit
        // writes it synchronously, before the request is sent.
        LocalSettings.getInstance()
          .getEditor(getActivity())
          .putBoolean("PREF_REMEMBER_PAYMETHOD", request.oneTime)
          .commit();

        getRemoteService().getPaymentMethodUrl(this, request);
    }
}
