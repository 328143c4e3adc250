/*
 * RecyclerView adapter that lists country names on lookup cards and filters them by name prefix
 * through CountryFilter. Each bound card gets a click listener that reports its position to the
 * adapter's itemClickListener.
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

import com.evdetor.sb.farego.models.viewModels.CountryListViewModel;
import com.evdetor.sb.farego.models.viewModels.CountryViewModel;
import com.sb.evdetor.R;

import java.util.Arrays;

/**
 * Shows countries.COUNTRIES, which filtering replaces. allCountries keeps the full list as
 * the filter source.
 */
public class CountryListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Holds the card that receives clicks and the text view that shows the country name.
     */
    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        public View cardView;
        public TextView nameText;

        public CountryViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.adapter_lookup_card_view);
            nameText = (TextView) view.findViewById(R.id.adapter_lookup_text);
        }
    }

    public CountryListViewModel countries;
    public CountryListViewModel allCountries;
    public ItemClickListener itemClickListener;

    /**
     * The list and its COUNTRIES array must not be null, because both are read right away for the
     * copy.
     */
    public CountryListAdapter(CountryListViewModel list, int itemLayout, Context context) {
        countries = list;
        // Keep an own copy of all countries to filter from
        allCountries = new CountryListViewModel();
        // The copy is a new array over the same CountryViewModel objects, so replacing
        // countries.COUNTRIES while filtering does not lose the full set.
        allCountries.COUNTRIES = Arrays.copyOf(countries.COUNTRIES, countries.COUNTRIES.length);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lookup, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderview, int position) {
        CountryViewHolder holder = ((CountryViewHolder) holderview);
        CountryViewModel country = countries.COUNTRIES[position];

        holder.nameText.setText(country.COUNTRYNAME);
        // A new listener is made on every bind so it captures the current position in the filtered
        // array.
        holder.cardView.setOnClickListener(new CountryItemClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // With a null list model the adapter reports 0 rows.
        return countries == null ? 0 : countries.COUNTRIES.length;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter; all of its state lives in this adapter's fields.
        return new CountryFilter(this);
    }
}
