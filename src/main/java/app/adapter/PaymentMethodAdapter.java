/*
 * Lists saved payment methods in a RecyclerView, one row per list entry, each showing the method
 * type and masked card number. Rows are inflated from a fixed layout. Each bound row's frame gets
 * a PaymentMethodClickListener that reports the tapped position to the shared listener field.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.sb.evdetor.R;

import java.util.List;

/**
 * Class that represents the adapter
 */
public class PaymentMethodAdapter extends RecyclerView.Adapter
{
    /**
     * Backing list used as given; getItemCount treats null as empty.
     */
    public List<PaymentMethodDetail> paymentMethods;
    public ItemClickListener listener;

    /**
     * Constructor for adapter class
     * @param paymentMethods list of Payment Methods
     */
    public PaymentMethodAdapter(final List<PaymentMethodDetail> paymentMethods, final int itemLayout, final Context context)
    {
        super();
        this.paymentMethods = paymentMethods;
    }

    public static class PaymentMethodViewHolder extends RecyclerView.ViewHolder
    {
        public TextView detailText;
        public ImageView indicatorImage;
        public FrameLayout frameLayout;

        public PaymentMethodViewHolder(final View itemView)
        {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.payment_method_frame_layout);
            detailText = itemView.findViewById(R.id.adapter_payment_method_text);
            indicatorImage = itemView.findViewById(R.id.adapter_payment_image_indicator);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        PaymentMethodViewHolder mViewHolder = (PaymentMethodViewHolder) viewHolder;
        PaymentMethodDetail item = paymentMethods.get(position);
        // For example, type "CARD" and number "xx12" show as "CARD xx12".
        mViewHolder.detailText.setText(item.paymentMethodType + " " + item.maskedCardNumber);
        // The indicator is hidden on every bind, which also clears whatever visibility a recycled
        // row had.
        mViewHolder.indicatorImage.setVisibility(View.GONE);
        // A new listener per bind captures this row's position, which is the index reported on
        // tap.
        mViewHolder.frameLayout.setOnClickListener(new PaymentMethodClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_payment_methods, viewGroup, false);
        return new PaymentMethodViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return paymentMethods == null ? 0 : paymentMethods.size();
    }
}
