package app.account;

import android.support.v7.widget.RecyclerView;

// watches scrolling near the end of the history list
public class HistoryScrollListener extends RecyclerView.OnScrollListener {
	
	public final HistoryFragment historyFragment;

	public HistoryScrollListener(HistoryFragment scrollHistoryFragment) {
		super();
        historyFragment = scrollHistoryFragment;
	}
	
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        
    	super.onScrolled(recyclerView, dx, dy);
    	
        // The last fully visible position. It is -1 when no item is fully visible, and it counts
        // section rows.
        int lastVisibleItem = historyFragment.layoutManager.findLastCompletelyVisibleItemPosition();

        // last entries reached while not loading; no further page is requested
        if (lastVisibleItem >= this.historyFragment.historyResponse.history.length - 1 - 2) {
        	if (!this.historyFragment.loading) {
        	}
        }
    }
}
