/*
 * Claims touch only for gestures that start within EDGE_SIZE_DP of the left edge.
 * onInterceptTouchEvent records the down point and takes the stream once the finger has moved
 * right by more than the touch slop; onTouchEvent then scrolls the content with the finger.
 * attachToActivity must run before any gesture, since finishing uses the stored activity.
 */
package com.velberix.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's whole window content. A drag that starts at the left edge moves the content
 * right; let go past a third of the width, it finishes the activity, else the content moves back.
 */
public class SwipeBackLayout extends FrameLayout {
    private static final int EDGE_SIZE_DP = 20;

    private Activity mActivity;
    private boolean mEnable = true;
    private boolean mFromEdge;
    private float mDownX;
    private final int mEdgeSize;
    private final int mTouchSlop;

    public SwipeBackLayout(Context context) {
        super(context);
        // 20 dp in pixels, e.g. 40 px at density 2.
        mEdgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density);
        // The distance a finger may move before the system treats it as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * Moves the decor view's content into this layout, which takes its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the window content; moving it into this layout lets one
        // scroll of this layout move all of it.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        // A negative x scroll shifts the content right; a full width moves it off screen, and the
        // zero transition stops a second animation after finish.
        scrollTo(-getWidth(), 0);
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            // Only the down event decides mFromEdge; the rest of the gesture reuses it.
            mFromEdge = mDownX < mEdgeSize;
        }
        // A down is never intercepted, so children still get taps; interception begins at the
        // first move more than the slop to the right of the down point.
        return mFromEdge && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures that did not start at the edge get FrameLayout's own handling.
        if (!mEnable || !mFromEdge) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A drag left of the start point is clamped to 0 so the content never moves left,
                // e.g. down at 10 and move to 310 scrolls to -300.
                scrollTo(-(int) Math.max(0, ev.getX() - mDownX), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting lets the next down decide again.
                mFromEdge = false;
                // -getScrollX() is how far the content has moved right; at width 1080 the
                // threshold is 360 px, by integer division.
                if (-getScrollX() > getWidth() / 3) {
                    scrollToFinishActivity();
                } else {
                    scrollTo(0, 0);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
