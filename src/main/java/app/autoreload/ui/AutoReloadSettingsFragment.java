/*
 * Shows the account's auto-reload settings and lets the user turn auto reload off or start
 * enabling it. Account data is read from LocalSettings. If the fragment was created with the
 * refresh argument, the data is first fetched from the server, stored by onSuccess and then
 * rendered. Disabling runs in this order: a confirm dialog, DisableConfirmCallback,
 * disableAutoReload, the remote call, then a status dialog whose AutoReloadStatusCallback hands
 * control to the host activity. Errors that need login start step-up authentication, and onResult
 * re-issues the matching request.
 */
package app.autoreload.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.network.ApiCallback;
import app.onboarding.ResultListener;
import app.payment.PaymentMethodListFragment;
import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;
import app.travel.util.LocalSettings;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.AutoReloadActivity;
import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.request.DisableAutoReloadRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.DisableAutoReloadResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

import java.util.Date;

public class AutoReloadSettingsFragment extends BaseFragment implements ApiCallback, ResultListener, View.OnClickListener {

    /**
     * Snapshot that renderAccountData reads from LocalSettings; it stays null until the first
     * render, and onClick relies on that.
     */
    public AccountDataResponse accountData;
    /**
     * Read from the "ARG_REFRESH" argument in onCreate. When true, onCreateView fetches account
     * data instead of rendering the stored copy.
     */
    public boolean shouldRefresh;

    @Override
    public void onClick(View v) {
        // accountData is assigned only in renderAccountData, so a tap before the data has arrived
        // does nothing. The button label set there matches this branch.
        if (v.getId() == R.id.auto_reload_toggle_button && accountData != null) {
            if (accountData.autoReload.isEnabled()) {
                // confirm disabling auto reloading
                new ConfirmDialog(getActivity(), getString(R.string.auto_reload_question_confirm_disable), "disableAutoReload", true, new DisableConfirmCallback(this)).show();
            } else {
                // let the user choose a payment method for auto reloading
                AutoReloadActivity activity = (AutoReloadActivity) getActivity();
                activity.paymentMethodListFragment = PaymentMethodListFragment.newInstance("Select payment method for auto reload", true, true, true);
                // The list fragment is stored on the activity before it is added, so the activity
                // can reach the same instance later.
                activity.getNavigator().addFragment(R.id.base_fragment_container, activity.paymentMethodListFragment, true);
            }
        }
    }

    /**
     * This is the ResultListener passed to requestAuthentication in onError. On success, the
     * response type picks the retry: a DisableAutoReloadResponse repeats the disable call, and an
     * AccountDataResponse requests account data again. Unsuccessful results are ignored.
     */
    @Override
    public void onResult(boolean success, View result, BaseResponse data, int resultCode) {
        if (success) {
            if (data instanceof DisableAutoReloadResponse) {
                disableAutoReload();
            }
            if (data instanceof AccountDataResponse) {
                if (getActivity() != null) {
                    // account data has changed, reload it
                    shouldRefresh = false;
                    AccountDataRequest request = new AccountDataRequest();
                    getRemoteService().accountData(this, request);
                }
            }
        }
    }

    /**
     * Shows progress and sends the disable request with this fragment as callback; onSuccess or
     * onError hides the progress. It is called after the yes button in DisableConfirmCallback and
     * after step-up in onResult.
     */
    public final void disableAutoReload() {
        showProgress(getActivity(), getString(R.string.auto_reloading_progress_disabling));
        DisableAutoReloadRequest request = new DisableAutoReloadRequest();
        getRemoteService().disableAutoReload(this, request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_reload_settings, container, false);
        view.findViewById(R.id.auto_reload_toggle_button).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // perform refresh if required
        if (shouldRefresh) {
            AccountDataRequest request = new AccountDataRequest();
            // While refreshing, nothing is rendered here; onSuccess fills the view later through
            // getView(), after this method has returned.
            getRemoteService().accountData(this, request);
        } else {
            renderAccountData(view);
        }
        return view;
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response) {
        hideProgress();
        if (response instanceof DisableAutoReloadResponse) {
            // Fragment might have been detached!
            if (getActivity() != null) {
                // Disabling the toggle stops further taps while the status dialog is open.
                getView().findViewById(R.id.auto_reload_toggle_button).setEnabled(false);
                new ConfirmDialog(getActivity(), getString(R.string.auto_reload_confirm_updated), "statusNotification", false, new AutoReloadStatusCallback(this)).show();
            }
        }
        if (response instanceof AccountDataResponse) {
            // The response is saved first because renderAccountData reads the data back from
            // LocalSettings, not from the response.
            LocalSettings.getInstance().setAccountData(getActivity(), (AccountDataResponse) response);
            renderAccountData(getView());
        }
    }

