/*
 * A RelativeLayout that feeds its own touch events to a ZoomTouchListener, so pinches and drags
 * scale and move the whole layout with its children.
 */
package com.garvivo.echomirrormagic.Activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Holds the echo frames: pinch zooms them and a drag moves them.
 */
public class ZoomView extends RelativeLayout {

    private final ZoomTouchListener zoomTouchListener = new ZoomTouchListener();

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For building the view in code at a fixed width and height.
     */
    public ZoomView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomTouchListener.onTouch(this, event);
    }
}
