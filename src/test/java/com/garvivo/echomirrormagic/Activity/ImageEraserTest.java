/*
 * Reaches the eraser through the whole flow, from the start screen through crop and the echo
 * frames. It then checks each tool by touching the editing area as a finger would. Every test
 * starts from a fresh eraser with no edits and the default offset of 200. Child 1 of main_rel is
 * the DrawingView, and child 0 is the overlay that restore mode shows. original holds the picture
 * before any change and is used to tell changed pixels from untouched ones.
 */
package com.garvivo.echomirrormagic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvivo.echomirrormagic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageEraserTest {

    private ImageLayoutFrames frames;
    private ImageEraser eraser;
    private ViewGroup mainRel;
    private DrawingView drawing;
    private Bitmap original;

    @Before
    public void openEraser() throws Exception {
        frames = Flow.startFrames();
        eraser = Flow.startEraser(frames);
        mainRel = eraser.findViewById(R.id.main_rel);
        // Touches are sent to main_rel and reach the drawing view through it.
        drawing = (DrawingView) mainRel.getChildAt(1);
        // Taken before any touch, as the reference picture.
        original = drawing.getFinalBitmap();
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** A finger drag along y + offset, the offset being 200 until a bar moves it. */
    private void stroke(float fromX, float toX, float y) {
        // Adding 200 cancels the default offset, so the stroke edits row y.
        Flow.touch(mainRel, MotionEvent.ACTION_DOWN, fromX, y + 200);
        Flow.touch(mainRel, MotionEvent.ACTION_MOVE, toX, y + 200);
        Flow.touch(mainRel, MotionEvent.ACTION_UP, toX, y + 200);
    }

    private int alphaAt(int x, int y) {
        // Reads a fresh copy each time, so every check sees the bitmap as it is now.
        return Color.alpha(drawing.getFinalBitmap().getPixel(x, y));
    }

    /** Undo and redo run on a worker thread that posts back to the screen. */
    private void clickAndWait(int id) throws InterruptedException {
        click(id);
        // The sleep lets the worker finish, and idle then runs what it posted to the main thread.
        Thread.sleep(200);
        Flow.idle(0);
    }

    @Test
    public void manualEraseClearsUnderTheStrokeAboveTheFinger() {
        // the cut-out (320 x 420) is fitted inside the editing area, keeping its shape
        assertEquals(mainRel.getHeight(), original.getHeight());
        // The width follows from the height: 320 * height / 420, allowing one pixel for rounding.
        assertEquals(320 * mainRel.getHeight() / 420f, original.getWidth(), 1);
        click(R.id.iv_Manual);
        // The chosen tool's label turns white, while the other labels keep the default colour.
        assertEquals(Color.WHITE, ((TextView) eraser.findViewById(R.id.tt_manual)).getCurrentTextColor());
        assertEquals(eraser.getResources().getColor(R.color.button_default1),
                ((TextView) eraser.findViewById(R.id.ttauto)).getCurrentTextColor());
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.lay_offset_seek).getVisibility());
        stroke(70, 200, 139);
        // (100,139) lies on the stroke, and (180,160) is 21 px below it but still within reach;
        // (100,90), 49 px above, stays as it was.
        assertEquals(0, alphaAt(100, 139));
        assertEquals(0, alphaAt(180, 160));
        assertEquals(original.getPixel(100, 90), drawing.getFinalBitmap().getPixel(100, 90));
    }

    @Test
    public void offsetAndRadiusBarsPlaceAndSizeTheEraser() {
        click(R.id.iv_Manual);
        ((SeekBar) eraser.findViewById(R.id.offset_seekbar)).setProgress(300);
        ((SeekBar) eraser.findViewById(R.id.radius_seekbar)).setProgress(0);
        Flow.touch(mainRel, MotionEvent.ACTION_DOWN, 100, 139);
        Flow.touch(mainRel, MotionEvent.ACTION_UP, 100, 139);
        assertEquals(0, alphaAt(100, 139));
        assertEquals(original.getPixel(100, 155), drawing.getFinalBitmap().getPixel(100, 155));
    }

    @Test
    public void autoEraseClearsTheTouchedColourAndKeepsAnother() {
        click(R.id.iv_Auto);
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.lay_threshold_seek).getVisibility());
        assertTrue(alphaAt(100, 139) > 200);
        // 339 - 200 = 139, so the touch lands on the red left part.
        Flow.touch(mainRel, MotionEvent.ACTION_DOWN, 100, 339);
        Flow.touch(mainRel, MotionEvent.ACTION_UP, 100, 339);
        assertEquals(0, alphaAt(100, 139));
        // The whole connected red area is cleared, including points away from the touch, while the
        // blue part stays.
        assertEquals(0, alphaAt(120, 180));
        assertEquals(original.getPixel(180, 139), drawing.getFinalBitmap().getPixel(180, 139));
    }

    @Test
    public void restorePaintsTheOriginalBackAndShowsTheOverlay() {
        click(R.id.iv_Manual);
        stroke(70, 200, 139);
        View overlay = mainRel.getChildAt(0);
        // The overlay is hidden in manual mode and shown while restoring.
        assertEquals(View.GONE, overlay.getVisibility());
        click(R.id.iv_Restore);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        stroke(70, 200, 139);
        // Restore brings back exactly the original pixels under the second stroke.
        assertEquals(original.getPixel(100, 139), drawing.getFinalBitmap().getPixel(100, 139));
        assertEquals(original.getPixel(180, 150), drawing.getFinalBitmap().getPixel(180, 150));
    }

    @Test
    public void zoomPinchScalesTheAreaAndTouchesDoNotErase() {
        click(R.id.iv_Zoom);
        // Two fingers 40 px apart are spread to 120 px, giving a scale of 120 / 40 = 3.
        Flow.pinch(mainRel, 100, 200, 40);
        assertEquals(3f, mainRel.getScaleX(), 0.01f);
        stroke(70, 200, 139);
        // In zoom mode the drawing view declines touches, so the picture stays unchanged.
        assertTrue(original.sameAs(drawing.getFinalBitmap()));
    }

    @Test
    public void undoBringsBackRedoErasesAgain() throws Exception {
        click(R.id.iv_Manual);
        stroke(70, 200, 139);
        Bitmap erased = drawing.getFinalBitmap();
        clickAndWait(R.id.iv_Undo);
        assertTrue(original.sameAs(drawing.getFinalBitmap()));
        // A single stroke leaves a single snapshot, so a second undo changes nothing; the same
        // holds for the second redo.
        clickAndWait(R.id.iv_Undo);
        assertTrue(original.sameAs(drawing.getFinalBitmap()));
        clickAndWait(R.id.iv_Redo);
        assertTrue(erased.sameAs(drawing.getFinalBitmap()));
        clickAndWait(R.id.iv_Redo);
        assertTrue(erased.sameAs(drawing.getFinalBitmap()));
    }

    @Test
    public void saveReturnsAPngWithTheErasedPixelsClearAndBackReturnsNothing() throws Exception {
        click(R.id.iv_Manual);
        stroke(70, 200, 139);
        click(R.id.iv_save);
        // Saving finishes after a delay, so the clock is run past it.
        Flow.idle(1100);
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        File saved = new File(Uri.parse(shadowOf(eraser).getResultIntent().getStringExtra("erase_image")).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Temp"), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG keeps the erased pixel transparent and leaves the others as they were.
        assertEquals(0, Color.alpha(png.getPixel(100, 139)));
        assertEquals(original.getPixel(100, 90), png.getPixel(100, 90));

        ImageEraser again = Flow.startEraser(frames);
        // Back on a fresh eraser returns RESULT_CANCELED and no result intent.
        again.findViewById(R.id.iv_Back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void saveThatCannotBeWrittenSaysSoAndStays() throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory(), "Temp");
        // Temp is deleted first so that a plain file can be created in its place.
        frames.deleteRecursive(temp);
        // a file where the Temp folder goes
        temp.createNewFile();
        click(R.id.iv_save);
        Flow.idle(1100);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // A failed save keeps the eraser open.
        assertFalse(eraser.isFinishing());
    }
}
