/*
 * Routes a tap on the home call-to-action button by the fragment's travel status, the same codes
 * CtaButtonUpdater labels: 1 retry, 2 top up, 3 contact support, 4 phone setup, 0 the tap screen.
 * Branches that need the network check the connection first and show the offline message
 * otherwise.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import app.network.NetworkUtils;
import app.travel.util.AppUtils;
import app.travel.util.LocalSettings;
import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.activities.TopUpActivity;

/**
 * Handles the call-to-action button for the current travel state
 */
public class CtaActionClickListener implements View.OnClickListener {

    public CtaActionClickListener(HomeFragment parent) {
        fragment = parent;
    }

    public final HomeFragment fragment;

    @Override
    public void onClick(View v) {

        // Set on every tap before the status is read, even when the status matches no case.
        fragment.seedUpdatePending = true;

        int computedAction = fragment.getTravelState().status;

        switch (computedAction) {
            case 1: {
                fragment.resetDialogFlags();
                fragment.checkSeedAndRefresh();
                break;
            }
            case 2: {
                // start top up screen
                HomeActivity homeActivity = (HomeActivity) fragment.getHostActivity();
                if (NetworkUtils.isConnected(homeActivity)) {
                    homeActivity.startActivity(new Intent(homeActivity, TopUpActivity.class));
                } else {
                    homeActivity.showOfflineMessage();
                }
                break;
            }
            case 4: {
                //
                // Disabled device flow
                //
                if (NetworkUtils.isConnected(fragment.getHostActivity())) {
                    // Clearing the asked flag first means checkActiveDevice does not find the
                    // device-active question already marked as asked.
                    LocalSettings.getInstance().setHasAskedDeviceActive(fragment.getHostActivity(), false);
                    fragment.checkActiveDevice();
                } else {
                    fragment.showOfflineMessage();
                }
                break;
            }
            case 3: {
                AppUtils.openLocalContent(fragment.getHostActivity(), 4);
                break;
            }
            case 0: {
                ((HomeActivity) fragment.getHostActivity()).openTapFragment();
                break;
            }
            // Any other status does nothing beyond the seedUpdatePending flag set above.
            default: {
            }
        }
    }
}
