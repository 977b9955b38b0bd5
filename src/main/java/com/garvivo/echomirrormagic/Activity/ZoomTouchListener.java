/*
 * Turns touches into view transforms. A one-finger drag adds the finger's screen movement to the
 * view's translation. A second finger starts a pinch that scales the view in proportion to the
 * fingers' spacing. State set at DOWN and POINTER_DOWN is read by the later MOVEs of the same
 * gesture.
 */
package com.garvivo.echomirrormagic.Activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch scales the touched view, a one-finger drag moves it.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startSpacing, startScale;
    private boolean pinching;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, and its
                // own coordinates would shift with it.
                lastX = event.getRawX();
                lastY = event.getRawY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // spacing on screen: the view's own coordinates shrink as it grows
                startSpacing = spacing(event) * v.getScaleX();
                startScale = v.getScaleX();
                // A zero spacing would divide by zero below, so such a pinch is ignored.
                pinching = startSpacing > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    // At scale 1 with fingers 40 px apart, spreading them to 120 px gives 1 * 120
                    // / 40 = 3.
                    float scale = startScale * spacing(event) * v.getScaleX() / startSpacing;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                } else if (!pinching) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        return true;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
