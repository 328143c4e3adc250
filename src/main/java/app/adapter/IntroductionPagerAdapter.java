/*
 * Pager adapter for four introduction slides. For each position it creates an IntroductionFragment
 * and passes that slide's layout resource in its arguments.
 */
package app.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.ui.introduction.IntroductionFragment;

import com.sb.evdetor.R;

public class IntroductionPagerAdapter extends FragmentPagerAdapter {

    public IntroductionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The count must stay in step with the switch below; any position without a case would
        // leave layoutId at 0.
        return 4; // show 4 intro fragments
    }

    @Override
    public Fragment getItem(int position) {
        int layoutId = 0;

        switch (position) {
            case 0:
                layoutId = R.layout.fragment_introduction_slide_1;
                break;
            case 1:
                layoutId = R.layout.fragment_introduction_slide_2;
                break;
            case 2:
                layoutId = R.layout.fragment_introduction_slide_3;
                break;
            case 3:
                layoutId = R.layout.fragment_introduction_slide_4;
                break;
        }

        Fragment fragment = new IntroductionFragment();

        Bundle args = new Bundle();
        // IntroductionFragment reads the slide layout from this argument key, so the key must
        // match on both sides.
        args.putInt("ARG_INTRODUCTION_SLIDE_LAYOUT_ID", layoutId);
        fragment.setArguments(args);

        return fragment;
    }
}
