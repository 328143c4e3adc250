/*
 * Shows two switches bound to stored preferences: show barcode at start-up and auto-reload
 * balance. onResume loads both states into the switches and onPause writes both back, so changes
 * persist when the user leaves the screen. Both depend on the switch fields that onCreateView
 * sets, so they rely on the view existing.
 */
package app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;
import app.travel.util.LocalSettings;

import com.sb.evdetor.R;

public class SettingsFragment extends BaseFragment {

    public SwitchCompat barcodeToggle;
    public SwitchCompat autoReloadToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        barcodeToggle = (SwitchCompat) view.findViewById(R.id.settings_toggle_barcode);
        autoReloadToggle = (SwitchCompat) view.findViewById(R.id.settings_toggle_auto_reload);
        return view;
    }

    @Override
    public void onPause() {
        // Each value is committed synchronously with commit, so it is written before onPause
        // returns.
        SharedPreferences.Editor barcodeEditor = LocalSettings.getInstance().getEditor(getActivity());
        barcodeEditor.putBoolean("PREF_SHOW_BARCODE_AT_START_UP", barcodeToggle.isChecked());
        barcodeEditor.commit();
        SharedPreferences.Editor autoReloadEditor = LocalSettings.getInstance().getEditor(getActivity());
        autoReloadEditor.putBoolean("PREF_AUTO_RELOAD_BALANCE", autoReloadToggle.isChecked());
        autoReloadEditor.commit();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeToggle.setChecked(LocalSettings.getInstance().shouldShowBarcodeAtStartUp(getActivity()));
        // Read straight from the preferences file, defaulting to false when the key was never
        // saved.
        autoReloadToggle.setChecked(getActivity().getSharedPreferences("FAREGO_LOCAL_SETTINGS", Context.MODE_PRIVATE)
                .getBoolean("PREF_AUTO_RELOAD_BALANCE", false));
        barcodeToggle.setVisibility(View.VISIBLE);
    }
}
