/*
 * Robolectric test that saves from a fresh frames screen and opens ShareImage with the intent the
 * save started. It checks that the shown picture matches the saved file, and that the share button
 * sends that file's provider Uri as a PNG through a chooser.
 */
package com.garvivo.echomirrormagic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.garvivo.echomirrormagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    @Test
    public void showsTheSavedPictureAndSharesItsUri() throws Exception {
        ImageLayoutFrames frames = Flow.startFrames();
        frames.saveButton.performClick();
        // The save runs after a delay, and 600 ms lets it finish and start ShareImage.
        Flow.idle(600);
        ShareImage share = Robolectric.buildActivity(ShareImage.class, shadowOf(frames).getNextStartedActivity()).setup().get();
        Uri uri = Uri.parse(share.getIntent().getStringExtra("imageToShare-uri"));

        // Takes the first file, since the folder should hold only this save.
        File saved = new File(Environment.getExternalStorageDirectory(), "Echo Garden Effect").listFiles()[0];
        Bitmap shown = ImageLayoutFramesTest.bitmapOf(share.findViewById(R.id.share_image));
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(saved.getPath())));

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read-grant flag lets the receiving app open the provider Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
