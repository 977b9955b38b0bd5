/*
 * Holds an editable copy of a picture and changes it by touch: strokes clear pixels or paint the
 * original back, and a tap in auto mode clears a whole connected colour area. Each touch point is
 * shifted up by offset, so edits and the red cursor circle land above the finger. Each touch-down
 * puts a snapshot on the undo list before anything changes. Undo and redo swap whole bitmaps
 * between the two lists through setBitmap, which rebinds the drawing canvas. setImageBitmap must
 * come first, since measuring, drawing and every edit read the working bitmap.
 */
package com.garvivo.echomirrormagic.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The eraser's editing view. Modes: 0 idle (zoom), 1 manual erase, 2 auto erase, 4 restore,
 * 5 display only. The touched point is taken offset px above the finger.
 */
public class DrawingView extends View {

    /**
     * Kept as the source of restorePaint's shader, so a restore stroke writes back the original
     * pixels at the same coordinates.
     */
    private Bitmap originalBitmap;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint erasePaint = new Paint();
    private final Paint restorePaint = new Paint();
    private final Paint cursorPaint = new Paint();
    /**
     * Undo snapshots, newest last; redo holds the bitmaps undone since the last new edit.
     */
    private final ArrayList<Bitmap> undoList = new ArrayList<>();
    private final ArrayList<Bitmap> redoList = new ArrayList<>();
    private boolean touchEnabled;
    private boolean touching;
    private int mode;
    private int offset;
    private int radius = 28;
    private int threshold = 30;
    /**
     * Last touch point after the offset; the next move strokes from here, and onDraw centres the
     * cursor on it.
     */
    private float lastX, lastY;

    public DrawingView(Context context) {
        super(context);
        erasePaint.setAntiAlias(true);
        // CLEAR leaves every covered pixel fully transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setAntiAlias(true);
        // SRC with the original as shader replaces the covered pixels, alpha included, with the
        // original's.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        restorePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap and erasing needs an
        // alpha channel; the original is left as it is for restore.
        setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        undoList.clear();
        redoList.clear();
        // The measured size follows the bitmap, so a new image needs a new layout pass.
        requestLayout();
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
        invalidate();
    }

    public void enableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undo() {
        if (!undoList.isEmpty()) {
            // The current bitmap moves to redo and the newest snapshot replaces it; with an empty
            // list nothing changes.
            redoList.add(bitmap);
            setBitmap(undoList.remove(undoList.size() - 1));
        }
    }

    public void redo() {
        if (!redoList.isEmpty()) {
            undoList.add(bitmap);
            setBitmap(redoList.remove(redoList.size() - 1));
        }
    }

    public Bitmap getFinalBitmap() {
        // Returns a copy, so later edits and undo swaps leave what the caller got unchanged.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes from the bitmap alone, ignoring the specs; it is 0 x 0 before an image is
        // set.
        setMeasuredDimension(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (touching) {
            canvas.drawCircle(lastX, lastY, radius, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside modes 1, 2 and 4 leaves the gesture to the views behind, such as
        // a zooming parent.
        if (!touchEnabled || (mode != 1 && mode != 2 && mode != 4)) {
            return false;
        }
        float x = event.getX();
        // For example, a finger at y 339 with offset 200 edits row 139.
        float y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // each stroke or auto erase is one undo step
                undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                // A new edit starts a new branch, so whatever was undone can no longer be redone.
                redoList.clear();
                touching = true;
                if (mode == 2) {
                    eraseArea((int) x, (int) y);
                } else {
                    // A zero-length segment draws a single dot, so a tap without moving still
                    // edits.
                    stroke(x, y, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Auto erase acts once, at touch-down; moves only shift the cursor.
                if (mode != 2) {
                    stroke(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Stored after the switch, so the next move strokes from this point to the new one.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    // clears (manual) or paints back (restore) circles of the radius along the segment
    private void stroke(float x0, float y0, float x1, float y1) {
        Paint paint = mode == 4 ? restorePaint : erasePaint;
        // Circles are placed every half radius so they overlap without gaps; a 130 px segment at
        // radius 28 gives 2*130/28 = 9.3, so 9 steps and 10 circles about 14.4 px apart.
        int steps = (int) Math.max(1, 2 * Math.hypot(x1 - x0, y1 - y0) / radius);
        for (int i = 0; i <= steps; i++) {
            canvas.drawCircle(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, radius, paint);
        }
    }

    // clears the connected area whose colour is within the threshold of the touched pixel
    private void eraseArea(int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A touch off the bitmap, for example above it because of the offset, does nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The touched colour is read once, before any pixel changes, so every pixel is compared
        // with the same colour.
        int target = pixels[y * width + x];
        boolean[] seen = new boolean[pixels.length];
        // An explicit stack rather than recursion, so a large area can't overflow the call stack.
        ArrayDeque<Integer> stack = new ArrayDeque<>();
        stack.push(y * width + x);
        while (!stack.isEmpty()) {
            int p = stack.pop();
            // seen skips pixels pushed more than once, and a pixel failing the colour test does
            // not spread the fill.
            if (seen[p] || !isNear(pixels[p], target)) {
                continue;
            }
            seen[p] = true;
            pixels[p] = Color.TRANSPARENT;
            int px = p % width;
            // Only the four direct neighbours are pushed; the column checks stop p-1 and p+1 from
            // wrapping into another row, and the index checks keep the rows above and below inside
            // the array.
            if (px > 0) stack.push(p - 1);
            if (px < width - 1) stack.push(p + 1);
            if (p >= width) stack.push(p - width);
            if (p < pixels.length - width) stack.push(p + width);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Every channel, alpha included, must lie within threshold inclusive; with threshold 30, a red
     * of 200 matches 170 to 230.
     */
    private boolean isNear(int color, int target) {
        return Math.abs(Color.alpha(color) - Color.alpha(target)) <= threshold
                && Math.abs(Color.red(color) - Color.red(target)) <= threshold
                && Math.abs(Color.green(color) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(target)) <= threshold;
    }
}
