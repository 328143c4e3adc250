/*
 * Shows a list of states in a RecyclerView and narrows it by a typed prefix. The constructor keeps
 * the caller's view model as the visible list and a separate copy of its state array as the full
 * list. The filter always searches the full copy and then replaces the visible array, after which
 * binding and counting read the narrowed array. Each bound card gets a LookupClickListener that
 * forwards taps, with the position in the currently visible array, to the shared listener field.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evdetor.sb.farego.models.viewModels.StateListViewModel;
import com.evdetor.sb.farego.models.viewModels.StateViewModel;
import com.sb.evdetor.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filterable adapter for the state lookup list
 */
public class LookupAdapter extends RecyclerView.Adapter implements Filterable
{
    public ItemClickListener listener;
    /**
     * Visible list; each filter pass replaces its STATES array in place, so the caller's view
     * model object sees the narrowed array too.
     */
    public StateListViewModel stateList;
    public StateListViewModel allStates;

    /**
     * Lookup Adapter constructor
     * @param stateList state list viewModel
     * @param itemLayout resource id for layout
     * @param context context for information
     */

    public LookupAdapter(final StateListViewModel stateList, final int itemLayout, final Context context)
    {
        super();

        this.stateList = stateList;
        this.allStates = new StateListViewModel();
        // The array is copied so that later filter passes, which overwrite stateList.STATES, never
        // shrink the source that filtering searches; the StateViewModel elements themselves are
        // shared.
        this.allStates.STATES = Arrays.copyOf(stateList.STATES, stateList.STATES.length);
    }

    /**
     * Lookup holder
     */
    public static class LookupViewHolder extends RecyclerView.ViewHolder
    {
        public TextView stateText;
        public View cardView;

        /**
         * Lookup ViewHolder constructor
         * @param itemView item view
         */
        public LookupViewHolder(final View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.adapter_lookup_card_view);
            stateText = itemView.findViewById(R.id.adapter_lookup_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        LookupViewHolder mViewHolder = (LookupViewHolder) viewHolder;
        StateViewModel stateItem = stateList.STATES[position];
        mViewHolder.stateText.setText(stateItem.STATENAME);
        // The position captured here indexes the filtered array, so after typing "ne" position 0
        // is the first matching state, not the first of all states.
        mViewHolder.cardView.setOnClickListener(new LookupClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_lookup, viewGroup, false);
        return new LookupViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return stateList == null ? 0 : stateList.STATES.length;
    }

    @Override
    public Filter getFilter() {
        return new LookupFilter(this);
    }

    public class LookupFilter extends Filter {

        public final LookupAdapter adapter;

        public LookupFilter(LookupAdapter adapter) {
            super();
            this.adapter = adapter;
        }
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<StateViewModel> filteredStates = new ArrayList<StateViewModel>();

            // A null or empty constraint restores every state, placed in a new list so the
            // published array is independent of allStates.
            if (constraint == null || constraint.length() == 0)
            {
                results.count = allStates.STATES.length;
                results.values = new ArrayList<StateViewModel>(Arrays.asList(allStates.STATES));
            }
            else
            {
                for (int i = 0; i < allStates.STATES.length; i++)
                {
                    StateViewModel state = allStates.STATES[i];
                    // Case-insensitive prefix match: "ne" keeps "New York" and "Nevada" but not
                    // "Maine".
                    if (state.STATENAME.toLowerCase().startsWith(constraint.toString().toLowerCase()))
                    {
                        filteredStates.add(state);
                    }
                }
                results.count = filteredStates.size();
                results.values = filteredStates;
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering finishes in the background; the list
            // becomes a new array sized to the match count and is swapped into the visible view
            // model before a full refresh.
            ArrayList<StateViewModel> states = ((ArrayList<StateViewModel>)results.values);
            StateViewModel[] stateArray = new StateViewModel[states.size()];
            adapter.stateList.STATES = states.toArray(stateArray);
            adapter.notifyDataSetChanged();
        }
    }
}
