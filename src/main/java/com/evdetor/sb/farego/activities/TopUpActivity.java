/*
 * Runs a top-up as a chain of fragments in one container. It starts with a PaymentMethodFragment
 * whose ARG_COMES_FROM_AUTORELOAD argument is false. onAmountSelected saves the chosen amount as
 * JSON in LocalSettings and adds a payment method list. onPaymentMethodSelected saves the chosen
 * method the same way and adds a ConfirmPaymentFragment. openUrl adds a payment web page, and
 * onDismiss removes that page and adds a ConfirmAddPaymentFragment. The fragment fields hold the
 * latest instance of each step so that later callbacks can reach them.
 */
package com.evdetor.sb.farego.activities;

import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.payment.ConfirmAddPaymentFragment;
import app.payment.ConfirmPaymentFragment;
import app.payment.PaymentActionListener;
import app.payment.PaymentMethodFragment;
import app.payment.PaymentMethodListFragment;
import app.payment.PaymentMethodSelectListener;
import app.payment.PaymentUrlListener;
import app.payment.PaymentWebFragment;
import app.travel.util.FragmentNavigator;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.evdetor.sb.farego.models.response.TopUpAmount;
import com.google.gson.Gson;
import com.sb.evdetor.R;

/**
 *  Hosts the top-up payment flow.
 */
public class TopUpActivity extends AuthenticationActivity implements PaymentUrlListener, PaymentMethodSelectListener, PaymentActionListener {

  public PaymentMethodFragment topUpFragment;
  public PaymentMethodListFragment paymentMethodListFragment;
  public ConfirmPaymentFragment confirmPaymentFragment;
  public ConfirmAddPaymentFragment confirmFragment;
  /**
   * Set by openUrl; onDismiss removes this instance if one was opened.
   */
  public PaymentWebFragment detailFragment;

  @Override
  public void openUrl(String url) {
    detailFragment = PaymentWebFragment.newInstance(url);
    FragmentNavigator fragmentNavigator = getNavigator();
    fragmentNavigator.addFragment(R.id.base_fragment_container, detailFragment, true);
  }

  @Override
  public void onDismiss() {

    if (detailFragment != null) {
      FragmentNavigator fragmentNavigator = getNavigator();
      // The removal goes straight through the activity's fragment manager in its own committed
      // transaction, separate from the navigator's add that follows.
      fragmentNavigator.activity.getFragmentManager().beginTransaction().remove(detailFragment).commit();
    }
    confirmFragment = new ConfirmAddPaymentFragment();
    getNavigator().addFragment(R.id.base_fragment_container, confirmFragment, true);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_container);

    // Only a first creation starts the flow at this fragment; a recreated activity keeps its
    // restored fragments.
    if (savedInstanceState != null) {
      return;
    }
    topUpFragment = new PaymentMethodFragment();
    Bundle args = new Bundle();
    args.putBoolean("ARG_COMES_FROM_AUTORELOAD", false);
    topUpFragment.setArguments(args);

    FragmentNavigator fragmentNavigator = getNavigator();
    fragmentNavigator.popBackStack();
    fragmentNavigator.addFragment(R.id.base_fragment_container, topUpFragment, false);
  }

  @Override
  public void onPaymentMethodSelected(PaymentMethodDetail paymentMethod) {
    LocalSettings localSettings = LocalSettings.getInstance();
    // Stored under a fixed key, so each selection overwrites the previous value.
    localSettings.putString(this, "PREF_CREATE_PAYMENT_METHOD_DETAIL", new Gson().toJson(paymentMethod));
    confirmPaymentFragment = new ConfirmPaymentFragment();
    getNavigator().addFragment(R.id.base_fragment_container, confirmPaymentFragment, true);
  }

  public void onAmountSelected(TopUpAmount topUpAmount) {
    String title = getString(R.string.payment_method_for_top_up);
    LocalSettings localSettings = LocalSettings.getInstance();
    // Follows the same pattern as the payment method: the amount's JSON replaces any earlier
    // amount under its key.
    localSettings.putString(this, "PREF_TOP_AMOUNT_AMOUNT", new Gson().toJson(topUpAmount));
    paymentMethodListFragment = PaymentMethodListFragment.newInstance(title, true, false, true);
    getNavigator().addFragment(R.id.base_fragment_container, paymentMethodListFragment, true);
  }

  @Override
  public void onPaymentMethodLoaded(PaymentMethodDetail paymentMethodListResponse) {
    // This is null until an amount has been selected, so a load before that refreshes nothing.
    if (paymentMethodListFragment != null) {
      paymentMethodListFragment.refreshPaymentMethods();
    }
  }
}
