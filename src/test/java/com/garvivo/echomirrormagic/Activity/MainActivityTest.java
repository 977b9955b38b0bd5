/*
 * Robolectric test of the first screen's photo pick. Tapping pick_photo without the storage grant
 * starts Android's permission request instead of the picker. A refusal starts nothing, and once
 * the permission is granted, the picked photo opens CropView with its Uri. tapAsks and answer
 * imitate the request and the user's reply as intents, so no real dialog is needed.
 */
package com.garvivo.echomirrormagic.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garvivo.echomirrormagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Extra under which the permission request carries the names asked for. answer copies it back
     * into the reply.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** Taps "Pick a photo" without the grant: Android's request for the storage permission, and no picker. */
    private Intent tapAsks(MainActivity main) {
        main.findViewById(R.id.pick_photo).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.getStringArrayExtra(PERMISSION_NAMES));
        assertNull(shadowOf(main).getNextStartedActivity());
        return request;
    }

    /** The user's answer, handed back as Android hands it. */
    private void answer(MainActivity main, Intent request, int result) {
        // The reply's result code is always RESULT_OK. The grant or refusal sits in the results
        // array, with one entry for the one permission asked.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, request.getStringArrayExtra(PERMISSION_NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void tapAsksForStorageUntilGrantedThenPickedPhotoOpensCropView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a refusal opens nothing, and the next tap asks again
        answer(main, tapAsks(main), PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent request = tapAsks(main);

        // Granting in the shadow application makes the permission check pass, so the GRANTED reply
        // leads straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(main, request, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick opens nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        Uri photo = Flow.photo(200, 200, Bitmap.CompressFormat.PNG);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropView.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.toString(), crop.getStringExtra("image_Uri"));
        // CropView opens that photo, fitted to the screen less its 50dp bar (320 x 420 here)
        Robolectric.buildActivity(CropView.class, crop).setup();
        // The 200 x 200 square fitted into 320 x 420 is limited by its width: the scale is 1.6,
        // which gives 320 x 320.
        assertEquals(320, CropView.sourceBitmap.getWidth());
        assertEquals(320, CropView.sourceBitmap.getHeight());
    }
}
