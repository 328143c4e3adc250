/*
 * Opens MyAccountActivity with ARG_FRAGMENT_TYPE set to 2 when the host activity has a connection;
 * offline, the fragment shows its offline message and nothing is started.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import app.network.NetworkUtils;
import com.evdetor.sb.farego.activities.MyAccountActivity;

/**
 * Opens the account screen when a connection is available
 */
public class MyAccountClickListener implements View.OnClickListener {

    public MyAccountClickListener(HomeFragment parent) {
        fragment = parent;
    }

    public final HomeFragment fragment;

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isConnected(fragment.getHostActivity())) {
            Intent intent = new Intent(fragment.getHostActivity(), MyAccountActivity.class);
            intent.putExtra("ARG_FRAGMENT_TYPE", 2);
            fragment.startActivity(intent);
        } else {
            fragment.showOfflineMessage();
        }
    }
}
