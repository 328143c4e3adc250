/*
 * Shows help content: the FAQ list when no help file was passed, otherwise a web fragment titled
 * Help for the given file URL. On first creation the file comes from the launch intent; after
 * recreation it comes from the saved state, and no fragment is added again. onResume adds nothing
 * beyond the framework call.
 */
package com.evdetor.sb.farego.activities;

import android.os.Bundle;

import app.activity.fragments.AuthenticationActivity;
import app.faq.FaqFragment;
import app.faq.FaqWebFragment;
import app.travel.util.FragmentNavigator;

import com.sb.evdetor.R;

public class HelpActivity extends AuthenticationActivity {

    public String helpFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_container);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                helpFile = extras.getString("ARG_RESOURCE_HELP_FILE");
            }
        } else {
            // Written with putString but read as Serializable; for a String value both return the
            // same object, and a missing key gives null.
            helpFile = (String) savedInstanceState.getSerializable("ARG_RESOURCE_HELP_FILE");
            // the fragment manager has restored the page shown before
            return;
        }

        // Both a missing extra and a missing intent bundle lead here, to the FAQ list.
        if(helpFile == null){
            FragmentNavigator navigator = getNavigator();
            FaqFragment fragment = new FaqFragment();
            // Pops the navigator's stack before adding the list, passing false to addFragment.
            navigator.popBackStack();
            navigator.addFragment(R.id.base_fragment_container, fragment, false);
        } else {

            String url = helpFile;

            // Both branches build the same fragment and differ only in the flag passed to
            // addFragment: true for URLs containing the bundled raw-resource path, false for any
            // other URL.
            if(!url.contains("file:///android_res/raw/")) {
                FaqWebFragment fragment = FaqWebFragment.newInstance(url, "Help");
                getNavigator().addFragment(R.id.base_fragment_container, fragment, false);
            } else {
                FaqWebFragment fragment = FaqWebFragment.newInstance(url, "Help");
                getNavigator().addFragment(R.id.base_fragment_container, fragment, true);
            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ARG_RESOURCE_HELP_FILE", helpFile);
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
