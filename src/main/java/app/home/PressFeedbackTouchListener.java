package app.home;

import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows press feedback on the icon and opens the account on release
 */
public class PressFeedbackTouchListener implements View.OnTouchListener {

    public PressFeedbackTouchListener(HomeFragment parent, AppCompatImageView v) {
        fragment = parent;
        icon = v;
    }

    public final HomeFragment fragment;
    public final AppCompatImageView icon;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            icon.setSelected(true);
            v.setPressed(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            icon.setSelected(false);
            v.setPressed(false);
            // Opens on release even when the finger has left the view.
            fragment.getHomeActivity().openMyAccount();
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A parent took the gesture: the press ends without opening the account.
            icon.setSelected(false);
            v.setPressed(false);
        }
        // Consumes every event; moves other than down, up and cancel change nothing.
        return true;
    }
}
