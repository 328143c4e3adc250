/*
 * Hosts the account area, where an integer type picks one of several account screens.
 * createFragment builds each screen fresh, and it is placed in a single container. On first
 * creation the ARG_FRAGMENT_TYPE extra, default 0 (MyAccountFragment), replaces the back stack.
 * showFragmentByType and openUrl add further screens on top of it. Payment load callbacks refresh
 * the paymentFragment list when that field has been set.
 */
package com.evdetor.sb.farego.activities;

import android.content.Intent;
import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.ui.base.BaseFragment;
import app.account.EditAccountFragment;
import app.account.HistoryFragment;
import app.account.ChangeQuestionFragment;
import app.account.MyAccountFragment;
import app.changepassword.ChangePasswordFragment;
import app.payment.PaymentMethodListFragment;
import app.payment.PaymentUrlListener;
import app.payment.PaymentWebFragment;
import app.ui.settings.SettingsFragment;
import app.travel.util.FragmentNavigator;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.sb.evdetor.R;

import java.util.HashMap;
import java.util.Map;

public class MyAccountActivity extends AuthenticationActivity implements PaymentUrlListener {

  /**
   * While this is null, onPaymentMethodLoaded has nothing to refresh.
   */
  public PaymentMethodListFragment paymentFragment;


  @Override
  public void openUrl(String url) {
    PaymentWebFragment webFragment = PaymentWebFragment.newInstance(url);
    FragmentNavigator fragmentNavigator = getNavigator();
    fragmentNavigator.addFragment(R.id.my_account_fragment_container, webFragment, true);
  }

  public void showFragmentByType(int fragmentType) {
    BaseFragment fragment = createFragment(fragmentType);

    FragmentNavigator fragmentNavigator = getNavigator();
    fragmentNavigator.addFragment(R.id.my_account_fragment_container, fragment, true);
  }

  /**
   * Builds every mapped fragment on each call and returns only the one for fragmentType; the keys
   * are 0 to 3, 5 and 6. Type 3 gets a ChangePasswordFragment whose mode is set to
   * InitiatedByUser.
   */
  public final BaseFragment createFragment(int fragmentType) {

    Map<Integer, BaseFragment> fragmentMap = new HashMap<>();
    fragmentMap.put(0, new MyAccountFragment());
    fragmentMap.put(1, new EditAccountFragment());
    fragmentMap.put(2, new HistoryFragment());

    ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
    changePasswordFragment.mode = ChangePasswordFragment.PasswordChangeMode.InitiatedByUser;
    fragmentMap.put(3, changePasswordFragment);

    fragmentMap.put(5, new SettingsFragment());
    fragmentMap.put(6, new ChangeQuestionFragment());

    return fragmentMap.get(fragmentType);
  }

  public void replaceFragment(int fragmentType) {
    FragmentNavigator fragmentNavigator = getNavigator();
    BaseFragment fragment = createFragment(fragmentType);

    // Pops the current entry before adding with false, unlike showFragmentByType, which adds on
    // top with true.
    fragmentNavigator.popBackStack();
    fragmentNavigator.addFragment(R.id.my_account_fragment_container, fragment, false);
  }

  @Override
  public void onPaymentMethodLoaded(PaymentMethodDetail paymentMethod) {
    if (paymentFragment != null) {
      paymentFragment.refreshPaymentMethods();
    }
  }

  @Override
  public void finish() {
    super.finish();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_account);
    Intent intent = getIntent();
    int fragmentType = intent.getIntExtra("ARG_FRAGMENT_TYPE", 0);

    // A recreated activity keeps its restored fragments instead of replacing them.
    if (savedInstanceState == null) {
      replaceFragment(fragmentType);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
