/*
 * Runs the main screen: a drawer activity that swaps the home, tap-pager and traveller-management
 * fragments into one container through the inherited navigator, and sends drawer items on to other
 * activities. onCreate wires the toolbar, drawer toggle and navigation listener, optionally starts
 * push setup, and then shows the home fragment. onResume asks for an app-version check once the
 * configured interval has passed, and it logs out when an encrypted seed is stored without a
 * usable account status. Results come back through onSuccess, which records the push token or the
 * time of the last update check in the "FAREGO_LOCAL_SETTINGS" preferences.
 */
package com.evdetor.sb.farego.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.callbacks.GcmRegistrationTask;
import app.activity.callbacks.HomeDialogCallback;
import app.activity.fragments.BackStackActivity;
import app.alert.AlertNotifier;
import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;
import app.ui.base.BaseFragment;
import app.home.HomeFragment;
import app.home.ManageTravellersFragment;
import app.home.TapPagerFragment;
import app.network.ApiCallback;
import app.network.NetworkUtils;
import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;
import app.travel.util.SeedStatus;

import com.evdetor.sb.farego.models.request.AppVersionRequest;
import com.evdetor.sb.farego.models.request.RegisterPushRequest;
import com.evdetor.sb.farego.models.response.AppVersionResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.RegisterPushResult;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.AppVersionViewModel;
import com.sb.evdetor.R;

import java.util.Date;

/**
 * 首页
 */
