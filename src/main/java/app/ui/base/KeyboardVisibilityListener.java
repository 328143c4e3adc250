package app.ui.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Fires on every global layout, so the fragment may get repeated onKeyboardShown or
 * onKeyboardHidden calls for an unchanged state.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BaseFragment fragment;
    public final View view;

    public KeyboardVisibilityListener(BaseFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int screenHeight = view.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // With a 2000 px root view, more than 300 px below the visible frame counts as the
        // keyboard being shown.
        if (keypadHeight > screenHeight * 0.15) {
            // 0.15 ratio is perhaps enough to determine keypad height.
            // keyboard is opened
            fragment.onKeyboardShown();
        }
        else {
            // keyboard is closed
            fragment.onKeyboardHidden();
        }
    }
}
