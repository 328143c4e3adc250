/*
 * Runnable that restyles the home call-to-action button for the fragment's travel status. It picks
 * the button text and icon from two status tables, refreshes the ready label, re-enables the
 * navigation menu and narrows it for some statuses, and can open the tap screen once at start-up.
 * Nothing happens while the fragment has no view.
 */
package app.home;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;

import app.travel.util.LocalSettings;
import com.sb.evdetor.R;

import java.util.HashMap;

/**
 * Updates the call-to-action button, its image and the navigation menu for the current travel state
 */
public class CtaButtonUpdater implements Runnable {

    public CtaButtonUpdater(HomeFragment parent) {
        fragment = parent;
    }

    public final HomeFragment fragment;

    @Override
    public void run() {
        if (fragment.getView() != null ) {
            Button ctaButton = ((Button) fragment.getView().findViewById(R.id.home_cta_button));
            ImageView ctaImage = ((ImageView) fragment.getView().findViewById(R.id.home_cta_image));
            ctaButton.setTag(fragment.getTravelState());

            HashMap<Integer, String> btnStrings = new HashMap<>();
            btnStrings.put(3, fragment.getStringRes(R.string.home_cta_contact_support));
            btnStrings.put(4, fragment.getStringRes(R.string.home_cta_setup_phone));
            btnStrings.put(2, fragment.getStringRes(R.string.home_cta_top_up));
            btnStrings.put(1, fragment.getStringRes(R.string.home_cta_retry));

            // Statuses missing from the table fall back to the tap label: status 2 shows
            // home_cta_top_up, while status 0 shows home_tap.
            String btnString = btnStrings.containsKey(fragment.getTravelState().status) ? btnStrings.get(fragment.getTravelState().status) : fragment.getStringRes(R.string.home_tap);
            ctaButton.setText(btnString);
            ctaButton.setEnabled(true);

            HashMap<Integer, Integer> btnImages = new HashMap<>();
            btnImages.put(3, R.mipmap.withelpicon);
            btnImages.put(4, R.mipmap.wittapicon);
            btnImages.put(2, R.mipmap.wittopupicon);
            // Status 1 maps to resource 0 rather than an icon; statuses outside the table, such as
            // 0, get wittapicon.
            btnImages.put(1, 0);

            int btnImage = btnImages.containsKey(fragment.getTravelState().status) ? btnImages.get(fragment.getTravelState().status) : R.mipmap.wittapicon;
            ctaImage.setImageResource(btnImage);
            fragment.updateReadyLabel(fragment.getTravelState());

            if (fragment.getHostActivity() != null) {
                NavigationView navView = (NavigationView) fragment.getHomeActivity().findViewById(R.id.nav_view);
                Menu navMenu = navView.getMenu();

                // Every item is re-enabled before the switch, so each run starts from a fully
                // enabled menu; statuses 0 and 2 match no case and keep it that way.
                for (int i=0; i < navMenu.size(); i++) {
                    navMenu.getItem(i).setEnabled(true);
                }

                switch (fragment.getTravelState().status) {
                    case 1: {
                        fragment.getHomeActivity().setMenuItemsEnabled(4);
                        break;
                    }
                    case 3: {
                        fragment.getHomeActivity().setMenuItemsEnabled(1);
                        break;
                    }
                    case 4: {
                        fragment.getHomeActivity().setMenuItemsEnabled(5);
                        break;
                    }
                }
            }

            //
            // Open the tap screen once when the state is ready and the barcode should be shown at start-up
            //
            if (LocalSettings.getInstance().shouldShowBarcodeAtStartUp(fragment.getHostActivity())) {
                // The activity's tapOpenedAtStartUp flag lets this fire at most once per activity,
                // and only once the state is ready; a run before that leaves the flag unset, so a
                // later ready state still opens the tap screen.
                if (!fragment.getHomeActivity().tapOpenedAtStartUp && fragment.getTravelState().isReady()) {
                    fragment.getHomeActivity().tapOpenedAtStartUp = true;
                    fragment.getHomeActivity().openTapFragment();
                }
            }

        }
    }
}
