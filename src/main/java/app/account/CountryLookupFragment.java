/*
 * Shows a country list sorted by name, lets the user search it, and reports the tapped country
 * back. onCreateView loads and sorts the list, hands it to CountryListAdapter and sends each edit
 * of the search field to the adapter's filter. A tap in the adapter calls onItemClick, which
 * records selectedCountry, pops this fragment and passes the tap on to the listener set by the
 * caller.
 */
package app.account;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdetor.sb.farego.models.viewModels.CountryListViewModel;
import com.evdetor.sb.farego.models.viewModels.CountryViewModel;
import com.sb.evdetor.R;
import app.ui.base.BaseFragment;
import app.adapter.CountryListAdapter;
import app.adapter.ItemClickListener;
import app.network.NetworkUtils;

import java.util.Arrays;

public class CountryLookupFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ItemClickListener {

    public CountryListViewModel countryList;
    public EditText searchEdit;
    public CountryListAdapter adapter;
    /**
     * Set by the caller before this fragment is shown. It receives the tapped position with listId
     * 0.
     */
    public ItemClickListener listener;

    public CountryViewModel selectedCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lookup,
                container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.lookup_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        countryList = NetworkUtils.getCountryList(getActivity());

        // Sorted in place before the adapter is built, so adapter positions start out in the same
        // order as the COUNTRIES indexes.
        Arrays.sort(countryList.COUNTRIES, new CountryComparator(this));

        adapter = new CountryListAdapter(countryList, R.layout.adapter_lookup, getActivity());
        adapter.itemClickListener = this;
        recyclerView.setAdapter(adapter);

        searchEdit = (EditText)rootView.findViewById(R.id.lookup_edit_search);
        searchEdit.addTextChangedListener(this);

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole current text goes to the adapter's filter on every change, deletions included.
        adapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(View view, int item, int listId) {

        // item is used directly as an index into the full sorted COUNTRIES array.
        dismissDialogs();

        // save the chosen country
        selectedCountry = countryList.COUNTRIES[item];
        getFragmentManager().popBackStack();

        // The listener gets the same position with listId 0, after this fragment has been popped.
        if (listener != null) {
            listener.onItemClick(view, item, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
