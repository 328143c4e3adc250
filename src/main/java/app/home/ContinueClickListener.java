/*
 * Retries the travel status request from the home fragment: with a connection it hides the refresh
 * button, marks the account status as pending and sends the request; offline it only shows the
 * offline message.
 */
package app.home;

import android.view.View;

import app.network.NetworkUtils;

/**
 * Requests the travel status again when a connection is available
 */
public class ContinueClickListener implements View.OnClickListener {

    public ContinueClickListener(HomeFragment parent) {
        fragment = parent;
    }

    public final HomeFragment fragment;

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isConnected(fragment.getHostActivity())) {
            fragment.refreshBalanceButton.setVisibility(View.INVISIBLE);
            fragment.accountStatusPending = true;
            fragment.requestTravelStatus();
        } else {
            fragment.showOfflineMessage();
        }
    }
}
