/*
 * Robolectric tests that drive the frames screen (ImageLayoutFrames) through clicks, activity
 * results and touch events, then check what it shows: which frame and strip is visible, the
 * background and its highlight, the mirrored copies of the cut-out, zoom and drag, the round trip
 * to the eraser, the saved picture and the share hand-off, and the exit dialog. Each test starts
 * from a fresh screen returned by Flow.startFrames and reads its fields and views directly. The
 * helpers bitmapOf, colorOf and copies pull the shown bitmap, the background colour and every
 * cut-out copy out of the view tree.
 */
package com.garvivo.echomirrormagic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvivo.echomirrormagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageLayoutFramesTest {

    /**
     * Both casts are unchecked: the view must be an ImageView holding a BitmapDrawable, or a
     * ClassCastException fails the test. It is package-visible so ShareImageTest can reuse it.
     */
    static Bitmap bitmapOf(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /**
     * Works only where the background is a plain ColorDrawable, as the highlight checks below
     * expect.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Every copy of the cut-out, in all 14 frames. */
    private static List<ImageView> copies(ImageLayoutFrames frames) {
        // Walks two levels: each child of zoomView is taken as a frame group, and each child of a
        // frame as one ImageView copy, in view order. Two calls on an unchanged tree therefore
        // list the same copies at the same indices, which the flip test relies on.
        List<ImageView> copies = new ArrayList<>();
        ViewGroup zoomView = frames.findViewById(R.id.zoomView);
        for (int f = 0; f < zoomView.getChildCount(); f++) {
            ViewGroup frame = (ViewGroup) zoomView.getChildAt(f);
            for (int c = 0; c < frame.getChildCount(); c++) {
                copies.add((ImageView) frame.getChildAt(c));
            }
        }
        return copies;
    }

    @Test
    public void framesStripShowsOneFrameAndStripsCloseEachOther() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        // The 14 frames hold 86 copies in all, so changing the number of children in any frame
        // layout changes this count.
        assertEquals(86, copies(frames).size());
        frames.mirrorButton.performClick();
        assertEquals(View.VISIBLE, frames.framesScroll.getVisibility());
        // frame5 is the fifth frame button, so only child index 4 of zoomView stays visible. The
        // others are made INVISIBLE, not GONE.
        frames.findViewById(R.id.frame5).performClick();
        ViewGroup zoomView = frames.findViewById(R.id.zoomView);
        for (int f = 0; f < 14; f++) {
            assertEquals(f == 4 ? View.VISIBLE : View.INVISIBLE, zoomView.getChildAt(f).getVisibility());
        }
        // Opening the backgrounds strip hides the frames strip, and a second click on the same
        // button closes it again.
        frames.backgroundButton.performClick();
        assertEquals(View.VISIBLE, frames.backgroundsScroll.getVisibility());
        assertEquals(View.INVISIBLE, frames.framesScroll.getVisibility());
        frames.backgroundButton.performClick();
        assertEquals(View.INVISIBLE, frames.backgroundsScroll.getVisibility());
    }

    @Test
    public void backgroundButtonSetsItsGardenAndTakesTheHighlight() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        frames.backgroundButton.performClick();
        // backgrond3 must show garden_23. sameAs compares pixels, because the decoded bitmap is a
        // new object.
        frames.backgrond3.performClick();
        Bitmap garden = BitmapFactory.decodeResource(frames.getResources(), R.drawable.garden_23);
        assertTrue(bitmapOf(frames.backgroundImage).sameAs(garden));
        // The highlight moves: the tapped button takes text_color1, and every other choice, the
        // gallery layout included, falls back to button_default1.
        int selected = frames.getResources().getColor(R.color.text_color1);
        int unselected = frames.getResources().getColor(R.color.button_default1);
        assertEquals(selected, colorOf(frames.backgrond3));
        assertEquals(unselected, colorOf(frames.backgrond1));
        assertEquals(unselected, colorOf(frames.findViewById(R.id.gallery_LLayout)));
    }

    @Test
    public void galleryPictureBecomesTheBackgroundTurnedAndFitted() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        frames.gallery_text.performClick();
        // The gallery tap starts a pick for any image type. The test answers it itself through
        // receiveResult.
        Intent pick = shadowOf(frames).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picture = Flow.photo(200, 100, Bitmap.CompressFormat.JPEG);
        // Writes a rotate-90 EXIF tag into the JPEG, so the screen must read the orientation from
        // the file at the Uri's path.
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // turned to 100 x 200, then fitted to the 320 x 470 screen (x 2.35, cut to int)
        Bitmap background = bitmapOf(frames.backgroundImage);
        // Both sides end one short of 235 and 470, because the float product falls just below them
        // and the fraction is dropped.
        assertEquals(234, background.getWidth());
        assertEquals(469, background.getHeight());

        // a provider's Uri has no file path: the 320 x 420 cut-out shows unturned, not turned like the pick before
        frames.gallery_1.performClick();
        // Builds a content Uri for the same cut-out file through the app's FileProvider authority.
        // With no file path there is no EXIF turn, and 320 x 420 is the cut-out's own size.
        Uri provided = FileProvider.getUriForFile(frames, "com.garvivo.echomirrormagic.provider", new File(frames.imageUri.getPath()));
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(provided));
        background = bitmapOf(frames.backgroundImage);
        assertEquals(320, background.getWidth());
        assertEquals(420, background.getHeight());
    }

    @Test
    public void flipMirrorsEveryCopyAndSwapsTheIcon() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        // Keeps references to the unflipped bitmaps, so the pixels can be compared after the flip.
        List<Bitmap> before = new ArrayList<>();
        for (ImageView copy : copies(frames)) {
            before.add(bitmapOf(copy));
        }
        frames.flipButton.performClick();
        Bitmap flip2 = BitmapFactory.decodeResource(frames.getResources(), R.drawable.flip_2);
        assertTrue(bitmapOf(frames.flipButton).sameAs(flip2));
        List<ImageView> copies = copies(frames);
        for (int i = 0; i < copies.size(); i++) {
            Bitmap was = before.get(i), now = bitmapOf(copies.get(i));
            int w = was.getWidth();
            // Samples every 7th column on row 150. Pixel x after the flip must equal pixel w-1-x
            // before, a horizontal mirror. Each copy must be at least 151 pixels high.
            for (int x = 0; x < w; x += 7) {
                assertEquals(was.getPixel(w - 1 - x, 150), now.getPixel(x, 150));
            }
        }
        // A second flip restores the flip icon and the original pixels. This is checked on
        // frame1Image1 through its index in the copies list.
        frames.flipButton.performClick();
        assertTrue(bitmapOf(frames.flipButton).sameAs(BitmapFactory.decodeResource(frames.getResources(), R.drawable.flip)));
        assertTrue(bitmapOf(frames.frame1Image1).sameAs(before.get(copies.indexOf(frames.frame1Image1))));
    }

    @Test
    public void pinchZoomsDragMovesAndHelpShowsOnFirstRunOnly() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        View zoomView = frames.findViewById(R.id.zoomView);
        // The pinch from Flow with these arguments should leave a scale of 3 on both axes.
        Flow.pinch(zoomView, 100, 200, 40);
        assertEquals(3f, zoomView.getScaleX(), 0.01f);
        assertEquals(3f, zoomView.getScaleY(), 0.01f);
        // The UP ends the pinch, so the next DOWN starts a drag. Moving from (100, 200) to (130,
        // 180) shifts the translation by the touch delta, 30 and -20.
        Flow.touch(zoomView, MotionEvent.ACTION_UP, 100, 200);
        Flow.touch(zoomView, MotionEvent.ACTION_DOWN, 100, 200);
        Flow.touch(zoomView, MotionEvent.ACTION_MOVE, 130, 180);
        assertEquals(30f, zoomView.getTranslationX(), 0.01f);
        assertEquals(-20f, zoomView.getTranslationY(), 0.01f);

        // The help is shown on the first run. Once closed, a second screen built from the same
        // intent starts with it hidden, so the dismissal outlives the activity instance.
        assertEquals(View.VISIBLE, frames.closeZoomButton.getVisibility());
        frames.closeZoomButton.performClick();
        assertEquals(View.INVISIBLE, frames.closeZoomButton.getVisibility());
        ImageLayoutFrames again = Robolectric.buildActivity(ImageLayoutFrames.class, frames.getIntent()).setup().get();
        assertEquals(View.INVISIBLE, again.closeZoomButton.getVisibility());
    }

    @Test
    public void erasedPictureReplacesTheCutOutInEveryFrameAndKeepsTheFlip() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        // Flip first, so the picture coming back from the eraser has to be mirrored again. The
        // eraser gets the cut-out's Uri as the image_Uri string extra.
        frames.flipButton.performClick();
        ImageEraser eraser = Flow.startEraser(frames);
        assertEquals(frames.imageUri.toString(), eraser.getIntent().getStringExtra("image_Uri"));
        // Manual mode, then a tap at (100, 330) on main_rel erases a spot. The save needs about
        // 1100 ms of idle time before the eraser finishes.
        eraser.findViewById(R.id.iv_Manual).performClick();
        View mainRel = eraser.findViewById(R.id.main_rel);
        Flow.touch(mainRel, MotionEvent.ACTION_DOWN, 100, 330);
        Flow.touch(mainRel, MotionEvent.ACTION_UP, 100, 330);
        eraser.findViewById(R.id.iv_save).performClick();
        Flow.idle(1100);
        assertTrue(eraser.isFinishing());
        Intent result = shadowOf(eraser).getResultIntent();
        // Hands the eraser's result code and intent back to the screen, as the answer to the
        // request it started for a result.
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivityForResult().intent,
                shadowOf(eraser).getResultCode(), result);

        // The erase_image extra holds a Uri string, and its path is decoded here to compare
        // against.
        Bitmap erased = BitmapFactory.decodeFile(Uri.parse(result.getStringExtra("erase_image")).getPath());
        // With the flip on, these six copies in frames 9 and 10 show the erased picture as it is.
        // Every other copy shows flip(erased), so the flip survives the replacement.
        List<ImageView> mirrored = Arrays.asList(frames.frame9Image4, frames.frame9Image5, frames.frame9Image6,
                frames.frame10Image4, frames.frame10Image5, frames.frame10Image6);
        for (ImageView copy : copies(frames)) {
            assertTrue(bitmapOf(copy).sameAs(mirrored.contains(copy) ? erased : frames.flip(erased)));
        }
    }

    @Test
    public void cancelledPickAndEraserLeaveThePictureAsItWas() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        // Keeps references to the shown background and the current cut-out, to compare by identity
        // later.
        Bitmap background = bitmapOf(frames.backgroundImage), cutOut = frames.currentBitmap;
        frames.gallery_1.performClick();
        // A cancelled pick comes back with null data.
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ImageEraser eraser = Flow.startEraser(frames);
        eraser.findViewById(R.id.iv_Back).performClick();
        // Back from the eraser passes its result code with no data.
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivity(), shadowOf(eraser).getResultCode(), null);
        // The == checks require the very same bitmap objects, not equal copies, so a cancel must
        // not redecode or replace anything.
        assertTrue(background == bitmapOf(frames.backgroundImage));
        assertTrue(cutOut == bitmapOf(frames.frame1Image1));
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        frames.saveButton.performClick();
        // The save runs after a delay, and 600 ms of idle time lets it finish and start the share
        // screen.
        Flow.idle(600);
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri uri = Uri.parse(share.getStringExtra("imageToShare-uri"));
        // The share extra carries a content Uri from the app's provider, not a file path.
        assertEquals("com.garvivo.echomirrormagic.provider", uri.getAuthority());

        // Exactly one file is written into "Echo Garden Effect" on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Echo Garden Effect").listFiles();
        assertEquals(1, saved.length);
        assertEquals(0x89, new FileInputStream(saved[0]).read()); // PNG's first byte
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View root = frames.findViewById(R.id.rootRelative);
        // The picture has the size of rootRelative, so it captures the whole layout.
        assertEquals(root.getWidth(), picture.getWidth());
        assertEquals(root.getHeight(), picture.getHeight());
        Bitmap garden = BitmapFactory.decodeResource(frames.getResources(), R.drawable.garden_1);
        // The pixel near the picture's corner must match the first pixel of garden_1, the
        // background shown at start.
        assertEquals(garden.getPixel(0, 0), picture.getPixel(2, 2));
        // the cut-out's red half shows in the middle of the picture
        int middle = picture.getPixel(root.getWidth() / 2 - 20, root.getHeight() / 2);
        // The thresholds, red above 150 and blue below 80, leave room for scaling, while still
        // telling the red half apart from the garden.
        assertTrue(Color.red(middle) > 150 && Color.blue(middle) < 80);

        // After the save the Temp folder is gone, yet insert row 0 was made for a file inside it.
        // Row 1 records the final PNG at the saved path.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Temp").exists());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(frames.getContentResolver()).getInsertStatements();
        assertEquals("image/png", rows.get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(saved[0].getPath(), rows.get(1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        File temp = new File(rows.get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Temp"), temp.getParentFile());
    }

    @Test
    public void saveThatCannotBeWrittenSaysSoAndOpensNoShare() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        // a file where the picture's folder goes
        new File(Environment.getExternalStorageDirectory(), "Echo Garden Effect").createNewFile();
        frames.saveButton.performClick();
        Flow.idle(600);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // A null means the failed save started no activity.
        assertNull(shadowOf(frames).getNextStartedActivity());
    }

    @Test
    public void backShowsTheExitDialogAndResumeAsksForLandscape() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        // The sleep gives the Timer time to request landscape.
        Thread.sleep(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, frames.getRequestedOrientation());
        // the Timer that asks for it runs from resume to pause
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Threads are listed before a second screen is built, so any new thread named "Timer-"
        // belongs to it. Exactly one is expected.
        ActivityController<ImageLayoutFrames> again = Robolectric.buildActivity(ImageLayoutFrames.class, frames.getIntent()).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());
        again.pause();
        // After pause, the timer thread must end within one second.
        timers.get(0).join(1000);
        assertFalse(timers.get(0).isAlive());
        // Back shows exitLayout instead of finishing. No hides it again, and Yes finishes the
        // screen.
        frames.onBackPressed();
        assertEquals(View.VISIBLE, frames.exitLayout.getVisibility());
        frames.noButton.performClick();
        assertEquals(View.INVISIBLE, frames.exitLayout.getVisibility());
        frames.onBackPressed();
        frames.yesButton.performClick();
        assertTrue(frames.isFinishing());
    }
}
