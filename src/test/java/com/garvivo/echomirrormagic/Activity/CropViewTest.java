/*
 * Drives the crop screen from the start screen, as a user would, and checks what Done produces. A
 * closed trace keeps the inside of the traced square, and an open one keeps the rest. Other cases
 * cover a save or an open that fails, a trace that is too short, reset, the help panel and the
 * exit dialog. Flow supplies a photo that is red on the left and blue on the right, and traces the
 * square over it.
 */
package com.garvivo.echomirrormagic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.garvivo.echomirrormagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    /** Done on a trace: the cut-out's PNG, as handed to the echo frames screen. */
    private Bitmap cutOut(boolean closed) throws Exception {
        CropView crop = Flow.startCrop();
        Flow.trace(crop, closed);
        // The shape of the trace alone decides the mode, before Done is pressed.
        assertEquals(closed, SomeView.isCropInside());
        crop.doneButton.performClick();
        // Done finishes its work after delays, so the clock is run forward before looking for the
        // next screen.
        Flow.idle(1000);
        Intent frames = shadowOf(crop).getNextStartedActivity();
        assertEquals(ImageLayoutFrames.class.getName(), frames.getComponent().getClassName());
        File file = new File(Uri.parse(frames.getStringExtra("image_Uri")).getPath());
        // The cut-out is written as a file in the Temp folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Temp"), file.getParentFile());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void closedTraceKeepsTheInside() throws Exception {
        Bitmap cut = cutOut(true);
        // The cut-out is expected at 320 x 420.
        assertEquals(320, cut.getWidth());
        assertEquals(420, cut.getHeight());
        int left = cut.getPixel(110, 160), right = cut.getPixel(210, 160);
        // Inside the square, the left half stays red and the right half blue, both nearly opaque.
        assertTrue(Color.alpha(left) > 200 && Color.red(left) > 150 && Color.blue(left) < 80);
        assertTrue(Color.alpha(right) > 200 && Color.blue(right) > 150 && Color.red(right) < 80);
        // A point outside the traced square is cleared.
        assertTrue(Color.alpha(cut.getPixel(10, 310)) < 5);
    }

    @Test
    public void openTraceKeepsTheOutside() throws Exception {
        Bitmap cut = cutOut(false);
        // This time the inside of the square is cleared.
        assertTrue(Color.alpha(cut.getPixel(110, 160)) < 10);
        // the photo's own edges are soft too: 20 px from the right one
        int outside = cut.getPixel(300, 160);
        assertTrue(Color.alpha(outside) > 150 && Color.blue(outside) > 150);
        // the trace is closed from its end back to its start, not through the top-left corner
        int left = cut.getPixel(35, 130);
        assertTrue(Color.alpha(left) > 150 && Color.red(left) > 150);
    }

    @Test
    public void doneWhenTheCutOutCannotBeWrittenSaysSoAndOpensNothing() throws Exception {
        CropView crop = Flow.startCrop();
        // a file where the Temp folder goes
        new File(Environment.getExternalStorageDirectory(), "Temp").createNewFile();
        Flow.trace(crop, true);
        crop.doneButton.performClick();
        Flow.idle(1000);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // A failed save opens no next screen.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void aPictureThatCannotBeOpenedClosesEachScreenWithAMessage() {
        // A file Uri in the cache folder for a file that was never written.
        String gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png")).toString();
        for (Class<? extends Activity> screen : Arrays.asList(CropView.class, ImageLayoutFrames.class, ImageEraser.class)) {
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("image_Uri", gone)).setup().get();
            Flow.idle(0);
            // Each of the three screens finishes itself when its image can't be read.
            assertTrue(activity.isFinishing());
            assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
            // Cleared so that the next screen's toast is checked on its own.
            ShadowToast.reset();
        }
    }

    @Test
    public void doneWithTooFewPointsAsksAgainAndResets() throws Exception {
        CropView crop = Flow.startCrop();
        // With no trace at all, Done only asks for one.
        crop.doneButton.performClick();
        assertEquals("Please crop it", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            // Ten points along a short line are too few for a cut.
            Flow.touch(crop.cropDrawView, MotionEvent.ACTION_MOVE, 50 + i, 50);
        }
        crop.doneButton.performClick();
        assertEquals("Please crop it properly ", ShadowToast.getTextOfLatestToast());
        // The short trace is thrown away.
        assertEquals(0, SomeView.points.size());
        Flow.idle(1000);
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void resetClearsTheTraceAndTheResult() throws Exception {
        CropView crop = Flow.startCrop();
        Flow.trace(crop, true);
        crop.doneButton.performClick();
        Flow.idle(1000);
        assertTrue(((BitmapDrawable) crop.outputImageView.getDrawable()).getBitmap() != null);
        crop.resetButton.performClick();
        assertEquals(0, SomeView.points.size());
        // Reset empties the result view and leaves the drawing view as the layout's only child.
        assertNull(((BitmapDrawable) crop.outputImageView.getDrawable()).getBitmap());
        assertEquals(1, crop.cropLayout.getChildCount());
        assertEquals(crop.cropDrawView, crop.cropLayout.getChildAt(0));
    }

    @Test
    public void helpDrawButtonAndExitDialog() throws Exception {
        CropView crop = Flow.startCrop();
        // The help panel is open at start, and its close button hides it.
        assertEquals(View.VISIBLE, crop.closeViewLayout.getVisibility());
        crop.findViewById(R.id.CloseView).performClick();
        assertEquals(View.INVISIBLE, crop.closeViewLayout.getVisibility());
        crop.findViewById(R.id.draw_on_image).performClick();
        assertEquals("Draw on Image ", ShadowToast.getTextOfLatestToast());

        // Back first shows the exit dialog; no hides the dialog, and yes finishes the screen.
        crop.onBackPressed();
        assertEquals(View.VISIBLE, crop.exitLayout.getVisibility());
        crop.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, crop.exitLayout.getVisibility());
        crop.onBackPressed();
        crop.findViewById(R.id.yes).performClick();
        assertTrue(crop.isFinishing());
    }
}
