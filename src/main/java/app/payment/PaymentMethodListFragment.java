/*
 * Shows the user's saved payment methods in a RecyclerView and passes user actions on to the host
 * activity. newInstance packs the header text and three flags into the arguments, onCreate unpacks
 * them, and onCreateView wires the buttons and sends a payment-methods request whose reply arrives
 * in onSuccess, which builds a new adapter over the returned list. The add button, item clicks and
 * errors go to the host through whichever listener interfaces it implements, so behaviour depends
 * on the host. The paymentMethods field is shared between onSuccess and onItemClick, and click
 * positions index into it.
 */
package app.payment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.activity.fragments.AuthenticationActivity;
import app.adapter.ItemClickListener;
import app.adapter.PaymentMethodAdapter;
import app.autoreload.ui.PaymentMethodListener;
import app.network.ApiCallback;
import app.onboarding.ResultListener;
import app.ui.base.BaseFragment;
import app.webcontent.ui.WebContentFragment;

import com.evdetor.sb.farego.activities.MyAccountActivity;
import com.evdetor.sb.farego.activities.TopUpActivity;
import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.request.PaymentMethodRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodsResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.sb.evdetor.R;

import java.util.List;

/**
 * displays a list of saved {@link com.evdetor.sb.farego.models.response.PaymentMethodDetail}
 *
 * use newInstance method to get an instance of fragment
 */
public class PaymentMethodListFragment extends BaseFragment implements ApiCallback, ResultListener, ItemClickListener {

    //reference for recycler view components
    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every successful load, with this fragment set as its click
     * listener.
     */
    public PaymentMethodAdapter adapter;

    public Button confirmPaymentButton;
    public Button securityLinkButton;

    //fragment arguments
    public List<PaymentMethodDetail> paymentMethods;
    public String headerText;
    /**
     * Decides whether confirm_payment_button is visible (VISIBLE when true, GONE when false).
     */
    public boolean showAddButton;
    private static final String ARG_HEADER_TEXT = "ARG_HEADER_TEXT";
    private static final String ARG_COMES_FROM_AUTORELOAD = "ARG_COMES_FROM_AUTORELOAD";
    private static final String ARG_SHOW_ADD_BUTTON = "ARG_SHOW_ADD_BUTTON";
    private static final String ARG_SELECTABLE = "ARG_SELECTABLE";
    public boolean comesFromAutoreload;
    /**
     * When false, the first successful payment-methods load adds a listener that swallows every
     * touch on the list.
     */
    public boolean selectable;


