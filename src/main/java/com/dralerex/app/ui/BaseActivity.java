/*
 * Base for the app's screens, inheriting from SwipeBackActivity. It adds a back handler usable as
 * a click callback, empty hooks for subclasses, and helpers that set the title text and choose
 * what the right side of the action bar shows. The helpers look up fixed view ids, so they work
 * only after a layout holding those views has been set.
 */
package com.dralerex.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velberix.swipebacklayout.lib.app.SwipeBackActivity;
import com.dralerex.app.R;

/**
 * Base Class for Activity
 */
public class BaseActivity extends SwipeBackActivity {

    /**
     * Values for the type argument of setActionBarType; any other value changes only the search
     * button.
     */
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_IMG = 3;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes a View so it can serve as a click handler, and delegates to the normal back handling.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Does nothing here; only an override gives it behavior.
     */
    public void onTopRightClick(View v) {
    }

    /**
     * Called by MenuClickListener with the id of the clicked menu view.
     */
    public void onMenuItemClick(int id) {
    }

    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * A layout without an R.id.title view makes this fail on a null reference.
     */
    protected void setTitle(String title) {
        TextView titleTextView = (TextView) this.findViewById(R.id.title);
        titleTextView.setText(title);
    }

    /**
     * actionBar 右侧的文本类型和图片类型
     *
     * @param type
     * @param searchShow
     * @param text
     */
    public void setActionBarType(int type, boolean searchShow, String text) {
        //搜索按钮控制显示
        if(!searchShow) {
            findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
        }
        switch (type){
            case TYPE_TEXT:
                // With TYPE_TEXT the text is shown only when search is shown too; a null text
                // keeps the current label.
                if (searchShow) {
                    TextView tv = (TextView) findViewById(R.id.actionBarText);
                    tv.setVisibility(View.VISIBLE);
                    if (text != null) {
                        tv.setText(text);
                    }
                }
                break;
            case TYPE_IMG:
                // TYPE_IMG shows the search view even when searchShow is false and btnSearch is
                // hidden.
                findViewById(R.id.search).setVisibility(View.VISIBLE);
                break;
        }
    }

}
