package app.adapter;

import android.view.View;

/**
 * Top up amount click listener to enable click for top up amounts
 */
public class TopUpClickListener implements View.OnClickListener
{
    public final TopUpAmountAdapter adapter;
    public final int position;

    /**
     * Constructor
     * @param adapter Adapter
     * @param position Integer
     */
    public TopUpClickListener(final TopUpAmountAdapter adapter, final int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * The adapter's listener is read at click time, so a listener set after binding still receives
     * clicks.
     */
    @Override
    public void onClick(final View view)
    {
        ItemClickListener listener = adapter.listener;
        if (listener != null){
            // The position is the one captured when the row was bound; extra is always 0.
            listener.onItemClick(view, position, 0);
        }
    }
}
