/*
 * Base activity that creates a fragment navigator on first use and chooses the data source. When
 * Flags.DISABLED is set it uses a shared stub service, otherwise the ApiClient. Back presses pop
 * its fragment back stack before falling back to the default behaviour.
 */
package app.activity.fragments;

import android.support.v7.app.AppCompatActivity;

import app.config.Flags;
import app.network.ApiClient;
import app.network.ApiService;
import app.net.stub.StubRemoteService;
import app.travel.util.FragmentNavigator;

public class BackStackActivity extends AppCompatActivity {

    public FragmentNavigator navigator;
    public FragmentNavigator getNavigator() {
        if (null == navigator) {
            final FragmentNavigator n = new FragmentNavigator();
            n.activity = this;
            navigator = n;
        }
        return navigator;
    }

    public ApiService getDataManager() {
        if (Flags.DISABLED) {
            // The stub is kept in a static field and created only once, so its context stays the
            // first activity that asked for it.
            if (null == StubRemoteService.instance){
                StubRemoteService.instance = new StubRemoteService();
                StubRemoteService.instance.context = this;
            }
            return StubRemoteService.instance;
        } else {
            return ApiClient.getInstance(this);
        }
    }

    @Override public void onBackPressed() {
        FragmentNavigator fragmentNavigator = getNavigator();
        // The count comes from the framework fragment manager of the navigator's activity. With 2
        // entries, one is popped; with 1 or 0, the default back action runs, so the last fragment
        // is never popped here.
        int backStackEntryCount = fragmentNavigator.activity.getFragmentManager().getBackStackEntryCount();
        boolean popped;
        // Pop our own fragments while more than one is on the back stack
        if (backStackEntryCount > 1) {
            fragmentNavigator.activity.getFragmentManager().popBackStack();
            popped = true;
        } else {
            popped = false;
        }
        if (!popped) {
            super.onBackPressed();
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }
}