public class HomeActivity extends BackStackActivity
    implements NavigationView.OnNavigationItemSelectedListener, ApiCallback {

  static {
    // Runs once when the class loads, before any instance inflates layouts, so vector drawables
    // referenced from resources work on older platform versions.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Created in onCreate; stays null until then.
   */
  public ActionBarDrawerToggle drawerToggle;
  public PopupDialog stepUpDialog;
  /**
   * Captured in onCreate; setAppBarCaption only clears the container's top margin once this is
   * non-null.
   */
  public DrawerLayout.LayoutParams fragmentLayoutParams;
  /**
   * openTapFragment opens the tap screen only when this reports isReady.
   */
  public SeedStatus travelStatus = new SeedStatus(HomeActivity.this);
  /**
   * Set by createFragment and read by onBackPressed; null until the matching case has run.
   */
  public HomeFragment homeFragment = null;
  public TapPagerFragment tapFragment = null;
  public ManageTravellersFragment travellersFragment = null;
  public boolean expiredSeedDialogShown = false;
  public boolean remainingTimeDialogShown = false;
  public boolean deviceTimeDialogShown = false;
  public boolean statusDialogShown = false;
  public boolean tapOpenedAtStartUp = false;
  /**
   * Set by registerPushToken just before the request is sent, and persisted by onSuccess when a
   * RegisterPushResult arrives.
   */
  public String pushToken = null;

  /**
   * Sends the token only when it differs (ignoring case) from the stored one, or when the stored
   * registration is at least the configured number of days old. A null token throws
   * NullPointerException, and an empty token does nothing.
   */
  public static void registerPushToken(HomeActivity activity, String pushToken)
      throws Exception {

    // The config check runs before any other work, so an interval above 90 fails the first call
    // even when no request would be sent.
    if (AppConfig.instance.pushTokenRegistrationIntervalDays > 90) {

      throw new Exception(
          "Invalid flavor configuration! " +
              "Expected max value for " +
              "PUSH_TOKEN_REGISTRATION_WITH_ENDPOINT_INTERVAL_DAYS is 90. " +
              "Actual value is" +
              AppConfig.instance.pushTokenRegistrationIntervalDays
      );
    }

    if (pushToken.length() > 0) {
      String oldPushToken = activity.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE)
          .getString("PREF_PUSH_TOKEN", "");

      // The default 0L is the epoch, so a device that never registered gets a very large day count
      // and always registers.
      long oldPushTokenDate = activity.getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE)
          .getLong("PREF_PUSH_TOKEN_DATE", 0L);
      Date oldPushDate = new Date(oldPushTokenDate);
      Date curDate = new Date();
      // Each division truncates. Exactly ten days is 864,000,000 ms → 864,000 s → 14,400 min → 240
      // h → 10 days, while 47 hours gives 1 day.
      long timeDifference = curDate.getTime() - oldPushDate.getTime();
      int diffSeconds = (int) (timeDifference / 1000);
      int diffMin = diffSeconds / 60;
      int diffHours = diffMin / 60;
      int diffDays = diffHours / 24;

      // With an interval of 30, the same token at 29 days is skipped, and at 30 days it is sent
      // again.
      if (oldPushToken.equalsIgnoreCase(pushToken)
          && diffDays < AppConfig.instance.pushTokenRegistrationIntervalDays) {

        // same token, registered recently enough
      } else {

        // Stored before the request so that onSuccess can persist this exact token.
        activity.pushToken = pushToken;
        String deviceId = DeviceIdManager.getInstance()
            .getDeviceId(activity).encodedId;

        // Without a non-empty device id nothing is sent or recorded, so the next call tries again.
        if (deviceId != null && deviceId.length() > 0) {
          RegisterPushRequest request = new RegisterPushRequest(pushToken,
              deviceId);
          request.loginToken = LocalSettings.getInstance()
              .getLoginToken(activity);
          // Passes the activity, which implements ApiCallback; a RegisterPushResult in onSuccess
          // then saves the token and its date.
          activity.getDataManager().registerPush(activity, request);
        }
      }
    }
  }

  /**
   * Adds a new instance with the back-stack flag set; the travellersFragment field is not updated
   * here.
   */
  public void showManageTravellers(boolean reconfirm) {

    ManageTravellersFragment childFragment =
        ManageTravellersFragment.newInstance(reconfirm);

    getNavigator().addFragment(R.id.home_fragment_container,
        childFragment, true);
  }

  /**
   * Maps 0 to home, 1 to the tap pager and 3 to travellers, and returns null for anything else.
   * Each instance is kept in its field so back handling can check which fragments exist.
   */
  public final BaseFragment createFragment(int id) {

    switch (id) {
      case 0:
        homeFragment = new HomeFragment();
        return homeFragment;
      case 1:
        tapFragment = new TapPagerFragment();
        return tapFragment;
      case 3:
        travellersFragment = ManageTravellersFragment.newInstance(false);
        return travellersFragment;
      default:
        return null;
    }
  }

  /**
   * Order matters: hide help, close an open drawer first, and only otherwise navigate back.
   */
  @Override
  public void onBackPressed() {

    setHelpButton(false, null);

    DrawerLayout drawer =
        (DrawerLayout) findViewById(R.id.drawer_layout);

    if (drawer.isDrawerOpen(Gravity.START)) {

      drawer.closeDrawer(Gravity.START);

    } else if (getNavigator().getCurrentBackStackName().length() == 0
        || getNavigator().getCurrentBackStackName()
        .equalsIgnoreCase(HomeFragment.class.toString())) {

      // At the root or on the home fragment, the app is sent to the launcher instead of popping,
      // so the home fragment is never removed by Back.
      Intent goHome = new Intent(Intent.ACTION_MAIN);
      goHome.addCategory(Intent.CATEGORY_HOME);
      goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(goHome);

    } else {

      // After the pop, if the navigator reports the tap pager as current and both fragments exist,
      // the home caption is restored.
      super.onBackPressed();
      String lastFragment = getNavigator().getCurrentBackStackName();

      if (homeFragment != null
          && tapFragment != null
          && lastFragment.equalsIgnoreCase(TapPagerFragment.class.toString())) {

        homeFragment.getHomeActivity().setAppBarCaption(
            homeFragment.getString(R.string.home_caption), true);

        // A negative window brightness hands control back to the system's preferred level.
        setScreenBrightness(-1.0F);
      }

      if (travellersFragment != null
          && tapFragment != null
          && lastFragment.equalsIgnoreCase(TapPagerFragment.class.toString())) {

        if (tapFragment == null) {

          tapFragment.remove();
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before any findViewById call below.
    setContentView(R.layout.activity_home);

    // Push setup happens only when the build config enables it.
    if (AppConfig.instance.doRegisterPush) {

      new b.f.a.a.b_2(AlertNotifier.class,
          this, AppConfig.instance
          .gcmProjectNumber).execute();

      b.d.a.a.d.a_2.a(this);

      new GcmRegistrationTask(this, this).execute(null, null, null);

    }

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    // install the toolbar as the support action bar
    setSupportActionBar(toolbar);

    final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

    // Binds the drawer to the toolbar's navigation button, with the open and close descriptions
    // for accessibility.
    drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
        R.string.navigation_drawer_open, R.string.navigation_drawer_close);

    // Registering the toggle as the listener keeps its indicator in step as the drawer opens and
    // closes.
    drawer.setDrawerListener(drawerToggle);

    Drawable menuIcon = drawer.getResources().getDrawable(R.mipmap.hamburger);

    drawerToggle.setHomeAsUpIndicator(menuIcon);

    // The initial state: open when the drawer is already open, closed otherwise.
    drawerToggle.syncState();

    // Assumes the container is a FrameLayout inside the DrawerLayout; any other layout throws
    // ClassCastException.
    fragmentLayoutParams = (DrawerLayout.LayoutParams) ((FrameLayout)
        findViewById(R.id.home_fragment_container)).getLayoutParams();

    final NavigationView navigationView =
        (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // Runs last, once the views and navigator can be used.
    showHomeFragment();
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.main, menu);
    // Returning true makes the inflated menu appear.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    return super.onOptionsItemSelected(item);
  }

  /**
   * Network-dependent items check connectivity first and show the offline toast otherwise. Every
   * id, including unmatched ones, ends by closing the drawer, and returning true marks the item as
   * selected.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    int id = item.getItemId();

    switch (id) {

      case R.id.nav_purchase:
        // Purchase only shows a fixed toast.
        showToast("Nav item -> PURCHASE");
        break;

      case R.id.nav_top_up:

        if (NetworkUtils.isConnected(this)) {

          Intent topUpIntent = new Intent(this, TopUpActivity.class);
          startActivity(topUpIntent);

        } else {

          showOfflineMessage();
        }

        break;

      case R.id.nav_plan_trip:

        openPlanTrip();

        break;

      case R.id.nav_tarrif_info:

        if (NetworkUtils.isConnected(this)) {

          Intent tarrifInfoIntent = new Intent(this,
              ExternalContentActivity.class);

          // ExternalContentActivity reads the URL and title from these two extras.
          tarrifInfoIntent.putExtra(
              "ARG_RESOURCE_URI", AppConfig.instance
                  .tariffInfoUrl);

          tarrifInfoIntent.putExtra(
              "ARG_RESOURCE_TITLE", getString(
                  R.string.menu_tariff_info));

          startActivity(tarrifInfoIntent);

        } else {

          showOfflineMessage();
        }

        break;

      case R.id.nav_tap:

        openTapFragment();

        break;

      case R.id.nav_app_info:

        Intent appInfo = new Intent(this, AppInfoActivity.class);
        startActivity(appInfo);

        break;

      case R.id.nav_help:

        Intent helper = new Intent(this, HelpActivity.class);
        startActivity(helper);

        break;

      case R.id.nav_my_account:

        openMyAccount();

        break;

      case R.id.nav_logout:

        // The "logout" tag and a HomeDialogCallback bound to this activity receive the user's
        // answer.
        Dialog dialog = new ConfirmDialog(this,
            getString(R.string.home_confirm_logout),
            "logout",
            true, new HomeDialogCallback(this));

        try {
          dialog.show();
        } catch (WindowManager.BadTokenException bte) {
          // the activity window is gone, nothing to show
        }

        break;

      case R.id.nav_settings:

        Intent settings = new Intent(this, SettingsActivity.class);
        startActivity(settings);

        break;
    }

    // Reached after every case, so the drawer closes even when an item only shows a toast.
    DrawerLayout drawer =
        (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(Gravity.START);

    return true;
  }

  @Override
  public void onResume() {
    super.onResume();

    // 版本更新
    boolean doCheckAppUpdate = false;

    // The default 0L makes the first resume always check.
    long lastAppUpdateCheck = getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE)
        .getLong("PREF_LAST_CHECK_APP_UPDATE", 0L);
    Date lastCheckUpdate = new Date(lastAppUpdateCheck);
    Date curDate = new Date();
    long timeDifference = curDate.getTime() - lastCheckUpdate.getTime();
    // A check 90 minutes ago gives 5,400,000 ms → 5,400 s → 90 min; with a configured minimum of
    // 60, the check runs.
    int diffMinute = (int) (timeDifference / 1000) / 60;

    if (diffMinute >= AppConfig.instance.minTimeBetweenAppUpdateCheckMinute) {
      doCheckAppUpdate = true;
    }

    if (doCheckAppUpdate) {

      AppVersionViewModel appVersionViewModel = new AppVersionViewModel();
      appVersionViewModel.operatingSystem = "ANDROID";
      appVersionViewModel.osVersion = Build.VERSION.RELEASE;
      appVersionViewModel.appVersion = String.valueOf(60);

      // The timestamp is written only in onSuccess, so a failed request is retried on the next
      // resume.
      getDataManager().appVersions(this, new AppVersionRequest(
          appVersionViewModel));
    }

    // 检查seed
    boolean hasAccountStatus = false;

    boolean hasLoginToken = false;
    // A token counts only when it is non-null and non-empty.
    String loginToken = LocalSettings.getInstance()
        .getLoginToken(this);
    if (loginToken != null) {
      if (loginToken.length() > 0) hasLoginToken = true;
    }

    if (hasLoginToken) {

      LocalSettings localSettings = LocalSettings.getInstance();
      // Preferences must be loaded before emailAddress is read.
      localSettings.loadPreferences(this);
      String emailAddress = localSettings.emailAddress;

      boolean hasEmail = false;
      if (emailAddress != null) {
        // The email must match Android's built-in address pattern; otherwise no account status is
        // accepted.
        if (Patterns.EMAIL_ADDRESS.matcher(
            emailAddress).matches()) {

          hasEmail = true;
        }
      }

      if (hasEmail) {

        TravelStatusResponse accountStatus = LocalSettings.getInstance()
            .getAccountStatus(this);

        // Status counts only when travelStatus is a non-empty string.
        boolean hasTravelStatus =
            (accountStatus != null
                && accountStatus.travelStatus != null &&
                accountStatus.travelStatus.length() > 0);

        if (hasTravelStatus) hasAccountStatus = true;
      }
    }

    GetSeedResponse seedResponse = LocalSettings.getInstance()
        .getSeedResponse(this);

    // A stored encrypted seed with no token, no valid email or an empty status is treated as
    // inconsistent and forces a logout.
    if (seedResponse.encryptedSeedIsAvailable()
        && !hasAccountStatus) {

      logoutWithReason(
          getString(R.string.home_logout_reason_inconsistent));
    }
  }

  /**
   * Clears settings, login token and seed, then opens onboarding with fragment type 2, the same
   * type the login button in IntroductionActivity uses.
   */
  public final void logoutWithReason(String message) {

    LocalSettings.getInstance().reset(this);
    LocalSettings.getInstance().clearLoginToken(this);
    LocalSettings.getInstance().clearSeedResponse(this);

    Intent restart = new Intent(this, OnboardingActivity.class);
    // CLEAR_TOP plus finish() keeps Back from returning to this screen.
    restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    restart.putExtra("ARG_FRAGMENT_TYPE", 2);

    // The reason is attached only when given; the forced-update path passes null and shows a toast
    // instead.
    if (message != null) {
      restart.putExtra("ARG_MESSAGE", message);
    }
    startActivity(restart);
    finish();
  }

  @Override
  public void onPause() {

    super.onPause();
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  /**
   * Dispatches on the response type; any other response type is ignored.
   */
  @Override
  public <T extends BaseResponse> void onSuccess(T responseObject) {

    if (responseObject instanceof RegisterPushResult) {

      // Saves whatever registerPushToken last stored in the field, which is null if it never sent
      // a request.
      String registeredToken = pushToken;
      SharedPreferences.Editor editor = LocalSettings.getInstance().getEditor(this);
      editor.putString("PREF_PUSH_TOKEN", registeredToken);
      // registerPushToken compares this date with the configured interval.
      editor.putLong("PREF_PUSH_TOKEN_DATE", new Date().getTime());
      editor.commit();

    } else if (responseObject instanceof AppVersionResponse) {

      AppVersionResponse appVersionResponseBody =
          (AppVersionResponse) responseObject;
      // Recorded only on success, which paces the onResume check.
      Date lastCheckAppUpdate = new Date();
      SharedPreferences.Editor editor =
          getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE).edit();
      editor.putLong("PREF_LAST_CHECK_APP_UPDATE", lastCheckAppUpdate.getTime());
      editor.commit();

      // An outdated version shows the "could update" message. When an update is required, the text
      // depends on whether the app or the OS must change, and the user is logged out before the
      // toast appears.
      if (!appVersionResponseBody.isLatest()) {

        String message = getString(
            R.string.app_version_string_could_update);

        if (appVersionResponseBody.mustUpdate()) {
          if (appVersionResponseBody.mandatoryAppUpdate()) {
            message = getString(
                R.string.app_version_string_must_update);
          } else {
            message = getString(
                R.string.os_version_string_must_update);
          }

          logoutWithReason(null);
        }

        showToast(message);
      }
    }
  }

  @Override
  public void onError(ServerExceptionInfo eInfo) {

    // errors are ignored here, nothing is shown to the user
  }

  public void openPlanTrip() {

    if (NetworkUtils.isConnected(this)) {

      Intent tripPlannerIntent = new Intent(this,
          ExternalContentActivity.class);

      tripPlannerIntent.putExtra(
          "ARG_RESOURCE_URI", AppConfig.instance
              .planTripUrl);

      tripPlannerIntent.putExtra(
          "ARG_RESOURCE_TITLE", getString(
              R.string.menu_plan_trip));

      startActivity(tripPlannerIntent);

    } else {

      showOfflineMessage();
    }
  }

  /**
   * Does nothing if the tap pager is already current, if travelStatus is not ready, or if no seed
   * is available; none of these cases shows feedback.
   */
  public void openTapFragment() {

    if (getNavigator().getCurrentBackStackName().equalsIgnoreCase(
        TapPagerFragment.class.toString())) {

      return;
    }

    if (travelStatus.isReady()) {

      GetSeedResponse seedResponse = LocalSettings.getInstance()
          .getSeedResponse(this);

      if (seedResponse.isAvailable()) {

        BaseFragment nextFragment = createFragment(1);
        getNavigator().addFragment(R.id.home_fragment_container,
            nextFragment, true);
        // 1.0 asks for full window brightness while the tap screen is shown.
        setScreenBrightness(1.0F);

      }
    }
  }

  public void openMyAccount() {

    if (NetworkUtils.isConnected(this)) {

      Intent myAccountIntent = new Intent(this, MyAccountActivity.class);
      // Fragment type 0 tells MyAccountActivity which screen to open.
      myAccountIntent.putExtra("ARG_FRAGMENT_TYPE", 0);
      startActivity(myAccountIntent);

    } else {

      showOfflineMessage();
    }
  }

  /**
   * Help and brightness are reset before the early return, so they are reset even when home is
   * already shown. Home replaces the container's fragment rather than adding to the back stack.
   */
  public void showHomeFragment() {

    setHelpButton(false, null);
    setScreenBrightness(-1.0F);

    if (getNavigator().getCurrentBackStackName().equalsIgnoreCase(
        HomeFragment.class.toString())) {

      return;
    }

    getNavigator().replaceFragment(R.id.home_fragment_container,
        createFragment(0));
  }

  /**
   * Acts only when the tap pager is the current back-stack entry.
   */
  public void resetTapFragment() {

    if (getNavigator().getCurrentBackStackName().
        equalsIgnoreCase(TapPagerFragment.class.toString())) {

      showHomeFragment();
    }
  }

  /**
   * On Android 6.0 and later without WRITE_SETTINGS permission, opens the system permission screen
   * and returns without changing anything, so that call has no effect.
   */
  public final void setScreenBrightness(float value) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.System.canWrite(HomeActivity.this)) {
        startActivity(new Intent(
            Settings.ACTION_MANAGE_WRITE_SETTINGS)
            .setData(Uri.parse("package:" +
                this.getPackageName()))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        return;
      }
    }

    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.screenBrightness = value;
    getWindow().setAttributes(lp);
  }

  public void showOfflineMessage() {
    showToast(getString(R.string.home_need_to_go_online));
  }

  public void showToast(String message) {
    Toast.makeText(this, message,
        Toast.LENGTH_LONG).show();
  }

  /**
   * Only disables items and never re-enables them: 1 and 2 disable tap, top-up and purchase; 3
   * disables tap and purchase; 4 and 5 disable tap; any other value changes nothing.
   */
  public void setMenuItemsEnabled(int beforeId) {

    Menu menu = ((NavigationView)
        findViewById(R.id.nav_view)).getMenu();

    switch (beforeId) {
      case 1:
      case 2:
        menu.findItem(R.id.nav_tap).setEnabled(false);
        menu.findItem(R.id.nav_top_up).setEnabled(false);
        menu.findItem(R.id.nav_purchase).setEnabled(false);
        break;
      case 3:
        menu.findItem(R.id.nav_tap).setEnabled(false);
        menu.findItem(R.id.nav_purchase).setEnabled(false);
        break;
      case 4:
      case 5:
        menu.findItem(R.id.nav_tap).setEnabled(false);
        break;
      default:
        break;
    }
  }

  /**
   * A shown bar pushes the fragment container down 52 dp to clear it; a hidden bar resets the
   * margin to zero, but only after onCreate has captured fragmentLayoutParams.
   */
  public void setAppBarCaption(String caption, boolean show) {

    TextView appBarCaption = ((TextView) findViewById(R.id.app_bar_main_caption));
    appBarCaption.setText(caption);

    View appBarContainer =
        findViewById(R.id.home_app_bar_main);
    appBarContainer.setVisibility(show
        ? View.VISIBLE : View.GONE);

    DrawerLayout.LayoutParams params =
        (DrawerLayout.LayoutParams)
            ((FrameLayout)
                findViewById(R.id.home_fragment_container)).getLayoutParams();

    if (show) {

      params.setMargins(0, DateTimeUtils.dpToPx(52), 0, 0);

    } else {

      if (fragmentLayoutParams != null) {
        params.setMargins(0, 0, 0, 0);
      }
    }
  }

  /**
   * Does nothing if the button is not in the layout. The listener is replaced only when showing,
   * so hiding leaves the old listener attached.
   */
  public void setHelpButton(boolean show, View.OnClickListener listenerButton) {

    ImageButton helpButton =
        (ImageButton) findViewById(
            R.id.app_bar_main_image_button_help);

    if (helpButton != null) {

      helpButton.setVisibility(
          show ? View.VISIBLE : View.GONE);

      if (show) {
        helpButton.setOnClickListener(listenerButton);
      }
    }
  }
}
