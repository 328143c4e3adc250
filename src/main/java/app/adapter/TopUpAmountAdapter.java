/*
 * Shows selectable top-up amounts in a RecyclerView, each row pairing the amount's text with the
 * app-wide currency symbol. Each bound row's frame gets a TopUpClickListener holding the row
 * position, which reports taps through the shared listener field.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.travel.util.AppConfig;

import com.evdetor.sb.farego.models.response.TopUpAmount;
import com.sb.evdetor.R;

import java.util.List;

public class TopUpAmountAdapter extends RecyclerView.Adapter
{
    /**
     * Backing list used as given; null gives zero rows.
     */
    public List<TopUpAmount> amounts;
    public ItemClickListener listener;

    /**
     * Constructor for adapter class
     * @param amounts List of top up amounts
     */
    public TopUpAmountAdapter(final List<TopUpAmount> amounts, final int itemLayout, final Context context)
    {
        super();
        this.amounts = amounts;
    }

    public static class TopUpAmountViewHolder extends RecyclerView.ViewHolder
    {
        public TextView amountText;
        public TextView currencySymbolText;
        public FrameLayout frameLayout;

        public TopUpAmountViewHolder(final View itemView)
        {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.adapter_top_amount_frame_layout);
            amountText = itemView.findViewById(R.id.adapter_top_up_amount);
            currencySymbolText = itemView.findViewById(R.id.adapter_top_up_currency_symbol);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        TopUpAmountViewHolder mViewHolder = (TopUpAmountViewHolder) viewHolder;

        TopUpAmount item = amounts.get(position);
        // The amount text is whatever TopUpAmount.toString returns; the currency symbol goes in
        // its own TextView.
        mViewHolder.amountText.setText(item.toString());
        // Read from AppConfig.instance on each bind, so rows bound after the symbol changes show
        // the new value, while rows already bound keep the old one until they are rebound.
        mViewHolder.currencySymbolText.setText(AppConfig.instance.currencySymbol);
        // Creating the listener at bind time ties the tap to this row's current position.
        mViewHolder.frameLayout.setOnClickListener(new TopUpClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_top_up_amount, viewGroup, false);
        return new TopUpAmountViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return amounts == null ? 0 : amounts.size();
    }
}
