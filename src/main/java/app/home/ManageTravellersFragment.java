/*
 * Screen listing the saved traveller types in a RecyclerView through TravellerAdapter, built from
 * the model LocalSettings returns. Save writes that same model as JSON under
 * PREF_COMPANION_VIEW_DATA and goes back; the back button goes back without writing. editMode only
 * swaps the header text and is carried across recreation through the saved instance state.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.TravellerAdapter;
import app.travel.util.LocalSettings;
import com.evdetor.sb.farego.activities.HelpActivity;
import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.google.gson.Gson;
import com.sb.evdetor.R;

public class ManageTravellersFragment extends HomeChildFragment implements View.OnClickListener {

    // ---------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------

    public TravellerAdapter travellerAdapter;
    /**
     * The instance handed to the adapter; save serialises this same object, so any change made to
     * it through the adapter is what gets stored.
     */
    public TravellerTypeViewModel companionModel;

    public boolean editMode;

    /**
     * editMode is set on the field rather than in arguments, so a fragment the system recreates
     * gets it back only through onSaveInstanceState and onCreate.
     */
    public static ManageTravellersFragment newInstance(boolean enableEditMode) {
        ManageTravellersFragment f = new ManageTravellersFragment();
        f.editMode = enableEditMode;
        return f;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.manage_travelers_save_button) {
            LocalSettings localSettings = LocalSettings.getInstance();
            localSettings.putString(getActivity(), "PREF_COMPANION_VIEW_DATA", new Gson().toJson(companionModel));
            // The host goes back only after the model has been written.
            getHostActivity().onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_manage_travelers, container, false);

        if (editMode) {
            ((TextView) rootView.findViewById(R.id.manage_travellers_header))
                    .setText(getString(R.string.manage_travellers_header_please_confirm));
        }

        rootView.findViewById(R.id.manage_travelers_save_button).setOnClickListener(this);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.manage_travelers_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        // Reloaded each time the view is built; the adapter below is bound to this instance.
        companionModel = LocalSettings.getInstance().getTravellerTypeViewModel(getActivity());

        travellerAdapter = new TravellerAdapter(companionModel, R.layout.adapter_manage_travelers, getActivity());
        rv.setAdapter(travellerAdapter);

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });

        // ManageTravellersActivity hosts this page too; only home has an app bar caption.
        if (getHostActivity() instanceof HomeActivity) {
            getHomeActivity().setAppBarCaption("", false);
        }
        rootView.findViewById(R.id.tap_visual_image_need_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.putExtra("ARG_RESOURCE_HELP_FILE", "help_03.html");
                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the header check there sees the restored value;
        // with no saved state the value set by newInstance stays.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("TRAVEL_TYPE_RECONFIRM");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putBoolean("TRAVEL_TYPE_RECONFIRM", editMode);
    }
}
