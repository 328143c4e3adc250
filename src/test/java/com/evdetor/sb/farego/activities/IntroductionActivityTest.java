/*
 * Checks the app's launcher entry: the launch intent must resolve to IntroductionActivity, whose
 * pager holds four slides with one highlighted indicator each, a version label, and login and
 * sign-up buttons that start OnboardingActivity with different fragment types.
 */
package com.evdetor.sb.farego.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sb.evdetor.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    @Test
    public void introductionPagesAndStartsOnboarding() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so this fails if the manifest's
        // launcher entry names any other activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroductionActivity.class.getName(), launcher.getComponent().getClassName());
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class, launcher).setup().get();

        ViewPager pager = activity.findViewById(R.id.introduction_pager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] titles = {R.string.intro_slide_1_title, R.string.intro_slide_2_title,
                R.string.intro_slide_3_title, R.string.intro_slide_4_title};
        for (int page = 0; page < 4; page++) {
            // The jump is made without smooth scrolling, and the looper is idled so the
            // page-change handling runs and moves the indicator before it is checked.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                // Exactly one indicator may be selected, and it must be the one at the current
                // page; on page 2, for example, only indicatorButtons.get(2) is selected.
                assertEquals(i == page, activity.indicatorButtons.get(i).isSelected());
            }
            ArrayList<View> slide = new ArrayList<>();
            // The pager keeps neighbouring slides attached, so finding exactly one match also
            // requires each slide's title to be different from the others.
            pager.findViewsWithText(slide, activity.getString(titles[page]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, slide.size());
        }
        assertEquals("Version 1.0.2", ((TextView) activity.findViewById(R.id.intro_text_version)).getText().toString());

        activity.findViewById(R.id.intro_login_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), login.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than match; login expects type 2 and
        // sign-up type 0.
        assertEquals(2, login.getIntExtra("ARG_FRAGMENT_TYPE", -1));

        activity.findViewById(R.id.intro_sign_up_button).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(0, signUp.getIntExtra("ARG_FRAGMENT_TYPE", -1));
    }
}
