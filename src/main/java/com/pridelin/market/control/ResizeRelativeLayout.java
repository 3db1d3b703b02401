package com.pridelin.market.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that tells its listener when its size changes, e.g. when the keyboard opens. */
public class ResizeRelativeLayout extends RelativeLayout {
    private OnPositionChangeListener listener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onPositionChanged(w, h, oldw, oldh);
        }
    }
}
