package com.garvivo.echomirrormagic.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.garvivo.echomirrormagic.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Walks the app from its start screen, as a user would, to the screen a test needs. */
class Flow {
    /**
     * Red and blue are far apart in their red and blue channels, so tests tell the halves apart by
     * channel.
     */
    static final int RED = Color.rgb(200, 30, 30);
    static final int BLUE = Color.rgb(30, 30, 200);

    /** Writes a w x h photo, red on its left half and blue on its right, and returns its Uri. */
    static Uri photo(int w, int h, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // For w 200, columns 0 to 99 are red and 100 to 199 are blue.
                bitmap.setPixel(x, y, x < w / 2 ? RED : BLUE);
            }
        }
        File file = File.createTempFile("photo", ".img", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100. PNG is lossless and ignores the quality value.
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Lets the app's delayed steps run, in 100 ms steps, as the clock would. */
    static void idle(long millis) {
        // Runs whatever is queued now before stepping the clock.
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event at (x, y) in the view's coordinates, with times of 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on the view, first spacing apart, then spread to three times that. */
    static void pinch(View view, float x, float y, float spacing) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1. The first keeps the default id of 0.
        props[1].id = 1;
        // Step 1 puts the second finger spacing away, and step 3 moves it to three times that.
        for (int step = 1; step <= 3; step += 2) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = x;
            coords[0].y = coords[1].y = y;
            coords[1].x = x + spacing * step;
            // The pointer index goes in the action's high bits, making this POINTER_DOWN for index
            // 1.
            int action = step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The storage grant, the start screen's button, then a picked photo: returns the CropView it opens. */
    static CropView startCrop() throws Exception {
        // FileProvider keeps its roots from an earlier test's storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted before the click, so the button picks at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pick_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // Answers the pick as if a 200 x 200 PNG had been chosen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(200, 200, Bitmap.CompressFormat.PNG)));
        // Builds CropView from the intent that MainActivity started.
        return Robolectric.buildActivity(CropView.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Traces the square (60,60)-(260,260) on the photo; closed ends back at its start. */
    static void trace(CropView crop, boolean closed) {
        float[][] corners = {{60, 60}, {260, 60}, {260, 260}, {60, 260}, {60, 60}};
        touch(crop.cropDrawView, MotionEvent.ACTION_DOWN, 60, 60);
        // A closed trace walks all four sides back to (60,60). An open one stops at (60,260).
        for (int side = 0; side < (closed ? 4 : 3); side++) {
            // Five points per side, 40 px apart.
            for (int i = 1; i <= 5; i++) {
                float[] a = corners[side], b = corners[side + 1];
                touch(crop.cropDrawView, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 5, a[1] + (b[1] - a[1]) * i / 5);
            }
        }
        touch(crop.cropDrawView, MotionEvent.ACTION_UP, 60, closed ? 60 : 260);
    }

    /** A closed trace, Done, and the echo frames screen it opens. */
    static ImageLayoutFrames startFrames() throws Exception {
        CropView crop = startCrop();
        trace(crop, true);
        crop.doneButton.performClick();
        idle(1000);
        return Robolectric.buildActivity(ImageLayoutFrames.class, shadowOf(crop).getNextStartedActivity()).setup().get();
    }

    /** The frames screen's eraser button, and the eraser it opens, laid out. */
    static ImageEraser startEraser(ImageLayoutFrames frames) {
        frames.eraserButton.performClick();
        // The eraser opens after a delay.
        idle(300);
        Intent erase = shadowOf(frames).peekNextStartedActivityForResult().intent;
        ImageEraser eraser = Robolectric.buildActivity(ImageEraser.class, erase).setup().get();
        idle(0);
        return eraser;
    }
}
