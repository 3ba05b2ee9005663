/*
 * Keeps a fixed aspect ratio in onMeasure: when a positive ratio is set, the width from the
 * parent's spec is kept and the height derived from it, e.g. width 300 and ratio 1.5 give height
 * 200.
 */
package com.dralerex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width / ratio.
 */
public class SmartImageView extends ImageView {
    private float mRatio;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
        // requestLayout makes the new ratio apply at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0, the initial value, or below leaves measuring to ImageView.
        if (mRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (width / mRatio));
    }
}
