/*
 * Forwards a tap on one lookup card to the adapter's ItemClickListener, passing the bound position
 * and an extra value of 0.
 */
package app.adapter;

import android.view.View;

/**
 * Lookup click listener implementation for Lookup adapter
 */

public class LookupClickListener implements View.OnClickListener
{
    public final LookupAdapter adapter;
    public final int position;

    /**
     * Constructor
     * @param adapter Adapter
     */

    public LookupClickListener(final LookupAdapter adapter, final int position)
    {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View view)
    {
        // The listener is read at click time, so one set after binding still receives taps; null
        // drops the tap.
        ItemClickListener listener = adapter.listener;
        if (listener != null){
            listener.onItemClick(view, position, 0);
        }
    }

}
