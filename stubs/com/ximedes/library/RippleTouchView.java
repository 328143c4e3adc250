// Stand-in for the ripple view library (outside code, not served by any registry): a layout that
// shows expanding rings around the last touch point while the app keeps its animation running.
package com.ximedes.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RippleTouchView extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final int RIPPLE_SIZE_PX = 120;
    private static final long DURATION_MS = 1500;

    public List<RippleView> rippleViews = new ArrayList<>();
    public AnimatorSet animatorSet = new AnimatorSet();
    public boolean animationRunning = false;
    /** How long the rings stay after release. */
    public long hideDelay = 500;
    /** Hides the rings and stops the animation. */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            for (RippleView rippleView : rippleViews) {
                rippleView.setVisibility(View.INVISIBLE);
            }
            animatorSet.end();
            animationRunning = false;
        }
    };

    public RippleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(context);
            rippleView.setVisibility(View.INVISIBLE);
            addView(rippleView, new LayoutParams(RIPPLE_SIZE_PX, RIPPLE_SIZE_PX));
            rippleViews.add(rippleView);
            long delay = i * DURATION_MS / RIPPLE_COUNT;
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1f, 4f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1f, 4f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f), delay));
        }
        animatorSet.playTogether(animators);
    }

    private static Animator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(DURATION_MS);
        animator.setStartDelay(delay);
        return animator;
    }

    /** Centres the rings on the touch point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (RippleView rippleView : rippleViews) {
                rippleView.setX(event.getX() - RIPPLE_SIZE_PX / 2f);
                rippleView.setY(event.getY() - RIPPLE_SIZE_PX / 2f);
            }
        }
        return true;
    }

    public class RippleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public RippleView(Context context) {
            super(context);
            paint.setColor(0x802196F3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }
}
