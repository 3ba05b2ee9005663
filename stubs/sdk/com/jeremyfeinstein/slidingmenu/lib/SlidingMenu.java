// Stand-in for the SlidingMenu widget library (not served by any registry): a small working side
// menu with only the members the app calls. Attached to an activity it holds the activity's content;
// the menu view lies over the content's left part while the menu shows.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private View mMenu;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * Moves the activity's content views into this layout, which takes their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this);
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        menu.setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        mMenu.setVisibility(VISIBLE);
    }

    public void showContent() {
        mMenu.setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
