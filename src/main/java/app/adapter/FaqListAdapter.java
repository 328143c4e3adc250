/*
 * RecyclerView adapter that lists FAQ titles and filters them by title prefix. Each bound row gets
 * a click listener that reports its position to itemClickListener. Filtering reads from allFaqs
 * and writes its matches into faqs.FAQITEMS, then refreshes the list.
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

import com.evdetor.sb.farego.models.viewModels.FaqListViewModel;
import com.evdetor.sb.farego.models.viewModels.FaqViewModel;
import com.sb.evdetor.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows faqs.FAQITEMS, which filtering replaces. allFaqs keeps a full copy of the items to
 * filter from.
 */
public class FaqListAdapter extends RecyclerView.Adapter implements Filterable {

    public FaqListViewModel faqs;
    public FaqListViewModel allFaqs;

    public ItemClickListener itemClickListener;

    /**
     * faqs and its FAQITEMS array must not be null, because the copy below reads them right away.
     */
    public FaqListAdapter(FaqListViewModel faqs, int itemLayout, Context context) {
        this.faqs = faqs;
        // Keep an own copy of all items to filter from
        this.allFaqs = new FaqListViewModel();
        // A new array over the same item objects, so later filtering can always start from every
        // FAQ.
        this.allFaqs.FAQITEMS = Arrays.copyOf(faqs.FAQITEMS, faqs.FAQITEMS.length);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_faq, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderview, int position) {
        FaqViewHolder holder = ((FaqViewHolder) holderview);

        holder.titleText.setText(faqs.FAQITEMS[position].FAQ_TITLE);
        // A new listener per bind captures the position in the currently filtered array.
        holder.frame.setOnClickListener(new FaqItemClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // With a null list model the adapter reports 0 rows.
        return faqs == null ? 0 : faqs.FAQITEMS.length;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<FaqViewModel> tempList = new ArrayList<>();


                //constraint is the result from text you want to filter against.
                //objects is your data set you will filter from
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null constraint restores every item from allFaqs.
                    filterResults.count = allFaqs.FAQITEMS.length;
                    filterResults.values = new ArrayList<>(Arrays.asList(allFaqs.FAQITEMS));
                    return filterResults;
                }
                String filterPattern = constraint.toString().toLowerCase();

                for (int i = 0; i < allFaqs.FAQITEMS.length; i++) {
                    FaqViewModel item = allFaqs.FAQITEMS[i];
                    // check if item has the constraint as starting string
                    if (item.FAQ_TITLE.toLowerCase().startsWith(filterPattern)) {
                        tempList.add(item);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing the array changes which item each position refers to, so the adapter
                // is notified to rebind every row.
                ArrayList<FaqViewModel> list = (ArrayList<FaqViewModel>) results.values;
                faqs.FAQITEMS = list.toArray(new FaqViewModel[list.size()]);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the clickable frame and the title text view of one FAQ row.
     */
    public static class FaqViewHolder extends RecyclerView.ViewHolder {

        public View frame;
        public TextView titleText;

        public FaqViewHolder(View view) {
            super(view);

            this.frame = view.findViewById(R.id.adapter_faq_frame_layout);
            this.titleText = (TextView) view.findViewById(R.id.adapter_faq_text);
        }
    }
}
