/*
 * Shows one row per traveller type with a title and a quantity that plus and minus buttons change
 * between 0 and 99. Each view holder creates its two button listeners once. The buttons carry the
 * holder as their tag, and every bind repoints the holder's travellerType field, so a recycled row
 * edits whichever model item it currently shows. Each tap writes the new count both to the
 * quantity text and straight into the shared TravellerType object, so the view model holds the
 * chosen counts without any adapter refresh.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetor.sb.farego.models.viewModels.TravellerType;
import com.evdetor.sb.farego.models.viewModels.TravellerTypeViewModel;
import com.sb.evdetor.R;

/**
 * Adapter for the traveller recycler menu
 */
public class TravellerAdapter extends RecyclerView.Adapter
{
    /**
     * Holds the traveller types shown; button taps update their quantity fields in place.
     */
    public TravellerTypeViewModel viewModel;

    /**
     * Constructor for Adaper class
     * @param viewModel Viewmodel
     */
    public TravellerAdapter(final TravellerTypeViewModel viewModel, final int itemLayout, final Context context)
    {
        this.viewModel = viewModel;
    }

    /**
     * View holder for the adapter. Initializes on startup views.
     */
    public static class TravellerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public TravellerType travellerType;
        public TextView quantityText;
        public Button plusButton;
        public Button minusButton;

        /**
         * View holder constructor
         * @param itemView View of the item
         */
        public TravellerViewHolder(final View itemView)
        {
            super(itemView);

            titleText = itemView.findViewById(R.id.adapter_manage_travelers_text);
            ImageView image = itemView.findViewById(R.id.adapter_manage_travelers_image);
            plusButton = itemView.findViewById(R.id.adapter_manage_plus_button);
            minusButton = itemView.findViewById(R.id.adapter_manage_minus_button);
            quantityText = itemView.findViewById(R.id.adapter_manage_qty_edit);

            // Tagging the buttons with the holder lets each listener find its holder, and through
            // it the current text view and model item, from the clicked view alone.
            plusButton.setTag(this);
            minusButton.setTag(this);

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TravellerViewHolder holder = (TravellerViewHolder) v.getTag();
                    TextView textView = holder.quantityText;

                    // The count is parsed from the displayed text, and empty text counts as 0; any
                    // other text must be a decimal integer or parseInt throws.
                    int traveller_qty = (textView.getText().toString().length() == 0) ? 0 : Integer.parseInt(textView.getText().toString());

                    // Capped at 99: a tap at 98 gives 99, and a tap at 99 leaves it at 99 but
                    // still rewrites the text and the model.
                    if (traveller_qty < 99)
                    {
                        traveller_qty++;
                    }

                    textView.setText(String.valueOf(traveller_qty));
                    holder.travellerType.quantity = traveller_qty;
                }
            });

            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TravellerViewHolder holder = (TravellerViewHolder) v.getTag();
                    TextView textView = holder.quantityText;

                    int traveller_qty = (textView.getText().toString().length() == 0) ? 0 : Integer.parseInt(textView.getText().toString());

                    // Floored at 0: a tap at 1 gives 0, and at 0 the count stays 0.
                    if (traveller_qty > 0)
                    {
                        traveller_qty--;
                    }

                    textView.setText(String.valueOf(traveller_qty));
                    holder.travellerType.quantity = traveller_qty;
                }
            });
        }
    }

    /**
     * Bind view holder to the each list item
     * @param viewHolder Recycler view holder
     * @param position Position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        TravellerViewHolder mViewHolder = (TravellerViewHolder) viewHolder;
        TravellerType travellerType = viewModel.travellerTypes.get(position);
        mViewHolder.titleText.setText(travellerType.title);
        // Repointing the holder at this item is what makes button taps on a recycled row change
        // the right traveller type.
        mViewHolder.travellerType = travellerType;
        mViewHolder.quantityText.setText(String.valueOf(travellerType.quantity));
    }

    /**
     * Adapter onCreateViewHolder
     * @param viewGroup ViewGroup
     * @param viewType Integer
     * @return View holder object
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_manage_travelers, viewGroup, false);
        return new TravellerViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        //no view model ? 0 : number of traveller types
        return viewModel == null ? 0 : viewModel.travellerTypes.size();
    }
}
