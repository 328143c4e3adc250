package app.adapter;

import android.view.View;

/**
 * Item click listener for adapters
 */
public interface ItemClickListener
{
    /**
     * pos is the adapter position captured at bind time. extra is 0 from every listener in this
     * package.
     */
    void onItemClick(final View view, final int pos, final int extra);
}
