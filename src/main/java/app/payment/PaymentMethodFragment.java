/*
 * Lets the user choose a top-up amount in one of two modes, picked from the fragment arguments. In
 * one mode the user picks from a server-supplied list of fixed amounts for auto-reload; in the
 * other the user types an amount checked against the first server rule's min, max and rounding.
 * onResume calls loadTopUpAmounts, and onSuccess then fills either the list adapter or the amount
 * field. The choice goes either to enableAutoReload or to the hosting TopUpActivity. A server
 * error that needs a login starts authentication, and onResult repeats the failed request once it
 * succeeds. The mode must be read in onCreate, before onCreateView lays out the views.
 */
package app.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.fragments.AuthenticationActivity;
import app.adapter.ItemClickListener;
import app.adapter.TopUpAmountAdapter;
import app.network.ApiCallback;
import app.ui.base.BaseFragment;
import app.autoreload.ui.PaymentMethodListener;
import app.onboarding.ResultListener;
import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;
import app.travel.util.ShowKeyboardRunnable;

import com.evdetor.sb.farego.activities.TopUpActivity;
import com.evdetor.sb.farego.models.request.EnableAutoReloadRequest;
import com.evdetor.sb.farego.models.request.TopUpAmountRequest;
import com.evdetor.sb.farego.models.response.AutoReloadTopUpResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.EnableAutoReloadResponse;
import com.evdetor.sb.farego.models.response.TopUpAmount;
import com.evdetor.sb.farego.models.response.TopUpAmountResponse;
import com.evdetor.sb.farego.models.response.VariableTopUpAmountsResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

import java.text.DecimalFormat;

public class PaymentMethodFragment extends BaseFragment implements ApiCallback, ResultListener, ItemClickListener, View.OnClickListener {

    /**
     * When there are no arguments, comesFromAutoReload stays false and the fragment runs in
     * variable-amount mode.
     */
    private static final String ARGS_COMES_FROM_AUTORELOAD_KEY = "ARG_COMES_FROM_AUTORELOAD";
    public RecyclerView recyclerView;
    public TextView headerText;
    public Button topUpButton;
    public EditText amountEditText;
    public TopUpAmountAdapter adapter;
    public TopUpAmount selectedAmount;
    /**
     * Set only when the response has a non-empty rule list; onClick and showMinMaxError read
     * element 0 of it.
     */
    public VariableTopUpAmountsResponse variableAmountsResponse;
    public boolean comesFromAutoReload;
    /**
     * onItemClick maps list positions back into this response's topUpAmounts.
     */
    public AutoReloadTopUpResponse autoReloadResponse;