    /**
     * Returns early when detached, because it needs the activity for LocalSettings and strings. It
     * shows the enabled or the disabled frame, fills both amounts with the configured currency
     * symbol, builds the payment text and sets the toggle label.
     */
    public final void renderAccountData(View view) {
        if (getActivity() == null) {
            return;
        }

        accountData = LocalSettings.getInstance().getAccountData(getActivity());
        TextView balance = (TextView) view.findViewById(R.id.auto_reload_enabled_below_text);
        TextView topUpAmount = (TextView) view.findViewById(R.id.auto_reload_enabled_top_up_amount_text);
        TextView paymentInfo = (TextView) view.findViewById(R.id.auto_reload_enabled_payment_method_text);
        TextView activeTill = (TextView) view.findViewById(R.id.auto_reload_enabled_active_till_text);

        if (accountData.autoReload.isEnabled()) {
            view.findViewById(R.id.auto_reload_disabled_frame_layout).setVisibility(View.GONE);
            view.findViewById(R.id.auto_reload_enabled_frame_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.auto_reload_disabled_frame_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.auto_reload_enabled_frame_layout).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.auto_reload_enabled_balance_sym_text)).setText(AppConfig.instance.currencySymbol);
        ((TextView) view.findViewById(R.id.auto_reload_enabled_top_up_amount_sym_text)).setText(AppConfig.instance.currencySymbol);
        balance.setText(accountData.autoReload.getThreshold());
        topUpAmount.setText(accountData.autoReload.getTopUp());
        // Type and masked number are joined by a space, e.g. "CARD" and "****1234" give "CARD
        // ****1234". With only a number the text starts with a space, and with neither the
        // fallback message is shown.
        StringBuilder paymentInfoText = new StringBuilder();
        if (accountData.paymentMethodDetail != null && accountData.paymentMethodDetail.paymentMethodType != null) {
            paymentInfoText.append(accountData.paymentMethodDetail.paymentMethodType);
        }
        if (accountData.paymentMethodDetail != null && accountData.paymentMethodDetail.maskedCardNumber != null) {
            paymentInfoText.append(" " + accountData.paymentMethodDetail.maskedCardNumber);
        }
        if (paymentInfoText.length() == 0) {
            paymentInfoText.append("* No payment information available!");
        }
        paymentInfo.setText(paymentInfoText.toString());
        Date accountValidUntil = accountData.autoReload.getExpirationDate();
        activeTill.setText(DateTimeUtils.formatDate(getActivity(), accountValidUntil, 3));
        ((Button) view.findViewById(R.id.auto_reload_toggle_button)).setText(getString(accountData.autoReload.isEnabled() ? R.string.auto_reload_cta_button_disabled : R.string.auto_reload_cta_button_enabled));
    }

    @Override
    public void onError(ServerExceptionInfo serverException) {
        hideProgress();
        // The user may have left the screen while the request was pending.
        if (getActivity() == null) {
            return;
        }
        // Login-required errors start step-up with the server's expected response, and the outcome
        // arrives in onResult. Any other error is shown as a server error.
        if (serverException.needsToLogin()) {
            // try to perform step-up
            ((AutoReloadActivity) getActivity()).requestAuthentication(this, null, serverException.expectedResponse, R.string.confirm_payment_stepup_header);
        } else {
            showServerError(serverException);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle; a missing "ARG_REFRESH" key reads
        // as false.
        super.onCreate(savedInstanceState);
        // use arg to determine refresh
        shouldRefresh = getArguments().getBoolean("ARG_REFRESH");
    }

    @Override
    public void onErrorResponse(BaseResponse errorMessage) {
        // Any error response closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

}
