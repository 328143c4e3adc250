/*
 * Opens trip planning on the home activity for any click on the view it is attached to.
 */
package app.home;

import android.view.View;

public class HomeOptionClickListener implements View.OnClickListener {

    public HomeOptionClickListener(HomeFragment parent) {
        fragment = parent;
    }

    public final HomeFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.getHomeActivity().openPlanTrip();
    }

}