    @Override
    public <T extends BaseResponse> void onSuccess(T response) {
        hideProgress();
        // In auto-reload mode two responses arrive here: the amount list from loadTopUpAmounts,
        // and the confirmation from enableAutoReload.
        if (comesFromAutoReload) {
            if (response instanceof AutoReloadTopUpResponse) {
                autoReloadResponse = (AutoReloadTopUpResponse) response;
                adapter = new TopUpAmountAdapter(autoReloadResponse.topUpAmounts, R.layout.adapter_top_up_amount, getActivity());
                adapter.listener = this;
                recyclerView.setAdapter(adapter);
            }
            // After auto-reload is enabled, the host is told through onSelectionCancelled.
            if (response instanceof EnableAutoReloadResponse) {
                if (getActivity() instanceof PaymentMethodListener) {
                    ((PaymentMethodListener) getActivity()).onSelectionCancelled();
                }
            }
        } else if (response instanceof VariableTopUpAmountsResponse) {
            final VariableTopUpAmountsResponse vtuaResponse = (VariableTopUpAmountsResponse) response;
            if (vtuaResponse.variableTopUpAmounts != null && !vtuaResponse.variableTopUpAmounts.isEmpty()) {
                variableAmountsResponse = vtuaResponse;
                // The field is prefilled with the minimum. With min 500, 500 / 100.0 = 5.0 is
                // formatted with the app currency format.
                Integer min = variableAmountsResponse.variableTopUpAmounts.get(0).min;
                if (min != null) {
                    // amounts are in cents
                    String minString = String.format(AppConfig.instance.currencyFormat, Double.valueOf(min / 100.0));
                    amountEditText.setText(minString);
                }
            } else {
                // With no rules the button is disabled, so onClick never reads rule 0 of an empty
                // or missing list.
                showToast(getString(R.string.general_load_data_error));
                topUpButton.setEnabled(false);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_up_variable_button) {
            if (!amountEditText.getText().toString().equals("")) {
                try {
                    // A comma is accepted as the decimal mark: "7,30" becomes "7.30", then 7.3 *
                    // 100, and Math.round gives 730 cents. Rounding, rather than a plain cast,
                    // absorbs floating-point error in the product.
                    Integer input = (int) Math.round(Double.valueOf(amountEditText.getText().toString().replace(",", ".")) * 100);
                    // Only the first rule is used for the id, bounds and rounding.
                    Integer rounding = variableAmountsResponse.variableTopUpAmounts.get(0).rounding;
                    Integer min = variableAmountsResponse.variableTopUpAmounts.get(0).min;
                    Integer max = variableAmountsResponse.variableTopUpAmounts.get(0).max;
                    // Bounds are inclusive and, like input, in cents. A bound the rule leaves out
                    // does not limit the amount.
                    if ((min == null || input >= min) && (max == null || input <= max)) {
                        // The amount must be a multiple of rounding, if the rule has one. With
                        // rounding 50, 730 fails because 730 % 50 = 30.
                        if (rounding != null && input % rounding != 0) {
                            showRoundingError(input, rounding);
                        } else {
                            dismissDialogs();
                            // The selected amount carries the rule's id and the entered amount in
                            // cents.
                            selectedAmount = new TopUpAmount(variableAmountsResponse.variableTopUpAmounts.get(0).id,
                                    input);
                            ((TopUpActivity) getActivity()).onAmountSelected(selectedAmount);
                        }
                    } else {
                        showMinMaxError();
                    }
                } catch (NumberFormatException e) {
                    // Reached for text that cannot parse as a number, such as "abc" or "1.2.3".
                    showToast(getString(R.string.top_up_invalid));
                }
            } else {
                showToast(getString(R.string.top_up_invalid));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_up_amount_list, container, false);
        headerText = (TextView) rootView.findViewById(R.id.addFareHeadText);

        amountEditText = (EditText) rootView.findViewById(R.id.top_up_amount_variable_edit_text);
        topUpButton = (Button) rootView.findViewById(R.id.top_up_variable_button);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.top_up_amount_recycler_view);
        // Auto-reload mode hides the input and shows the list. Only the layout manager is set
        // here; the adapter arrives later in onSuccess.
        if (comesFromAutoReload) {
            amountEditText.setVisibility(View.INVISIBLE);
            topUpButton.setVisibility(View.INVISIBLE);
            headerText.setText("Select amount");
            recyclerView = (RecyclerView) rootView.findViewById(R.id.top_up_amount_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            amountEditText.setVisibility(View.VISIBLE);
            amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // The keyboard is opened 200 ms after the field gains focus, and only while
                    // the fragment is attached.
                    if (focused && getActivity() != null) {
                        Activity activity = getActivity();
                        EditText editText = amountEditText;
                        editText.requestFocus();
                        editText.postDelayed(new ShowKeyboardRunnable(activity, editText), 200);
                    }
                }
            });
            topUpButton.setVisibility(View.VISIBLE);
            topUpButton.setOnClickListener(this);
            headerText.setText("Enter amount");
        }

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onItemClick(View view, int position, int requestCode) {
        // position indexes the same topUpAmounts list that onSuccess handed to the adapter.
        selectedAmount = autoReloadResponse.topUpAmounts.get(position);
        // A host that implements PaymentMethodListener gets auto-reload enabled on the server; any
        // other host is cast to TopUpActivity.
        if (getActivity() instanceof PaymentMethodListener) {
            enableAutoReload(selectedAmount);
        } else {
            ((TopUpActivity) getActivity()).onAmountSelected(selectedAmount);
        }
    }

