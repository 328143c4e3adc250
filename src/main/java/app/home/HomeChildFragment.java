/*
 * Gives home child fragments their host activity even when getActivity() returns null, by falling
 * back to the activity recorded in onAttach.
 */
package app.home;

import android.app.Activity;
import android.content.Context;

import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.HomeActivity;

public class HomeChildFragment extends BaseFragment
{
	// set in onAttach when the context is an Activity; fallback while detached
	public Activity attachedActivity;

	public Activity getHostActivity()
	{
		Activity activity= null;

		if ((activity= getActivity()) == null)
		{
			activity= this.attachedActivity;
		}

		return activity;
	}

	public HomeActivity getHomeActivity()
	{
		// Returns null if never attached, and throws ClassCastException if the host is not a
		// HomeActivity.
		return (HomeActivity) getHostActivity();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof  Activity)
		{
			this.attachedActivity= (Activity) context;
		}
	}
}
