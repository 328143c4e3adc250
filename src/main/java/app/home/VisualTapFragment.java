/*
 * Shows the visual tap page: the signed-in email, a user id passed through DateTimeUtils.reverse
 * and the current traveller-type label with a fixed prefix removed. The header and id values are
 * set once in onCreateView. The companion label is filled only by updateCompanionText, which runs
 * on every resume and on any shared-preference change. The preference listener is registered in
 * onCreateView and unregistered in onDestroyView, so it is attached only while the view exists.
 */
package app.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.evdetor.sb.farego.models.viewModels.VisualTapViewModel;
import com.sb.evdetor.R;

public class VisualTapFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tap_visual, container, false);

        // The travelerTypesCanEdit config flag decides whether the edit-companion control opens
        // the traveller manager or is hidden.
        if(AppConfig.instance.travelerTypesCanEdit) {
            rootView.findViewById(R.id.tap_edit_companion).setOnClickListener(this);
        }
        else {
            rootView.findViewById(R.id.tap_edit_companion).setVisibility(View.GONE);
        }

        TextView tapText = (TextView)rootView.findViewById(R.id.tap_companion_text);
        tapText.setSelected(true);

        LocalSettings localSettings = LocalSettings.getInstance();
        TravellerTypeViewModel travellerTypeViewModel = localSettings.getTravellerTypeViewModel(getActivity());
        // The traveller-type model is read before loadPreferences, while emailAddress and the seed
        // response are read after it.
        localSettings.loadPreferences(getActivity());
        VisualTapViewModel viewModel = new VisualTapViewModel();
        viewModel.companion = travellerTypeViewModel.toString(getActivity());
        viewModel.email = localSettings.emailAddress;
        viewModel.userID = localSettings.getSeedResponse(this.getContext()).userId;
        viewModel.name = localSettings.emailAddress;

        TextView headerText = (TextView)rootView.findViewById(R.id.tap_companion_text);
        // The shared tap_companion_text view gets a fixed header here; the live companion label
        // goes into tap_visual_companion_text instead.
        headerText.setText(getString(R.string.tap_visual_header_small));

        TextView visualTapEmail = (TextView)rootView.findViewById(R.id.tap_visual_email);
        TextView visualTapUserId = (TextView)rootView.findViewById(R.id.tap_visual_user_id_last);

        visualTapEmail.setText(viewModel.email);
        // The second field shows the result of DateTimeUtils.reverse applied to getUserId(0) of
        // the view model.
        visualTapUserId.setText(app.travel.util.DateTimeUtils.reverse(viewModel.getUserId(0)));

        LocalSettings.getInstance().getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        return rootView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(getActivity() != null) {
            updateCompanionText(getView());
        }
    }

    @Override
    public void onDestroyView() {
        // This matches the registration in onCreateView, so preference changes stop reaching this
        // page once its view is gone.
        LocalSettings.getInstance().getSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // onCreateView never fills the companion label, so this call on each resume gives it its
        // first value and picks up changes made while the page was away.
        updateCompanionText(getView());

        super.onResume();
    }

    public final void updateCompanionText(View rootView) {
        // A page the pager has let go has no view until it comes back.
        if(getActivity() != null && rootView != null) {
            TravellerTypeViewModel travellerTypeViewModel = LocalSettings.getInstance().getTravellerTypeViewModel(getActivity());
            // Only the exact prefix "TRAVEL ENTITLEMENT " followed by an en dash and a space is
            // removed. For example, "TRAVEL ENTITLEMENT – Adult" becomes "Adult". A label without
            // the prefix is shown unchanged.
            String companionString = travellerTypeViewModel.toString(getActivity()).replace("TRAVEL ENTITLEMENT \u2013 ", "");
            final TextView companionText = (TextView) rootView.findViewById(R.id.tap_visual_companion_text);
            companionText.setText(companionString);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tap_edit_companion) {
            ((HomeActivity)getActivity()).showManageTravellers(false);
        }
    }
}