    public final void enableAutoReload(TopUpAmount selectedAmount) {
        EnableAutoReloadRequest request = new EnableAutoReloadRequest();
        // Uses the payment method detail stored locally for this activity.
        request.paymentMethodDetailsId = LocalSettings.getInstance().getPaymentMethodDetail(getActivity()).paymentDetailId;
        request.topUpId = selectedAmount.id;
        showProgress(getActivity(), getString(R.string.auto_reload_enable));
        // The result returns through onSuccess as an EnableAutoReloadResponse, or through onError.
        getRemoteService().enableAutoReload(this, request);
    }

    @Override
    public void onError(ServerExceptionInfo info) {
        hideProgress();
        // The user may have left the screen while the request was pending.
        if (getActivity() == null) {
            return;
        }
        // expectedResponse is passed on so that onResult can tell which request to repeat after
        // login.
        if (info.needsToLogin()) {
            ((AuthenticationActivity) getActivity()).requestAuthentication(this, null, info.expectedResponse, R.string.continue_stepup_header);
        } else {
            showServerError(info);
            // A failed amount load leaves no rule to validate against, so the button is disabled.
            if (info.expectedResponse instanceof TopUpAmountResponse) {
                topUpButton.setEnabled(false);
            }
        }
    }


    public final void showRoundingError(Integer input, Integer rounding) {
        // Rounds down to the nearest multiple. With input 730 and rounding 50, the remainder is 30
        // and 700 is shown as "7.00"; the toast appends the new field text to the message.
        int remainder = input % rounding;
        int newInput = input - remainder;
        DecimalFormat df = new DecimalFormat("####0.00");
        double newFare = Double.valueOf(newInput);
        amountEditText.setText(df.format(newFare / 100));
        showToast(getString(R.string.top_up_round) + amountEditText.getText());
    }

    @Override
    public void onResult(boolean authenticated, View sourceView, BaseResponse forResponse, int requestCode) {
        // After a successful login the request is repeated by response type; a cancelled login
        // closes the host activity.
        if (authenticated) {
            if (forResponse instanceof TopUpAmountResponse) {
                loadTopUpAmounts();
            }
            if (forResponse instanceof EnableAutoReloadResponse) {
                // Retries with the amount remembered from onItemClick.
                enableAutoReload(selectedAmount);
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onErrorResponse(BaseResponse forResponse) {
        getActivity().finish();
    }

    public final void loadTopUpAmounts() {
        // Skipped when the fragment is detached, because the progress dialog and strings need the
        // activity.
        if (getActivity() == null) {
            return;
        }
        showProgress(getActivity(), getString(R.string.top_up_amount_progress));
        TopUpAmountRequest request = new TopUpAmountRequest();
        if (comesFromAutoReload) {
            getRemoteService().autoReloadTopUps(this, request, comesFromAutoReload);
        } else {
            getRemoteService().variableTopUpAmounts(this, request, comesFromAutoReload);
        }
    }


    public final void showMinMaxError() {
        DecimalFormat df = new DecimalFormat("####0.00");
        // min and max are in cents. For example, 500 and 10000 appear as "5.00" and "100.00". A
        // bound the rule leaves out appears as 0 or the largest amount.
        Integer min = variableAmountsResponse.variableTopUpAmounts.get(0).min;
        Integer max = variableAmountsResponse.variableTopUpAmounts.get(0).max;
        double minCurrency = Double.valueOf(min == null ? 0 : min);
        double maxCurrency = Double.valueOf(max == null ? Integer.MAX_VALUE : max);
        // With min 500 and max 10000 the message reads top_up_min_max + "5.00" + top_up_and +
        // "100.00".
        String errorMsg = getString(R.string.top_up_min_max) + df.format(minCurrency / 100) + getString(R.string.top_up_and) + df.format(maxCurrency / 100);
        showToast(errorMsg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            this.comesFromAutoReload = arg.getBoolean(ARGS_COMES_FROM_AUTORELOAD_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Amounts are reloaded on every resume, so each return to the screen, including from
        // authentication, fetches them again.
        loadTopUpAmounts();
    }

}
