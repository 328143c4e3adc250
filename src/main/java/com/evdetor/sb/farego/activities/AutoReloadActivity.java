/*
 * Hosts the auto-reload flow in one fragment container. It starts on the reload settings fragment,
 * opens a payment web page when asked for a URL, and opens the payment method fragment after a
 * method is chosen. Choosing a method stores it as JSON in local settings before that fragment is
 * added. Cancelling a selection shows a confirmation dialog, which rebuilds the settings fragment
 * with a refresh flag. The fragment fields hold the latest instances created or assigned.
 */
package com.evdetor.sb.farego.activities;

import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.autoreload.ui.AutoReloadSettingsFragment;
import app.autoreload.ui.PaymentMethodListener;
import app.payment.PaymentMethodFragment;
import app.payment.PaymentMethodListFragment;
import app.payment.PaymentUrlListener;
import app.payment.PaymentWebFragment;
import app.travel.util.FragmentNavigator;
import app.travel.util.LocalSettings;

import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogListener;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.google.gson.Gson;
import com.sb.evdetor.R;

public class AutoReloadActivity extends AuthenticationActivity
    implements PaymentUrlListener, PaymentMethodListener {

  public AutoReloadSettingsFragment reloadFragment;
  public PaymentWebFragment detailFragment;
  public PaymentMethodFragment paymentFragment;
  /**
   * Set by AutoReloadSettingsFragment when it opens the list; while null, onPaymentMethodLoaded skips the refresh.
   */
  public PaymentMethodListFragment paymentMethodListFragment;

  @Override
  public void openUrl(String url) {
    detailFragment = PaymentWebFragment.newInstance(url);
    getNavigator().addFragment(R.id.base_fragment_container, detailFragment, true);
  }

  /**
   * Builds a fresh settings fragment whose ARG_REFRESH argument carries the flag: false on first
   * launch, true after the confirmation dialog.
   */
  public void showReloadFragment(boolean refresh) {
    AutoReloadSettingsFragment fragment = new AutoReloadSettingsFragment();
    Bundle args = new Bundle();
    args.putBoolean("ARG_REFRESH", refresh);
    fragment.setArguments(args);

    reloadFragment = fragment;

    FragmentNavigator navigator = getNavigator();
    // Pops before adding, so the previous top entry is removed before the new settings fragment
    // goes in.
    navigator.popBackStack();
    navigator.addFragment(R.id.base_fragment_container, reloadFragment, false);
  }


  @Override
  public void onPaymentMethodSelected(PaymentMethodDetail paymentMethod) {
    // The chosen method reaches the next step only through this stored JSON; the fragment's own
    // arguments carry just the ARG_COMES_FROM_AUTORELOAD flag.
    LocalSettings.getInstance().putString(this, "PREF_CREATE_PAYMENT_METHOD_DETAIL", new Gson().toJson(paymentMethod));

    PaymentMethodFragment fragment = new PaymentMethodFragment();

    Bundle arguments = new Bundle();
    arguments.putBoolean("ARG_COMES_FROM_AUTORELOAD", true);
    fragment.setArguments(arguments);

    paymentFragment = fragment;

    getNavigator().addFragment(R.id.base_fragment_container, paymentFragment, true);
  }



  @Override
  public void onPaymentMethodLoaded(PaymentMethodDetail paymentMethod) {
    // The loaded method itself is not used; only the list is asked to reload.
    if(paymentMethodListFragment != null) paymentMethodListFragment.refreshPaymentMethods();
  }

  @Override
  public void onSelectionCancelled() {
    String toShow = getString(R.string.auto_reload_confirm_updated);
    (new ConfirmDialog(this, toShow, "statusNotification", false, new ConfirmDialogListener() {
      @Override
      public void onDialogResult(int which, String tag) {
        showReloadFragment(true);
      }
    })).show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_container);

    // Runs on a first creation only; a recreated activity keeps its restored fragments.
    if (savedInstanceState == null) {
      showReloadFragment(false);
    }
  }


}
