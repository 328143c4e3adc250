/*
 * Top-up confirmation screen. onCreateView reads the account status, the payment method and the
 * top-up amount from LocalSettings and shows the current balance, the amount, the projected
 * balance and the method. confirmPayment disables the button, shows progress and sends a checkout
 * request with this fragment as the ApiCallback. On success, a ConfirmDialog is shown, and its
 * ConfirmPaymentDialogListener finishes the activity. On a login-required error, step-up
 * authentication goes through TopUpActivity, and onResult repeats confirmPayment when it succeeds.
 */
package app.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.network.ApiCallback;
import app.onboarding.ResultListener;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.TopUpActivity;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.CheckOutForTopUpResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.evdetor.sb.farego.models.response.TopUpAmount;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.google.gson.Gson;
import com.sb.evdetor.R;

public class ConfirmPaymentFragment extends BaseFragment implements ApiCallback, ResultListener
{
    /**
     * Parsed from the JSON stored under PREF_TOP_AMOUNT_AMOUNT; both its id and amount go into the
     * checkout request.
     */
    public TopUpAmount topUpAmount;
    /**
     * Supplies the label text and the detail id and token for the checkout request.
     */
    public PaymentMethodDetail paymentMethod;
    public TextView topAmountView;
    public TextView methodView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_confirm_payment, container, false);

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.confirm_payment_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                confirmPayment();
            }
        });

        TravelStatusResponse statusResponse = LocalSettings.getInstance().getAccountStatus(getActivity());
        this.paymentMethod = LocalSettings.getInstance().getPaymentMethodDetail(getActivity());
        // The amount is stored as a JSON string, not as separate preferences.
        this.topUpAmount =
          new Gson().fromJson(
            LocalSettings.getInstance().getPreference(getActivity(), "PREF_TOP_AMOUNT_AMOUNT"),
            TopUpAmount.class
          );

        // Gson returns null for a missing or empty string, so an empty TopUpAmount takes its place
        // and the reads below don't fail on null.
        if (this.topUpAmount == null) {
            this.topUpAmount = new TopUpAmount();
        }
        TextView currentBalance = (TextView)view.findViewById(R.id.confirm_payment_text_current);
        this.topAmountView = ((TextView)view.findViewById(R.id.confirm_payment_text_top_amount));
        TextView newBalance = (TextView)view.findViewById(R.id.confirm_payment_text_new_balance);
        this.methodView = ((TextView)view.findViewById(R.id.confirm_payment_text_method));

        currentBalance.setText(statusResponse.getBalanceValue(getActivity()));
        this.topAmountView.setText(this.topUpAmount.getAmount(getActivity()));
        // The projected balance is derived from the stored account status plus the top-up amount.
        newBalance.setText(statusResponse.getProjectedBalanceValue(getActivity(), this.topUpAmount.amount));
        // The label is the method type and the masked card number joined by one space.
        this.methodView.setText(this.paymentMethod.paymentMethodType + " " + this.paymentMethod.maskedCardNumber);

        return view;
    }

    @Override
    public void onError(ServerExceptionInfo exception)
    {
        hideProgress();
        // The user may have left the screen while the checkout was pending.
        if (getView() == null) {
            return;
        }
        // Re-enabled before branching, so the user can retry on either path.
        getView().findViewById(R.id.confirm_payment_button).setEnabled(true);
        // The int argument carries the step-up header's string resource, and onResult receives the
        // outcome.
        if (exception.needsToLogin()) {
            ((TopUpActivity)getActivity())
              .requestAuthentication(this, null, exception.expectedResponse,
                                     R.string.confirm_payment_stepup_header);
        } else {
            showServerError(exception);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    getView().findViewById(R.id.confirm_payment_button).setEnabled(true);
                }
            });
        }
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response)
    {

        hideProgress();
        // The button stays disabled after success, so the same checkout can't be sent twice while
        // the dialog is showing.
        if ((response instanceof CheckOutForTopUpResponse) && getActivity() != null) {
            getView().findViewById(R.id.confirm_payment_button).setEnabled(false);
            new ConfirmDialog(
              getActivity(),
              getString(R.string.payment_progress_confirmation),
              "statusNotification",
              false,
              new ConfirmPaymentDialogListener(this)).show();
        }
    }

    @Override
    public void onResult(boolean ok, View sender, BaseResponse response, int actionCode)
    {
        // Only a successful authentication repeats the checkout; on failure the button stays as
        // onError left it, enabled.
        if (ok) {
            confirmPayment();
        }
    }

    @Override
    public void onErrorResponse(BaseResponse response)
    {
        // An error response only makes the button usable again.
        getView().findViewById(R.id.confirm_payment_button).setEnabled(true);
    }

    public void confirmPayment()
    {
        // Disabled until onError or onErrorResponse re-enables it, which blocks a second checkout
        // while one is pending.
        getView().findViewById(R.id.confirm_payment_button).setEnabled(false);

        CheckOutForTopUpRequest request =
          new CheckOutForTopUpRequest(
            this.topUpAmount.id,
            this.topUpAmount.amount,
            this.paymentMethod.paymentDetailId,
            this.paymentMethod.paymentToken);

        // The progress indicator is hidden in onSuccess or onError.
        showProgress(getActivity(), getString(R.string.payment_progress_checkout));

        getRemoteService().checkOutForTopUp(this, request);
    }
}
