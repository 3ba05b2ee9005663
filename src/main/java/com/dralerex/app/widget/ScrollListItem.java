/*
 * A list row view that inflates scroll_item_layout into itself. It shows a title in the left
 * TextView and a value in the right one, and carries a caller-set string key that identifies the
 * row.
 */
package com.dralerex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralerex.app.R;

public class ScrollListItem extends RelativeLayout {
    TextView mLeftText;
    TextView mRightText;

    /**
     * Set only through setKey, and null until the caller sets it.
     */
    String mKey;
    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Returns whatever text the left view currently shows.
     */
    public String getTitle() {
        return mLeftText.getText().toString();
    }
    public String getValue() {
        return mRightText.getText().toString();
    }

    public ScrollListItem(Context context) {
        this(context, null);
    }

    public ScrollListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attachToRoot true adds the layout's children to this
        // RelativeLayout. The returned view is therefore this, and the lookups below search its
        // new children.
        View view = inflater.inflate(R.layout.scroll_item_layout, this, true);

        mLeftText = (TextView) view.findViewById(R.id.left);
        mRightText = (TextView) view.findViewById(R.id.right);
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }
}
