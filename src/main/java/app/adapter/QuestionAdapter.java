/*
 * Lists customer support questions by title in a RecyclerView. Each bound card gets a
 * QuestionClickListener carrying its position, which forwards taps to the shared listener field.
 * The item count comes from the size of the entry list's getEntries() collection, while binding
 * reads items by index through entries.get.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetor.sb.farego.models.viewModels.Entry;
import com.evdetor.sb.farego.models.viewModels.EntryList;
import com.sb.evdetor.R;

/**
 * Customer support question adapter
 */
public class QuestionAdapter extends RecyclerView.Adapter
{
    /**
     * May be null, in which case the list shows no rows.
     */
    public EntryList entries;
    /**
     * Set by the caller to receive taps; QuestionClickListener reads it at click time.
     */
    public ItemClickListener listener;

    /**
     * Question adapter constructor
     * @param entries entry list
     * @param itemLayout resource id for layout
     * @param context context for information
     */
    public QuestionAdapter(final EntryList entries, final int itemLayout, final Context context)
    {
        super();
        this.entries = entries;
    }

    /**
     * Q holder
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView questionText;
        public View cardView;

        public QuestionViewHolder(final View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.adapter_questions_card_view);
            questionText = itemView.findViewById(R.id.adapter_question_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        QuestionViewHolder mViewHolder = (QuestionViewHolder) viewHolder;
        Entry entry = entries.get(position);
        mViewHolder.questionText.setText(entry.getTitle());
        // A fresh listener on each bind keeps the reported position in step with the entry now
        // shown in a recycled card.
        mViewHolder.cardView.setOnClickListener(new QuestionClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_questions, viewGroup, false);
        return new QuestionViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return entries == null ? 0 : entries.getEntries().size();
    }
}
