/*
 * Shows the NFC tap page: an NFC icon, a coloured feedback banner for each tap and the current
 * traveller-type (companion) label. In onCreate, two broadcast receivers are registered on the
 * host activity, and onDestroy unregisters them. Adapter-state broadcasts switch the page between
 * a ready look and an error look with a settings button. Tap-result broadcasts carry a parcelable
 * feedback model that showFeedback displays and clears five seconds later. The companion label is
 * rebuilt from LocalSettings on every shared-preference change and on every adapter change, so
 * edits made elsewhere show up without reopening the page.
 */
package app.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.travel.util.AppConfig;
import app.travel.util.LocalSettings;
import app.travel.util.nfc.NfcHelper;

import com.evdetor.sb.farego.activities.HomeActivity;
import com.evdetor.sb.farego.models.viewModels.NfcTapFeedFeedBackModel;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.sb.evdetor.R;

public class NfcTapFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public TextView feedbackText;
    public ImageView nfcIcon;
    public Button settingsButton;
    /**
     * The handler and runnable are either both null or both refer to the one pending clear of the
     * feedback banner; showFeedback keeps them in step.
     */
    public Handler feedbackHandler;
    public Runnable clearFeedbackRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tap_nfc, container, false);

        // The travelerTypesCanEdit config flag decides whether the edit-companion control opens
        // the traveller manager or is removed from the layout altogether.
        if(AppConfig.instance.travelerTypesCanEdit) {
            rootView.findViewById(R.id.tap_edit_companion).setOnClickListener(this);
        }
        else {
            rootView.findViewById(R.id.tap_edit_companion).setVisibility(View.GONE);
        }

        nfcIcon = (ImageView) rootView.findViewById(R.id.nfc_icon_image_view);
        feedbackText = (TextView) rootView.findViewById(R.id.nfc_feedback_text);

        settingsButton = (Button) rootView.findViewById(R.id.nfc_button_check_settings);
        settingsButton.setVisibility(View.GONE);
        settingsButton.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        // If NFC is missing from the device or is switched off, the page starts in the error
        // state. Otherwise it starts in the same ready state that adapterStateReceiver sets when
        // the adapter turns on.
        if(!NfcHelper.getInstance().isNfcAvailable(activity) || !NfcHelper.getInstance().isNfcEnabled(activity)) {
            showNfcError();
        }
        else {
            nfcIcon.setAlpha(1.0f);
            feedbackText.setText("");
            settingsButton.setVisibility(View.GONE);
        }

        updateCompanionText(rootView);

        TextView tapText = (TextView)rootView.findViewById(R.id.tap_companion_text);
        // A TextView scrolls a marquee only while it is selected, so the companion label is
        // selected to let a long value scroll.
        tapText.setSelected(true);

        // Any key changing in these preferences, not just the traveller type, triggers a relabel
        // through onSharedPreferenceChanged.
        LocalSettings.getInstance().getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getActivity() != null) {
            // The receiver is tied to the activity rather than to the view, so it stays live from
            // onCreate until onDestroy even while the page has no view.
            getActivity().registerReceiver(adapterStateReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        }

        if(getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            // The action string must match the one the tap-handling side broadcasts, or no
            // feedback ever reaches this page.
            final String NOTIFY_HCE_DATA = "your.hce.app.action.NOTIFY_HCE_DATA";
            filter.addAction(NOTIFY_HCE_DATA);
            getActivity().registerReceiver(tapResultReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tap_edit_companion) {
            ((HomeActivity)getActivity()).showManageTravellers(false);
        }
        if(v.getId() == R.id.nfc_button_check_settings) {
            // This opens the system NFC settings screen. If the user turns NFC on there,
            // adapterStateReceiver restores the ready state.
            Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(getActivity() != null) {
            // getView() can be null here; updateCompanionText checks for that itself.
            updateCompanionText(getView());
        }
    }

    @Override
    public void onDestroy() {
        // This releases the two receivers registered in onCreate, so the activity does not keep
        // delivering to this fragment after it is destroyed.
        getActivity().unregisterReceiver(adapterStateReceiver);
        if(getActivity() != null) {
            getActivity().unregisterReceiver(tapResultReceiver);
        }
        super.onDestroy();
    }

    public final BroadcastReceiver tapResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra key must match the sender's key. A missing extra, or one of any other
            // type, is ignored with no feedback shown.
            Parcelable parcelableExtra = intent.getParcelableExtra("NFC_TAP_RESULT_OBJECT");
            if(parcelableExtra != null) {
                if(parcelableExtra instanceof NfcTapFeedFeedBackModel) {
                    NfcTapFeedFeedBackModel feedBackModel = (NfcTapFeedFeedBackModel) parcelableExtra;
                    showFeedback(feedBackModel);
                }
            }
        }
    };

    /**
     * A null model clears the banner and makes it INVISIBLE, which keeps its layout space. A
     * non-null model shows the message in green for success or red for failure. The whole call is
     * dropped while the page has no view or activity, so taps that arrive then are not shown
     * later.
     */
    public final void showFeedback(NfcTapFeedFeedBackModel model) {
        if(this.getView() == null || getActivity() == null)
            return;

        TextView feedbackTextView = (TextView)this.getView().findViewById(R.id.nfc_feedback_text);

        if(model == null) {
            feedbackTextView.setText("");
            // Clearing puts back the neutral blue background, so the next banner never starts out
            // with the previous result's colour.
            feedbackTextView.setBackgroundColor(getResources().getColor(R.color.colorAcatoBlue));
            feedbackTextView.setVisibility(View.INVISIBLE);
        }
        else {
            if (model.isSuccess()) {
                feedbackTextView.setBackgroundColor(getResources().getColor(R.color.colorAcatoGreen));
            } else {
                feedbackTextView.setBackgroundColor(getResources().getColor(R.color.colorAcatoRed));
            }

            feedbackTextView.setText(model.feedbackMessage);
            feedbackTextView.setVisibility(View.VISIBLE);

            // Cancel any pending clearing of the feedback message
            if(feedbackHandler != null){
                feedbackHandler.removeCallbacks(clearFeedbackRunnable);
                clearFeedbackRunnable = null;
                feedbackHandler = null;
            }

            // A Handler made with no looper binds to the calling thread. Receivers registered
            // without a scheduler run on the main thread, so the clear also runs on the UI thread.
            feedbackHandler = new Handler();
            clearFeedbackRunnable = new Runnable() {
                @Override
                public void run() {
                    // The fields are reset before the recursive call so that no stale handler is
                    // left behind; the null path does not schedule anything.
                    clearFeedbackRunnable = null;
                    feedbackHandler = null;
                    showFeedback(null);
                }
            };

            feedbackHandler.postDelayed(clearFeedbackRunnable, 5000);
        }
    }

    public final BroadcastReceiver adapterStateReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
                Runnable r;
                // A missing extra counts as STATE_OFF. The transitional states STATE_TURNING_ON
                // and STATE_TURNING_OFF also count as not enabled, which shows the error view.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                boolean isEnabled = (NfcAdapter.STATE_ON == state);
                if (isEnabled) {
                    r = new Runnable() {
                        @Override
                        public void run() {
                            nfcIcon.setAlpha(1.0f);
                            feedbackText.setText("");
                            settingsButton.setVisibility(View.GONE);
                            updateCompanionText(getView());
                        }
                    };
                }
                else {
                    r = new Runnable() {
                        @Override
                        public void run() {
                            resetNfcView(NfcTapFragment.this);
                            updateCompanionText(getView());
                        }
                    };
                }
                Activity a = NfcTapFragment.this.getActivity();
                if(a != null) {
                    // Posting goes through the activity's UI thread. When the fragment is
                    // detached, the update is dropped.
                    a.runOnUiThread(r);
                }
            }
        }
    };

    /**
     * This static helper only forwards to showNfcError on the given fragment.
     */
    public static void resetNfcView(NfcTapFragment frag) {
        frag.showNfcError();
    }


    public final void showNfcError() {
        // Alpha 0 hides the icon without collapsing it, so the layout does not jump when NFC comes
        // back.
        nfcIcon.setAlpha(0.0f);
        feedbackText.setText(getString(R.string.nfc_error_not_available));
        settingsButton.setVisibility(View.VISIBLE);
    }

    public final void updateCompanionText(View rootView) {
        // A page the pager has let go has no view until it comes back.
        if(getActivity() != null && rootView != null) {
            // The label comes from the traveller-type model stored in LocalSettings, through its
            // toString(Context).
            TravellerTypeViewModel travellerTypeViewModel = LocalSettings.getInstance().getTravellerTypeViewModel(getActivity());
            final TextView companionText = (TextView) rootView.findViewById(R.id.tap_companion_text);
            companionText.setText(travellerTypeViewModel.toString(getActivity()));
        }
    }
}
