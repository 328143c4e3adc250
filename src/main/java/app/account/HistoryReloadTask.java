package app.account;

// reloads travel history on the UI thread
public class HistoryReloadTask implements Runnable {
	
	public final HistoryFragment fragment;
	
	public HistoryReloadTask(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// reload only while the fragment is attached to an activity
		if (this.fragment.getActivity() != null) {
			// requestHistory shows a progress dialog, so it is posted to the UI thread. Attachment
			// is checked only once, before posting.
			this.fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HistoryFragment.requestHistory(fragment);
				}				
			});
		}
	}
}
