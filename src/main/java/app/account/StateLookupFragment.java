/*
 * Shows a searchable list of states in a RecyclerView. The list is fetched through
 * NetworkUtils.getStateList, sorted by name and wrapped in a LookupAdapter. Each text change in
 * the search box is passed to the adapter's filter. Tapping an item stores it in selectedState,
 * pops this fragment off the back stack and forwards the tap to listener when one is set.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import app.adapter.ItemClickListener;
import app.adapter.LookupAdapter;
import app.adapter.LookupAdapter.LookupFilter;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.models.viewModels.StateListViewModel;
import com.evdetor.sb.farego.models.viewModels.StateViewModel;
import com.sb.evdetor.R;

import java.util.Arrays;

import app.network.NetworkUtils;

public class StateLookupFragment extends BaseFragment implements OnClickListener, TextWatcher,
		ItemClickListener
{
	public StateListViewModel	states;
	public LookupAdapter	adapter;
	public EditText	searchEdit;
	public StateViewModel	selectedState;
	public ItemClickListener	listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_state_lookup, container, false);
		
		RecyclerView recyclerView = (RecyclerView) rootView
				.findViewById(R.id.lookup_recycle_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		states = NetworkUtils.getStateList(getActivity());
		// Sorts the array in place before the adapter receives it, so the list appears in name
		// order.
		Arrays.sort(states.STATES, new StateComparator(this));
		
		adapter = new LookupAdapter(states, R.layout.adapter_lookup,
				getActivity());
		// The adapter reports taps to this fragment's onItemClick.
		adapter.listener = this;
		
		recyclerView.setAdapter(adapter);
		
		searchEdit = (EditText) rootView.findViewById(R.id.lookup_edit_search);
		searchEdit.addTextChangedListener(this);
		
		rootView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismissDialogs();
				getFragmentManager().popBackStack();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onClick(View view)
	{
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs the adapter's filter on every keystroke. An Android Filter does its work
		// asynchronously and publishes results later.
		adapter.getFilter().filter(s.toString());
		
	}
	
	@Override
	public void onItemClick(View view, int position, int itemType)
	{
		dismissDialogs();
		
		// selectedState is set before the listener runs, so a listener that holds this fragment
		// can read the chosen state.
		selectedState = states.STATES[position];
		
		getFragmentManager().popBackStack();
		
		if (listener != null)
		{
			// Forwards the view and position, always with itemType 0.
			listener.onItemClick(view, position, 0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
}
