/*
 * Forwards a click on an FAQ row to the adapter's item listener, if one is set. It passes the
 * position fixed at bind time and 0 as the third argument.
 */
package app.adapter;

import android.view.View;

public class FaqItemClickListener implements View.OnClickListener {
  public final FaqListAdapter adapter;
  public final int position;

  public FaqItemClickListener(FaqListAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override public void onClick(View v) {
    ItemClickListener listener = adapter.itemClickListener;
    if (listener != null) {
      listener.onItemClick(v, position, 0);
    }
  }
}
