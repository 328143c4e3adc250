/*
 * Shows one introduction slide whose layout id comes from the fragment arguments, and wires
 * whichever action links that layout contains. onCreate reads the id, so the fragment must be
 * created with an arguments Bundle holding ARG_INTRODUCTION_SLIDE_LAYOUT_ID. onCreateView
 * underlines the two info links and sets this fragment as the click handler only for the views the
 * slide actually has. onClick then either opens local content or starts OnboardingActivity.
 */
package app.ui.introduction;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetor.sb.farego.activities.OnboardingActivity;
import com.sb.evdetor.R;
import app.travel.util.AppUtils;

public class IntroductionFragment extends Fragment implements View.OnClickListener {

    /**
     * Layout resource to inflate. It is read from the arguments in onCreate, which runs before
     * onCreateView.
     */
    public int layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = getArguments().getInt("ARG_INTRODUCTION_SLIDE_LAYOUT_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(layoutId, container, false);

        TextView moreAboutSecurity = (TextView)view.findViewById(R.id.introduction_more_about_security_button);
        // The null check lets slides without this link use the same code. The underline flag is
        // OR-ed in so the existing paint flags are kept.
        if (moreAboutSecurity != null) {
            moreAboutSecurity.setPaintFlags(moreAboutSecurity.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            moreAboutSecurity.setOnClickListener(this);
        }

        TextView moreAboutBatteryinfo = (TextView)view.findViewById(R.id.introduction_more_about_battery_button);
        if (moreAboutBatteryinfo != null) {
            moreAboutBatteryinfo.setPaintFlags(moreAboutBatteryinfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            moreAboutBatteryinfo.setOnClickListener(this);
        }

        View signUp = view.findViewById(R.id.intro_sign_up_button);
        // A slide layout may carry the sign-up button too; onClick opens onboarding for it.
        if (signUp != null) {
            signUp.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.introduction_more_about_security_button) {
            // Each info link passes its own content code to openLocalContent.
            AppUtils.openLocalContent(getActivity(), 1);
        }
        if (view.getId() == R.id.intro_sign_up_button) {
            // Starts OnboardingActivity with ARG_FRAGMENT_TYPE set to 0.
            Intent i = new Intent(getActivity(),OnboardingActivity.class);
            i.putExtra("ARG_FRAGMENT_TYPE", 0);
            startActivity(i);
        }

        if (view.getId() == R.id.introduction_more_about_battery_button) {
            AppUtils.openLocalContent(getActivity(), 5);
        }
    }
}
