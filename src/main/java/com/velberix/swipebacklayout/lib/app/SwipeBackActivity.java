/*
 * Wraps a FragmentActivity's content in a SwipeBackLayout so a swipe can finish it. The layout is
 * built in onCreate and attached in onPostCreate, after subclasses have set their content. The
 * other methods forward to it, so they need onCreate to have run first.
 */
package com.velberix.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velberix.swipebacklayout.lib.SwipeBackLayout;

/**
 * A FragmentActivity whose content can be swiped away from the left edge to finish it.
 */
public class SwipeBackActivity extends FragmentActivity implements SwipeBackActivityBase {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaching here rather than in onCreate lets the layout take in the content view that the
        // subclass set during its own onCreate.
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
