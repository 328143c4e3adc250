/*
 * Shows the intro carousel: a view pager whose page changes move a row of four indicator buttons,
 * plus a login button and an optional sign-up button that open OnboardingActivity with fragment
 * types 2 and 0. AppConfig.allowSignUp decides whether sign-up and its divider appear and how the
 * button row is weighted.
 */
package com.evdetor.sb.farego.activities;

import android.support.v4.view.PagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.fragments.AuthenticationActivity;
import app.adapter.IntroductionPagerAdapter;
import app.travel.util.AppConfig;
import app.travel.util.DialogUtils;

import com.sb.evdetor.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity
    extends AuthenticationActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener {

  public PagerAdapter pagerAdapter;
  public ViewPager viewPager;
  public List<Button> indicatorButtons;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_introduction);

    viewPager = (ViewPager) findViewById(
        R.id.introduction_pager);

    pagerAdapter = new
        IntroductionPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);

    // register this activity as a page change listener
    viewPager.addOnPageChangeListener(this);

    // The list order must match page positions; selectIndicator indexes it directly, so a page
    // position of four or more would throw IndexOutOfBoundsException.
    indicatorButtons = new ArrayList<>();
    indicatorButtons.add((Button) findViewById(
        R.id.introduction_indicator_1));
    indicatorButtons.add((Button) findViewById(
        R.id.introduction_indicator_2));
    indicatorButtons.add((Button) findViewById(
        R.id.introduction_indicator_3));
    indicatorButtons.add((Button) findViewById(
        R.id.introduction_indicator_4));
    // Marks the first page before any swipe happens.
    selectIndicator(0);

    Button signup =
        (Button) findViewById(
            R.id.intro_sign_up_button);

    if (signup != null) {
      signup.setOnClickListener(this);
    }

    signup.setVisibility(AppConfig.instance.allowSignUp
        ? View.VISIBLE : View.GONE);

    // The divider and the weight sum follow the same flag: a sum of 2 with both buttons, or 1 when
    // login is alone.
    findViewById(R.id.intro_button_divider).setVisibility(
        AppConfig.instance.allowSignUp
            ? View.VISIBLE : View.GONE
    );
    ((LinearLayout) findViewById(
        R.id.intro_layout_buttons)).setWeightSum(
        AppConfig.instance.allowSignUp
            ? 2 : 1
    );

    findViewById(R.id.intro_login_button).setOnClickListener(this);

    ((TextView) findViewById(
        R.id.intro_text_version)).setText(
        DialogUtils.getVersionText(this));
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View v) {

    Intent intent;

    // The ids differ, so at most one of the two branches runs per click.
    if (v.getId() == R.id.intro_sign_up_button) {

      intent = new Intent(this, OnboardingActivity.class);
      intent.putExtra("ARG_FRAGMENT_TYPE", 0);

      startActivity(intent);

    }

    if (v.getId() == R.id.intro_login_button) {

      intent = new Intent(this, OnboardingActivity.class);
      intent.putExtra("ARG_FRAGMENT_TYPE", 2);

      startActivity(intent);

    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(int position) {
    // Keeps the indicator row in step with swipes as well as programmatic page changes.
    selectIndicator(position);
  }

  /**
   * Clears every button before selecting one, so exactly one indicator is selected afterwards.
   */
  public final void selectIndicator(int selected) {
    for (int i = 0; i < indicatorButtons.size(); i++) {
      indicatorButtons.get(i).setSelected(false);
    }
    indicatorButtons.get(selected).setSelected(true);
  }
}