    /**
     * The values go into the arguments Bundle rather than fields so they survive the framework
     * recreating the fragment through the empty constructor; onCreate reads them back.
     */
    public static PaymentMethodListFragment newInstance(String headerText, boolean showAddButton, boolean comesFromAutoreload, boolean selectable) {
        PaymentMethodListFragment fragment = new PaymentMethodListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HEADER_TEXT, headerText);
        args.putBoolean(ARG_SHOW_ADD_BUTTON, showAddButton);
        args.putBoolean(ARG_COMES_FROM_AUTORELOAD, comesFromAutoreload);
        args.putBoolean(ARG_SELECTABLE, selectable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public PaymentMethodListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all fields keep their defaults: headerText null, so the layout header
        // is left as is, and showAddButton and selectable false, so the add button is hidden and
        // the list blocks touches.
        if (getArguments() != null) {
            headerText = getArguments().getString(ARG_HEADER_TEXT);
            comesFromAutoreload = getArguments().getBoolean(ARG_COMES_FROM_AUTORELOAD);
            selectable = getArguments().getBoolean(ARG_SELECTABLE);

            // Coming from autoreload replaces whatever header text was passed with a fixed string
            // resource.
            if (comesFromAutoreload) {
                headerText = getString(R.string.payment_header_autoreload);
            }
            showAddButton = getArguments().getBoolean(ARG_SHOW_ADD_BUTTON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_payment_method_list, container, false);

        confirmPaymentButton = (Button) rootView.findViewById(R.id.confirm_payment_button);
        confirmPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A host implementing PaymentActionListener only gets onDismiss; any other host
                // makes this fragment request a payment-method URL, and onSuccess forwards that
                // URL to a PaymentUrlListener host.
                if (getActivity() instanceof PaymentActionListener) {
                    ((PaymentActionListener)getActivity()).onDismiss();
                } else {
                    PaymentMethodListFragment.this.showProgress(getActivity(), getString(R.string.progress_data));
                    GetPaymentMethodURLRequest req = new GetPaymentMethodURLRequest();
                    req.oneTime = false;
                    getRemoteService().getPaymentMethodUrl(PaymentMethodListFragment.this, req);
                }
            }
        });

        securityLinkButton = (Button) rootView.findViewById(R.id.security_link_button);
        securityLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment listFragment = PaymentMethodListFragment.this;
                FragmentManager fm;

                // The target container depends on the host type; for any host other than the two
                // checked below, the created fragment is never added and the click does nothing.
                WebContentFragment fragment = WebContentFragment.newInstance(PaymentMethodListFragment.this.getString(R.string.content_security), "", true);

                if (listFragment.getActivity() instanceof MyAccountActivity) {
                    fm = listFragment.getFragmentManager();
                    FragmentTransaction fragmentTransaction  = fm.beginTransaction();
                    fragmentTransaction.add(R.id.my_account_fragment_container, fragment, fragment.getClass().toString());
                    // Adding to the back stack lets Back remove the web content and show this list
                    // again.
                    fragmentTransaction.addToBackStack(fragment.getClass().toString());
                    fragmentTransaction.commit();
                } else if (listFragment.getActivity() instanceof TopUpActivity) {
                    fm = listFragment.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.base_fragment_container, fragment, fragment.getClass().toString());
                    ft.addToBackStack(fragment.getClass().toString());
                    ft.commit();
                }

            }
        });

        // The host activity must be an AuthenticationActivity for this cast to succeed.
        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AuthenticationActivity)getActivity()).onBackPressed();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.payment_method_recycler_view);
        recyclerView .setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A null or empty header keeps the text the layout already defines.
        if (headerText != null && headerText.length() > 0) {
            ((TextView)rootView.findViewById(R.id.payment_method_header_text)).setText(this.headerText);
        }
        // This is the same view as confirmPaymentButton.
        rootView.findViewById(R.id.confirm_payment_button).setVisibility(showAddButton ? View.VISIBLE : View.GONE);

        // The progress shown here is hidden by onSuccess or onError when the request below
        // finishes.
        showProgress(getActivity(), getString(R.string.payment_methods_progress));
        loadPaymentMethods();

        return rootView;
    }

    /**
     * Runs after an authentication request made in onError; on success it repeats the call that
     * matches the expected response type, either reloading the list or requesting the URL again,
     * and on failure it navigates back if still attached.
     */
    @Override
    public void onResult(boolean result, View anchorView, BaseResponse response, int code) {
        if (result) {
            if (response instanceof GetPaymentMethodsResponse) {
                loadPaymentMethods();
            }
            if (response instanceof GetPaymentMethodURLResponse) {
                GetPaymentMethodURLRequest req = new GetPaymentMethodURLRequest();
                req.oneTime = false;
                getRemoteService().getPaymentMethodUrl(this, req);
            }
        } else if (getActivity() == null) {
            //bail out
            return;
        } else {
            ((AuthenticationActivity)getActivity()).onBackPressed();
        }
    }

    @Override
    public <T extends BaseResponse> void onSuccess(T response) {
        // The reply can arrive after the fragment has left its activity; then no UI work is done.
        if (getActivity() == null) return;

        hideProgress();

        if (response instanceof GetPaymentMethodsResponse) {
            // Kept in the field because onItemClick looks items up in this same list by position.
            paymentMethods = ((GetPaymentMethodsResponse)response).paymentMethodDetails;

            adapter = new PaymentMethodAdapter(paymentMethods, R.layout.adapter_payment_methods, getActivity());
            adapter.listener = this;
            // An intercepting listener that returns true consumes every touch, so items never see
            // clicks. While not selectable, the first load into this view adds one such listener.
            if (!selectable && recyclerView.getAdapter() == null) {
            // swallow all touches so the list can not be selected
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // Returning true sends every event to onTouchEvent below, which ignores it, so
                    // items never receive clicks.
                    return true;
                    }
                    @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
                    @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
                });
            }
            // This must come after the getAdapter() == null check above; setting the adapter first
            // would make that check fail and the blocking listener would never be added.
            recyclerView.setAdapter(adapter);

        } else if (response instanceof AccountDataResponse) {
            // This path never adds the touch-blocking listener, so it changes nothing about
            // whether the list can be selected.
            paymentMethods = ((AccountDataResponse)response).paymentMethodDetails;

            adapter = new PaymentMethodAdapter(paymentMethods, R.layout.adapter_payment_methods, getActivity());
            adapter.listener = this;
            recyclerView.setAdapter(adapter);
        } else if (response instanceof GetPaymentMethodURLResponse) {
            // The URL reaches only a host implementing PaymentUrlListener; for any other host it
            // is dropped.
            String url = ((GetPaymentMethodURLResponse)response).getUrl();

            if (getActivity() instanceof PaymentUrlListener) {
                ((PaymentUrlListener)getActivity()).openUrl(url);
            }
        }
        hideProgress();
    }

    @Override
    public void onItemClick(View view, int position, int index) {
        // The adapter was built from paymentMethods, so adapter positions line up with this list.
        PaymentMethodDetail item = paymentMethods.get(position);

        // A host implementing both interfaces is notified twice, once through each.
        if (getActivity() instanceof PaymentMethodSelectListener) {
            ((PaymentMethodSelectListener)getActivity()).onPaymentMethodSelected(item);
        }
        if (getActivity() instanceof PaymentMethodListener) {
            ((PaymentMethodListener) getActivity()).onPaymentMethodSelected(item);
        }
    }

    @Override
    public void onError(ServerExceptionInfo exceptionInfo) {
        //bail out
        if (getActivity() == null) return;

        // The progress started in onCreateView or by the add button is hidden on every error path.
        hideProgress();

        //forward stepup authentication to AuthenticationActivity if neccessary
        if (exceptionInfo.needsToLogin()) {
            ((AuthenticationActivity)getActivity()).requestAuthentication(this, null, exceptionInfo.expectedResponse, R.string.continue_stepup_header);
        } else {
            // Errors that need no login are shown through the base fragment.
            showServerError(exceptionInfo);
        }
    }

    @Override
    public void onErrorResponse(BaseResponse baseResponse) {
        // Errors arriving after detach are ignored; otherwise the host is sent back one screen.
        if (getActivity() == null) {
            //bail out
            return;
        }

        ((AuthenticationActivity)getActivity()).onBackPressed();
    }

    /**
     * The reply comes back to this fragment through onSuccess or onError.
     */
    public final void loadPaymentMethods() {
        PaymentMethodRequest req = new PaymentMethodRequest();
        getRemoteService().paymentMethods(req, this);
        return;
    }

    /**
     * Lets a host reload the list from outside, for example after adding a method.
     */
    public void refreshPaymentMethods() {
        loadPaymentMethods();
    }
}
