/*
 * Adds and replaces fragments in the FragmentManager of the activity field, tagging each with its
 * class string; activity must be set before any call.
 */
package app.travel.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import app.ui.base.BaseFragment;

public class FragmentNavigator {

    public Activity activity;

    public void popBackStack()
    {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so replaceFragment starts
        // from an empty stack. The pop is asynchronous and is queued before the add.
        activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void replaceFragment(int frameId, BaseFragment fragment) {
        popBackStack();
        addFragment(frameId, fragment, true);
    }

    public void addFragment(int frameId, BaseFragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment, fragment.getClass().toString());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().toString());
        }
        transaction.commit();
    }

    public String getCurrentBackStackName() {
        String ret = "";
        int bsc = activity.getFragmentManager().getBackStackEntryCount();
        // Returns "" unless there are at least two entries; otherwise returns the name of the top
        // one.
        if (bsc > 1) {
            ret = activity.getFragmentManager().getBackStackEntryAt(bsc - 1).getName();
        }
        return ret;
    }
}
