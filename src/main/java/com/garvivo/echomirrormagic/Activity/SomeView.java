package com.garvivo.echomirrormagic.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo and records the user's finger trace over it in points; CropView cuts along it.
 */
public class SomeView extends View {

    // a trace whose last point is this close (px) to its first one counts as closed
    static final float CLOSE_DISTANCE = 50;

    /**
     * Static, so the trace is read without holding the view. Each constructor replaces it.
     */
    static List<Points> points = new ArrayList<>();

    Bitmap bitmap;
    Paint paint = new Paint();

    public SomeView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        // every new view starts an empty trace
        points = new ArrayList<>();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Points are joined in order by straight lines. The path is never closed, even for a
        // closed trace.
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up each add a point. Nothing separates strokes, so a second stroke joins
        // onto the end of the first.
        Points point = new Points();
        point.x = event.getX();
        point.y = event.getY();
        points.add(point);
        invalidate();
        return true;
    }

    // true when the trace ends back near its first point, so the inside of the loop is kept
    static boolean isCropInside() {
        // With fewer than two points, first and last are the same point, so there is no loop.
        if (points.size() < 2) {
            return false;
        }
        Points first = points.get(0);
        Points last = points.get(points.size() - 1);
        // Example: starting at (60,60) and ending at (60,90) is 30 px apart, so the trace counts
        // as closed.
        return Math.hypot(last.x - first.x, last.y - first.y) < CLOSE_DISTANCE;
    }
}
