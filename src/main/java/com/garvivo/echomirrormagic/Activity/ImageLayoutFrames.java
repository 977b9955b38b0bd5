/*
 * Takes one image passed in by Uri, shrinks it, and shows copies of it inside fourteen preset
 * frame layouts laid over a background picture, with one frame visible at a time. onCreate decodes
 * the image and builds the working bitmap and its horizontal mirror. It hands both to SetImage,
 * which fills every frame slot; the flip button and the eraser result also replace these two
 * bitmaps and call SetImage again. Backgrounds come from thirty bundled drawables or from a
 * gallery pick, which onActivityResult rotates by EXIF and scales to the screen. Saving captures
 * the root view, writes it to external storage, registers it with the media store and opens
 * ShareImage with its Uri, while request codes route each returning activity to its branch in
 * onActivityResult.
 */
package com.garvivo.echomirrormagic.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivo.echomirrormagic.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnTouchListener only to register itself on a ZoomView in onCreate, and its
 * onTouch consumes nothing. Most fields are view references that InitializeViews and onCreate
 * fill, so any method that uses them must not run before onCreate has found them.
 */
public class ImageLayoutFrames extends AppCompatActivity implements View.OnTouchListener {

    /**
     * The fourteen frame containers. InitializeViews leaves only the first VISIBLE, and
     * OnClickFrames hides all of them through resetviews before showing the one whose button was
     * clicked.
     */
    RelativeLayout firstFrame;
    RelativeLayout secondFrame;
    RelativeLayout thirdFrame;
    RelativeLayout fourthFrame;
    RelativeLayout zoomPanLayout;
    RelativeLayout fifthFrame;
    RelativeLayout sixthFrame;
    RelativeLayout seventhFrame;
    RelativeLayout eighthFrame;
    RelativeLayout ninthFrame;
    RelativeLayout tenthFrame;
    RelativeLayout eleventhFrame;
    RelativeLayout twelfthFrame;
    RelativeLayout thirteenthFrame;
    RelativeLayout fourteenthFrame;

    /**
     * Background choice buttons, filled by InitializeViews; SetBackground maps each button id to a
     * drawable for backgroundImage.
     */
    ImageButton backgrond1, backgrond2, backgrond3, backgrond4, backgrond5, backgrond6, backgrond7, backgrond8, backgrond9, backgrond10;
    ImageButton backgrond11, backgrond12, backgrond13, backgrond14, backgrond15, backgrond16, backgrond17, backgrond18, backgrond19, backgrond20;
    ImageButton backgrond21, backgrond22, backgrond23, backgrond24, backgrond25, backgrond26, backgrond27, backgrond28, backgrond29, backgrond30;

    ImageView backgroundImage;
    /**
     * Image slots of each frame, named by frame number and slot number. SetImage puts the working
     * bitmap, or its mirror in some slots of frames 9 and 10, into every one of them and sets a
     * fading alpha on some.
     */
    ImageView frame1Image1, frame1Image2, frame1Image3, frame1Image4, frame1Image5, frame1Image6;
    ImageView frame2Image1, frame2Image2, frame2Image3, frame2Image4, frame2Image5, frame2Image6;
    ImageView frame3Image1, frame3Image2, frame3Image3, frame3Image4, frame3Image5;
    ImageView frame4Image1, frame4Image2, frame4Image3, frame4Image4, frame4Image5;
    ImageView frame5Image1, frame5Image2, frame5Image3, frame5Image4, frame5Image5, frame5Image6, frame5Image7, frame5Image8, frame5Image9;
    ImageView frame6Image1, frame6Image2, frame6Image3;
    ImageView frame7Image1, frame7Image2, frame7Image3;
    ImageView frame8Image1, frame8Image2, frame8Image3, frame8Image4, frame8Image5, frame8Image6, frame8Image7, frame8Image8, frame8Image9;
    ImageView frame9Image1, frame9Image2, frame9Image3, frame9Image4, frame9Image5, frame9Image6;
    ImageView frame10Image1, frame10Image2, frame10Image3, frame10Image4, frame10Image5, frame10Image6;
    ImageView frame11Image1, frame11Image2, frame11Image3, frame11Image4, frame11Image5, frame11Image6, frame11Image7, frame11Image8, frame11Image9;
    ImageView frame12Image1, frame12Image2, frame12Image3, frame12Image4, frame12Image5, frame12Image6, frame12Image7, frame12Image8, frame12Image9;
    ImageView frame13Image1, frame13Image2, frame13Image3, frame13Image4, frame13Image5;
    ImageView frame14Image1, frame14Image2, frame14Image3, frame14Image4, frame14Image5;

    /**
     * The frame button tinted blue and the background button given the highlight color. Each
     * selector resets the previous button before marking the new one, so only one of each kind is
     * highlighted.
     */
    ImageButton selectedFrameButton;
    ImageButton selectedBackgroundButton;
    /**
     * Horizontal mirror of currentBitmap. It is rebuilt with flip whenever currentBitmap is
     * replaced, and the flip button flips it together with currentBitmap, so the two stay mirror
     * images of each other.
     */
    Bitmap flippedBitmap;
    ImageButton saveButton;
    ImageButton eraserButton;
    ImageButton flipButton;
    ImageButton mirrorButton;
    ImageButton backgroundButton;
    TextView saveText, eraserText, flipText, mirrorText, backgroundText;
    RelativeLayout exitLayout;
    Button noButton, yesButton;
    /**
     * Uri of the image being framed: the "image_Uri" extra at start, then the Uri returned by
     * ImageEraser. The eraser button passes this same Uri on, so each erase starts from the result
     * of the one before.
     */
    Uri imageUri, tempUri;
    Uri pendingUri;
    /**
     * Stream the framed image is decoded from; it is reopened from imageUri after each eraser
     * result.
     */
    InputStream openInputStream;
    HorizontalScrollView framesScroll, backgroundsScroll;
    /**
     * Uri of the last saved picture, written by FinalsaveBitmap or savePhoto and read by saveImage
     * to decide whether to open ShareImage.
     */
    Uri savedImageUri;
    ImageButton gallery_1;
    TextView gallery_text, galleryLabel;
    public static int Request_Code = 200;
    /**
     * Request code for ImageEraser. onActivityResult matches it to load the erased image into
     * every frame.
     */
    private static final int ERASER_REQUEST = 2;
    public static int galleryRequestCode = 200;

    /**
     * Full-size decoded input. Its size is copied into imageWidth and imageHeight, and it is read
     * only by shrinkBitmap.
     */
    Bitmap originalBitmap;
    /**
     * Every slot in every frame shows this bitmap, except slots 4 to 6 of frames 9 and 10, which
     * show flippedBitmap.
     */
    Bitmap currentBitmap;
    int frameIndex = 1;
    String tempPath = null;
    String sourceImagePath = null;
    Handler mainHandler = new Handler();
    /**
     * Request code for the gallery picker started by openGallery; a picked image becomes the
     * background, not the framed image.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    int screenWidth, screenHeight;

    float screenDensity;
    int imageWidth, imageHeight;
    /**
     * True while the flip button is on. onActivityResult reads it to flip a freshly erased image
     * so that it matches the current flip state.
     */
    boolean isFlipped;

    ImageButton closeZoomButton;
    /**
     * Timer that repeats the landscape request; created in onResume and cancelled in onPause.
     */
    Timer mTimer;

    /**
     * Rotates the bitmap by the EXIF orientation of the file at sourceImagePath, with the same 90,
     * 180 and 270 degree mapping as rotateByExif. Unlike rotateByExif, it returns null rather than
     * the input when the EXIF data cannot be read, and other orientations return the bitmap
     * unchanged.
     */
    private Bitmap adjustImageOrientation(Bitmap bitmap) {
        try {
            ExifInterface ei = new ExifInterface(sourceImagePath);
            int orient = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rot = 0;
            if (orient == ExifInterface.ORIENTATION_ROTATE_180) {
                rot = 180;
            } else if (orient == ExifInterface.ORIENTATION_ROTATE_90) {
                rot = 90;
            } else if (orient == ExifInterface.ORIENTATION_ROTATE_270) {
                rot = 270;
            }
            if (rot != 0) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix mat = new Matrix();
                mat.preRotate(rot);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat, false);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    // Draws the loaded image into a bitmap scaled to 90% of its original size
    private Bitmap shrinkBitmap() {
        System.out.println();
        // Sizes are truncated to int: a 1001 x 800 image gives a 900 x 720 bitmap, since 1001 *
        // 0.9 = 900.9.
        Bitmap result = Bitmap.createBitmap((int) (imageWidth * 0.9), (int) (imageHeight * 0.9), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // A null source rect draws the whole of originalBitmap stretched into the destination
        // rect, which is what scales it down to 90%.
        canvas.drawBitmap(originalBitmap, null, new Rect(0, 0, (int) (imageWidth * 0.9), (int) (imageHeight * 0.9)), paint);
        return result;
    }

    /**
     * Recursively deletes the app's cache directory. Any exception is swallowed, so a failure can
     * leave part of the cache in place with no sign to the caller.
     */
    public static void deleteCache(Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file, or a directory tree depth first. It stops at the first child that cannot be
     * deleted and returns false, leaving that child and any later ones in place. A null argument,
     * or a path that is neither a file nor a directory, gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // Children go first because File.delete removes a directory only when it is empty.
            for (String child : dir.list()) {
                if (!deleteDir(new File(dir, child))) {
                    return false;
                }
            }
            return dir.delete();
        }
        return dir != null && dir.isFile() ? dir.delete() : false;
    }

    /**
     * Queries uri for the MediaStore "_data" column and returns its value from the first row, or
     * null when the cursor is null or has no rows. The finally block closes the cursor even when
     * getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Turns a picker Uri into a file path. Document Uris from the media documents provider are
     * looked up by id in the external images table. Other content Uris are queried directly for
     * "_data", file Uris give their own path, and any other scheme gives null.
     */
    public static String getPath(Context context, Uri uri) {
        // sdkVersion is only a flag: it is non-null on KitKat (API 19) and later, and it gates the
        // document Uri branch.
        Integer sdkVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Integer.valueOf(1) : null;
        String uriString = "" + uri;
        if (sdkVersion != null && uriString.contains("media.documents")) {
            String[] split = uriString.split("/");
            // The last path segment has the form type%3Aid. For a segment "image%3A42", the type
            // is "image" and the id "42", which becomes the argument of the _id selection.
            String[] splitId = split[split.length - 1].split("%3A");
            String type = splitId[0];
            Uri contentUri = null;
            // Only the "image" type is given a table Uri to query.
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{splitId[1]});
        }
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the window is set up
        // first, with no title bar and in full screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_layout_frames);

        // The gallery button and its label both open the picker, so a tap on either one does the
        // same thing.
        gallery_1 = (ImageButton) findViewById(R.id.gallery_1);
        gallery_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(v);
            }
        });
        // Gallery Text
        gallery_text = (TextView) findViewById(R.id.gallery_text);
        gallery_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(v);
            }
        });
        saveText = (TextView) findViewById(R.id.save_text);
        eraserText = (TextView) findViewById(R.id.eraser_text);
        flipText = (TextView) findViewById(R.id.flip_text);
        mirrorText = (TextView) findViewById(R.id.mirror_text);
        backgroundText = (TextView) findViewById(R.id.bg_text);
        // galleryLabel is found by the same id as gallery_text, so both fields refer to one view.
        galleryLabel = (TextView) findViewById(R.id.gallery_text);
        framesScroll = (HorizontalScrollView) findViewById(R.id.Frames_Scroll);
        backgroundsScroll = (HorizontalScrollView) findViewById(R.id.backgrounds);
       closeZoomButton=(ImageButton) findViewById(R.id.close_zoom_pan);
        // InitializeViews must run before SetImage and the frame and background handlers, because
        // these use the fields it fills.
        InitializeViews();
        // Both option strips start hidden; the mirror and background buttons toggle them.
        framesScroll.setVisibility(View.INVISIBLE);
        backgroundsScroll.setVisibility(View.INVISIBLE);
        imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        try {
            // A missing or unreadable Uri leaves the stream null, which the decode below turns
            // into a null bitmap.
            openInputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            openInputStream = null;
            e.printStackTrace();
        }
       // decodeStream returns null when the stream is null or cannot be decoded; the screen then
       // closes with a message.
       originalBitmap = BitmapFactory.decodeStream(openInputStream);
        if (originalBitmap == null) {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Both sizes feed the 90% copy made by shrinkBitmap.
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen size is in pixels, and density is the display scale factor.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
        // Constructs a ZoomView sized to the screen and registers this activity's onTouch on it,
        // which returns false for every event.
        new ZoomView(this, screenWidth, screenHeight).setOnTouchListener(this);
        // currentBitmap is the working image for every frame. It starts as the 90% copy from
        // shrinkBitmap, not the decoded original.
        currentBitmap = shrinkBitmap();
        // Writes the working copy as a JPEG into the Temp folder and adds a MediaStore row for it.
        // The returned path is not kept.
        saveBitmap(currentBitmap);
        saveButton = (ImageButton) findViewById(R.id.save);
        eraserButton = (ImageButton) findViewById(R.id.eraser);
        flipButton = (ImageButton) findViewById(R.id.flip);
        mirrorButton = (ImageButton) findViewById(R.id.mirror);
        backgroundButton = (ImageButton) findViewById(R.id.backgrond_button);
        zoomPanLayout = (RelativeLayout) findViewById(R.id.ZoomPan_Layout);

        // GetSharedPreference gives null until the close button has stored firstTimeKey, and
        // firstTimeKey.equals(null) is false, so the close button is shown on every start until it
        // has been tapped once.
        if (!firstTimeKey.equals(GetSharedPreference())){
            closeZoomButton.setVisibility(View.VISIBLE);

        }
        // Tapping stores the key as its own value, which makes the check above true on later
        // starts and keeps the button hidden.
        closeZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceFirstTime(firstTimeKey);
                closeZoomButton.setVisibility(View.INVISIBLE);
            }
        });
        // The mirror is built after currentBitmap so that SetImage has both bitmaps ready for
        // frames 9 and 10.
        flippedBitmap = flip(currentBitmap);
        SetImage();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        // The eraser highlight stays blue while the dialog shows; the delayed runnable starts
        // ImageEraser, resets the highlight and dismisses the dialog.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserButton.setColorFilter(Color.BLUE);
                eraserText.setTextColor(Color.BLUE);
                // The 300 ms delay lets the progress dialog draw before the main thread is busy
                // starting ImageEraser.
                progressDialog = ProgressDialog.show(ImageLayoutFrames.this, "Please Wait", "Image is Processing");
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent openEraserScreen = new Intent(ImageLayoutFrames.this, ImageEraser.class);
                        // ImageEraser receives the current imageUri. After an earlier erase this
                        // is already the erased image's Uri, so erasing builds on earlier results.
                        openEraserScreen.putExtra("image_Uri", imageUri.toString());
                        startActivityForResult(openEraserScreen, ERASER_REQUEST);
                        eraserButton.setColorFilter(Color.WHITE);
                        eraserText.setTextColor(Color.WHITE);
                        progressDialog.dismiss();
                    }
                }, 300);
            }
        });
        // Toggles the frame strip. Opening it always hides the background strip and clears its
        // highlight, so at most one strip is open at a time.
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundsScroll.setVisibility(View.INVISIBLE);
                backgroundButton.setColorFilter(Color.WHITE);
                backgroundText.setTextColor(Color.WHITE);
                if (framesScroll.getVisibility() == View.INVISIBLE) {
                    framesScroll.setVisibility(View.VISIBLE);
                    mirrorButton.setColorFilter(Color.BLUE);
                    mirrorText.setTextColor(Color.BLUE);
                } else {
                    framesScroll.setVisibility(View.INVISIBLE);
                    mirrorButton.setColorFilter(Color.WHITE);
                    mirrorText.setTextColor(Color.WHITE);
                }

            }
        });
        // Mirror of the handler above for the background strip: it hides the frame strip and its
        // highlight, then toggles its own strip and tint.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                framesScroll.setVisibility(View.INVISIBLE);
                mirrorButton.setColorFilter(Color.WHITE);
                mirrorText.setTextColor(Color.WHITE);
                if (backgroundsScroll.getVisibility() == View.INVISIBLE) {
                    backgroundsScroll.setVisibility(View.VISIBLE);
                    backgroundButton.setColorFilter(Color.BLUE);
                    backgroundText.setTextColor(Color.BLUE);
                } else {
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                    backgroundButton.setColorFilter(Color.WHITE);
                    backgroundText.setTextColor(Color.WHITE);
                }

            }
        });
        // The flip state starts off, matching the unflipped bitmaps built above.
        isFlipped = false;
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipButton.setColorFilter(Color.BLUE);
                flipText.setTextColor(Color.BLUE);
                // The blue highlight lasts 200 ms, then a posted runnable turns the button back to
                // white.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(Color.WHITE);
                        flipText.setTextColor(Color.WHITE);
                    }
                }, 200);
                // isFlipped and the button icon track the state; two flips in a row bring back the
                // image as it was.
                if (!isFlipped) {
                    isFlipped = true;
                    flipButton.setImageResource(R.drawable.flip_2);
                } else {
                    isFlipped = false;
                    flipButton.setImageResource(R.drawable.flip);
                }
                // Both bitmaps are flipped so that flippedBitmap stays the mirror of
                // currentBitmap. After one flip, currentBitmap shows the mirrored image and
                // flippedBitmap the upright one.
                currentBitmap = flip(currentBitmap);
                flippedBitmap = flip(flippedBitmap);
                // The image views still hold the old bitmaps, so SetImage must hand them the new
                // ones.
                SetImage();
            }
        });
        // Frame 1 and background 1 start highlighted to match the initial state set in
        // InitializeViews.
        selectedFrameButton = (ImageButton) findViewById(R.id.frame1);
        selectedFrameButton.setColorFilter(Color.BLUE);
        selectedBackgroundButton = (ImageButton) findViewById(R.id.backgrond1);
        selectedBackgroundButton.setBackgroundColor(getResources().getColor(R.color.text_color1));

        noButton = (Button) findViewById(R.id.no);
        yesButton = (Button) findViewById(R.id.yes);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        // The exit prompt starts hidden; onBackPressed shows it, and the no and yes buttons below
        // handle the two answers.
        exitLayout.setVisibility(View.INVISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Only the yes answer ends the activity, since onBackPressed itself never calls finish.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        });
    }

    /**
     * Returns a new horizontally mirrored copy. preScale(-1, 1) negates x, and createBitmap moves
     * the transformed result back to start at 0,0. The copy's density is set to DENSITY_DEFAULT,
     * 160 dpi. It uses the same transform as flip.
     */
    public Bitmap mirrorBitmap(Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return dst;

    }

    /**
     * Looks up every background button, frame container and frame slot, shows only the first
     * frame, and sets the garden_1 drawable as the starting background. Every id used here must
     * exist in activity_image_layout_frames, because later methods use these fields without null
     * checks.
     */
    public void InitializeViews() {
        backgrond1 = (ImageButton) findViewById(R.id.backgrond1);
        backgrond2 = (ImageButton) findViewById(R.id.backgrond2);
        backgrond3 = (ImageButton) findViewById(R.id.backgrond3);
        backgrond4 = (ImageButton) findViewById(R.id.backgrond4);
        backgrond5 = (ImageButton) findViewById(R.id.backgrond5);
        backgrond6 = (ImageButton) findViewById(R.id.backgrond6);
        backgrond7 = (ImageButton) findViewById(R.id.backgrond7);
        backgrond8 = (ImageButton) findViewById(R.id.backgrond8);
        backgrond9 = (ImageButton) findViewById(R.id.backgrond9);
        backgrond10 = (ImageButton) findViewById(R.id.backgrond10);
        backgrond11 = (ImageButton) findViewById(R.id.backgrond11);
        backgrond12 = (ImageButton) findViewById(R.id.backgrond12);
        backgrond13 = (ImageButton) findViewById(R.id.backgrond13);
        backgrond14 = (ImageButton) findViewById(R.id.backgrond14);
        backgrond15 = (ImageButton) findViewById(R.id.backgrond15);
        backgrond16 = (ImageButton) findViewById(R.id.backgrond16);
        backgrond17 = (ImageButton) findViewById(R.id.backgrond17);
        backgrond18 = (ImageButton) findViewById(R.id.backgrond18);
        backgrond19 = (ImageButton) findViewById(R.id.backgrond19);
        backgrond20 = (ImageButton) findViewById(R.id.backgrond20);
        backgrond21 = (ImageButton) findViewById(R.id.backgrond21);
        backgrond22 = (ImageButton) findViewById(R.id.backgrond22);
        backgrond23 = (ImageButton) findViewById(R.id.backgrond23);
        backgrond24 = (ImageButton) findViewById(R.id.backgrond24);
        backgrond25 = (ImageButton) findViewById(R.id.backgrond25);
        backgrond26 = (ImageButton) findViewById(R.id.backgrond26);
        backgrond27 = (ImageButton) findViewById(R.id.backgrond27);
        backgrond28 = (ImageButton) findViewById(R.id.backgrond28);
        backgrond29 = (ImageButton) findViewById(R.id.backgrond29);
        backgrond30 = (ImageButton) findViewById(R.id.backgrond30);
        firstFrame = (RelativeLayout) findViewById(R.id.First_Frame);
        secondFrame = (RelativeLayout) findViewById(R.id.Second_Frame);
        thirdFrame = (RelativeLayout) findViewById(R.id.Third_Frame);
        fourthFrame = (RelativeLayout) findViewById(R.id.Fourth_Frame);
        fifthFrame = (RelativeLayout) findViewById(R.id.Five_Frame);
        sixthFrame = (RelativeLayout) findViewById(R.id.Sixth_Frame);
        seventhFrame = (RelativeLayout) findViewById(R.id.Seven_Frame);
        eighthFrame = (RelativeLayout) findViewById(R.id.Eight_Frame);
        ninthFrame = (RelativeLayout) findViewById(R.id.Nine_Frame);
        tenthFrame = (RelativeLayout) findViewById(R.id.Ten_Frame);
        eleventhFrame = (RelativeLayout) findViewById(R.id.Leven_Frame);
        twelfthFrame = (RelativeLayout) findViewById(R.id.Twelve_Frame);
        thirteenthFrame = (RelativeLayout) findViewById(R.id.Thirteenth_Frame);
        fourteenthFrame = (RelativeLayout) findViewById(R.id.Fourteen_frame);
        // Only the first frame is visible at start, matching frame1's blue tint set in onCreate.
        firstFrame.setVisibility(View.VISIBLE);
        secondFrame.setVisibility(View.INVISIBLE);
        thirdFrame.setVisibility(View.INVISIBLE);
        fourthFrame.setVisibility(View.INVISIBLE);
        fifthFrame.setVisibility(View.INVISIBLE);
        sixthFrame.setVisibility(View.INVISIBLE);
        seventhFrame.setVisibility(View.INVISIBLE);
        eighthFrame.setVisibility(View.INVISIBLE);
        ninthFrame.setVisibility(View.INVISIBLE);
        tenthFrame.setVisibility(View.INVISIBLE);
        eleventhFrame.setVisibility(View.INVISIBLE);
        twelfthFrame.setVisibility(View.INVISIBLE);
        thirteenthFrame.setVisibility(View.INVISIBLE);
        fourteenthFrame.setVisibility(View.INVISIBLE);
        backgroundImage = (ImageView) findViewById(R.id.background);
        backgroundImage.setImageResource(R.drawable.garden_1);
        frame1Image1 = (ImageView) findViewById(R.id.imagef1_1);
        frame1Image2 = (ImageView) findViewById(R.id.imagef1_2);
        frame1Image3 = (ImageView) findViewById(R.id.imagef1_3);
        frame1Image4 = (ImageView) findViewById(R.id.imagef1_4);
        frame1Image5 = (ImageView) findViewById(R.id.imagef1_5);
        frame1Image6 = (ImageView) findViewById(R.id.imagef1_6);
        frame2Image1 = (ImageView) findViewById(R.id.imagef2_1);
        frame2Image2 = (ImageView) findViewById(R.id.imagef2_2);
        frame2Image3 = (ImageView) findViewById(R.id.imagef2_3);
        frame2Image4 = (ImageView) findViewById(R.id.imagef2_4);
        frame2Image5 = (ImageView) findViewById(R.id.imagef2_5);
        frame2Image6 = (ImageView) findViewById(R.id.imagef2_6);
        frame3Image1 = (ImageView) findViewById(R.id.imagef3_1);
        frame3Image2 = (ImageView) findViewById(R.id.imagef3_2);
        frame3Image3 = (ImageView) findViewById(R.id.imagef3_3);
        frame3Image4 = (ImageView) findViewById(R.id.imagef3_4);
        frame3Image5 = (ImageView) findViewById(R.id.imagef3_5);
        frame4Image1 = (ImageView) findViewById(R.id.imagef4_1);
        frame4Image2 = (ImageView) findViewById(R.id.imagef4_2);
        frame4Image3 = (ImageView) findViewById(R.id.imagef4_3);
        frame4Image4 = (ImageView) findViewById(R.id.imagef4_4);
        frame4Image5 = (ImageView) findViewById(R.id.imagef4_5);
        frame5Image1 = (ImageView) findViewById(R.id.imagef5_1);
        frame5Image2 = (ImageView) findViewById(R.id.imagef5_2);
        frame5Image3 = (ImageView) findViewById(R.id.imagef5_3);
        frame5Image4 = (ImageView) findViewById(R.id.imagef5_4);
        frame5Image5 = (ImageView) findViewById(R.id.imagef5_5);
        frame5Image6 = (ImageView) findViewById(R.id.imagef5_6);
        frame5Image7 = (ImageView) findViewById(R.id.imagef5_7);
        frame5Image8 = (ImageView) findViewById(R.id.imagef5_8);
        frame5Image9 = (ImageView) findViewById(R.id.imagef5_9);
        frame6Image1 = (ImageView) findViewById(R.id.imagef6_1);
        frame6Image2 = (ImageView) findViewById(R.id.imagef6_2);
        frame6Image3 = (ImageView) findViewById(R.id.imagef6_3);
        frame7Image1 = (ImageView) findViewById(R.id.imagef7_1);
        frame7Image2 = (ImageView) findViewById(R.id.imagef7_2);
        frame7Image3 = (ImageView) findViewById(R.id.imagef7_3);
        frame8Image1 = (ImageView) findViewById(R.id.imagef8_1);
        frame8Image2 = (ImageView) findViewById(R.id.imagef8_2);
        frame8Image3 = (ImageView) findViewById(R.id.imagef8_3);
        frame8Image4 = (ImageView) findViewById(R.id.imagef8_4);
        frame8Image5 = (ImageView) findViewById(R.id.imagef8_5);
        frame8Image6 = (ImageView) findViewById(R.id.imagef8_6);
        frame8Image7 = (ImageView) findViewById(R.id.imagef8_7);
        frame8Image8 = (ImageView) findViewById(R.id.imagef8_8);
        frame8Image9 = (ImageView) findViewById(R.id.imagef8_9);
        frame9Image1 = (ImageView) findViewById(R.id.imagef9_1);
        frame9Image2 = (ImageView) findViewById(R.id.imagef9_2);
        frame9Image3 = (ImageView) findViewById(R.id.imagef9_3);
        frame9Image4 = (ImageView) findViewById(R.id.imagef9_4);
        frame9Image5 = (ImageView) findViewById(R.id.imagef9_5);
        frame9Image6 = (ImageView) findViewById(R.id.imagef9_6);
        frame10Image1 = (ImageView) findViewById(R.id.imagef10_1);
        frame10Image2 = (ImageView) findViewById(R.id.imagef10_2);
        frame10Image3 = (ImageView) findViewById(R.id.imagef10_3);
        frame10Image4 = (ImageView) findViewById(R.id.imagef10_4);
        frame10Image5 = (ImageView) findViewById(R.id.imagef10_5);
        frame10Image6 = (ImageView) findViewById(R.id.imagef10_6);
        frame11Image1 = (ImageView) findViewById(R.id.imagef11_1);
        frame11Image2 = (ImageView) findViewById(R.id.imagef11_2);
        frame11Image3 = (ImageView) findViewById(R.id.imagef11_3);
        frame11Image4 = (ImageView) findViewById(R.id.imagef11_4);
        frame11Image5 = (ImageView) findViewById(R.id.imagef11_5);
        frame11Image6 = (ImageView) findViewById(R.id.imagef11_6);
        frame11Image7 = (ImageView) findViewById(R.id.imagef11_7);
        frame11Image8 = (ImageView) findViewById(R.id.imagef11_8);
        frame11Image9 = (ImageView) findViewById(R.id.imagef11_9);
        frame12Image1 = (ImageView) findViewById(R.id.imagef12_1);
        frame12Image2 = (ImageView) findViewById(R.id.imagef12_2);
        frame12Image3 = (ImageView) findViewById(R.id.imagef12_3);
        frame12Image4 = (ImageView) findViewById(R.id.imagef12_4);
        frame12Image5 = (ImageView) findViewById(R.id.imagef12_5);
        frame12Image6 = (ImageView) findViewById(R.id.imagef12_6);
        frame12Image7 = (ImageView) findViewById(R.id.imagef12_7);
        frame12Image8 = (ImageView) findViewById(R.id.imagef12_8);
        frame12Image9 = (ImageView) findViewById(R.id.imagef12_9);
        frame13Image1 = (ImageView) findViewById(R.id.imagef13_1);
        frame13Image2 = (ImageView) findViewById(R.id.imagef13_2);
        frame13Image3 = (ImageView) findViewById(R.id.imagef13_3);
        frame13Image4 = (ImageView) findViewById(R.id.imagef13_4);
        frame13Image5 = (ImageView) findViewById(R.id.imagef13_5);
        frame14Image1 = (ImageView) findViewById(R.id.imagef14_1);
        frame14Image2 = (ImageView) findViewById(R.id.imagef14_2);
        frame14Image3 = (ImageView) findViewById(R.id.imagef14_3);
        frame14Image4 = (ImageView) findViewById(R.id.imagef14_4);
        frame14Image5 = (ImageView) findViewById(R.id.imagef14_5);
    }

    /**
     * Click handler for the frame buttons. It moves the blue tint to the clicked button, hides
     * every frame with resetviews, then shows the frame that matches the button's id. v must be an
     * ImageButton, and an id outside frame1 to frame14 leaves all frames hidden.
     */
    public void OnClickFrames(View v) {
        if (selectedFrameButton != null) {
            selectedFrameButton.setColorFilter(Color.WHITE);
        }
        selectedFrameButton = (ImageButton) v;
        selectedFrameButton.setColorFilter(Color.BLUE);
        // resetviews runs before the switch so that only the chosen frame is left visible.
        resetviews();
        switch (v.getId()) {
            case R.id.frame1:
                firstFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame2:
                secondFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame3:
                thirdFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame4:
                fourthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame5:
                fifthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame6:
                sixthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame7:
                seventhFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame8:
                eighthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame9:
                ninthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame10:
                tenthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame11:
                eleventhFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame12:
                twelfthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame13:
                thirteenthFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.frame14:
                fourteenthFrame.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Click handler for the background buttons; it moves the highlight first, then sets the
     * drawable. Button numbers do not always match drawable numbers: backgrond1 shows garden_25
     * and backgrond25 shows garden_1, while backgrond7 shows garden_7. An unknown id only moves
     * the highlight.
     */
    public void SetBackground(View v) {
        selectBackgroundButton(v);
        switch (v.getId()) {
            case R.id.backgrond1:
                backgroundImage.setImageResource(R.drawable.garden_25);
                break;
            case R.id.backgrond2:
                backgroundImage.setImageResource(R.drawable.garden_26);
                break;
            case R.id.backgrond3:
                backgroundImage.setImageResource(R.drawable.garden_23);
                break;
            case R.id.backgrond4:
                backgroundImage.setImageResource(R.drawable.garden_21);
                break;
            case R.id.backgrond5:
                backgroundImage.setImageResource(R.drawable.garden_12);
                break;
            case R.id.backgrond6:
                backgroundImage.setImageResource(R.drawable.garden_6);
                break;
            case R.id.backgrond7:
                backgroundImage.setImageResource(R.drawable.garden_7);
                break;
            case R.id.backgrond8:
                backgroundImage.setImageResource(R.drawable.garden_8);
                break;
            case R.id.backgrond9:
                backgroundImage.setImageResource(R.drawable.garden_9);
                break;
            case R.id.backgrond10:
                backgroundImage.setImageResource(R.drawable.garden_10);
                break;
            case R.id.backgrond11:
                backgroundImage.setImageResource(R.drawable.garden_11);
                break;
            case R.id.backgrond12:
                backgroundImage.setImageResource(R.drawable.garden_5);
                break;
            case R.id.backgrond13:
                backgroundImage.setImageResource(R.drawable.garden_13);
                break;
            case R.id.backgrond14:
                backgroundImage.setImageResource(R.drawable.garden_14);
                break;
            case R.id.backgrond15:
                backgroundImage.setImageResource(R.drawable.garden_15);
                break;
            case R.id.backgrond16:
                backgroundImage.setImageResource(R.drawable.garden_16);
                break;
            case R.id.backgrond17:
                backgroundImage.setImageResource(R.drawable.garden_17);
                break;
            case R.id.backgrond18:
                backgroundImage.setImageResource(R.drawable.garden_18);
                break;
            case R.id.backgrond19:
                backgroundImage.setImageResource(R.drawable.garden_19);
                break;
            case R.id.backgrond20:
                backgroundImage.setImageResource(R.drawable.garden_20);
                break;
            case R.id.backgrond21:
                backgroundImage.setImageResource(R.drawable.garden_4);
                break;
            case R.id.backgrond22:
                backgroundImage.setImageResource(R.drawable.garden_22);
                break;
            case R.id.backgrond23:
                backgroundImage.setImageResource(R.drawable.garden_3);
                break;
            case R.id.backgrond24:
                backgroundImage.setImageResource(R.drawable.garden_24);
                break;
            case R.id.backgrond25:
                backgroundImage.setImageResource(R.drawable.garden_1);
                break;
            case R.id.backgrond26:
                backgroundImage.setImageResource(R.drawable.garden_2);
                break;
            case R.id.backgrond27:
                backgroundImage.setImageResource(R.drawable.garden_27);
                break;
            case R.id.backgrond28:
                backgroundImage.setImageResource(R.drawable.garden_28);
                break;
            case R.id.backgrond29:
                backgroundImage.setImageResource(R.drawable.garden_29);
                break;
            case R.id.backgrond30:
                backgroundImage.setImageResource(R.drawable.garden_30);
                break;

        }
    }

    /**
     * Hands the current bitmaps to every slot. An image view keeps the Bitmap object it was given,
     * so this must run again whenever currentBitmap or flippedBitmap is replaced, as onCreate, the
     * flip button and the eraser result do.
     */
    public void SetImage() {
        frame1Image1.setImageBitmap(currentBitmap);
        frame1Image2.setImageBitmap(currentBitmap);
        frame1Image3.setImageBitmap(currentBitmap);
        frame1Image4.setImageBitmap(currentBitmap);
        frame1Image5.setImageBitmap(currentBitmap);
        frame1Image6.setImageBitmap(currentBitmap);
        frame2Image1.setImageBitmap(currentBitmap);
        frame2Image2.setImageBitmap(currentBitmap);
        frame2Image3.setImageBitmap(currentBitmap);
        frame2Image4.setImageBitmap(currentBitmap);
        frame2Image5.setImageBitmap(currentBitmap);
        frame2Image6.setImageBitmap(currentBitmap);
        frame3Image1.setImageBitmap(currentBitmap);
        frame3Image2.setImageBitmap(currentBitmap);
        frame3Image3.setImageBitmap(currentBitmap);
        frame3Image4.setImageBitmap(currentBitmap);
        frame3Image5.setImageBitmap(currentBitmap);
        frame4Image1.setImageBitmap(currentBitmap);
        frame4Image2.setImageBitmap(currentBitmap);
        frame4Image3.setImageBitmap(currentBitmap);
        frame4Image4.setImageBitmap(currentBitmap);
        frame4Image5.setImageBitmap(currentBitmap);
        frame5Image1.setImageBitmap(currentBitmap);
        frame5Image2.setImageBitmap(currentBitmap);
        frame5Image3.setImageBitmap(currentBitmap);
        frame5Image4.setImageBitmap(currentBitmap);
        frame5Image5.setImageBitmap(currentBitmap);
        frame5Image6.setImageBitmap(currentBitmap);
        frame5Image7.setImageBitmap(currentBitmap);
        frame5Image8.setImageBitmap(currentBitmap);
        frame5Image9.setImageBitmap(currentBitmap);
        frame6Image1.setImageBitmap(currentBitmap);
        frame6Image2.setImageBitmap(currentBitmap);
        frame6Image3.setImageBitmap(currentBitmap);
        frame7Image1.setImageBitmap(currentBitmap);
        frame7Image2.setImageBitmap(currentBitmap);
        frame7Image3.setImageBitmap(currentBitmap);
        frame8Image1.setImageBitmap(currentBitmap);
        frame8Image2.setImageBitmap(currentBitmap);
        frame8Image3.setImageBitmap(currentBitmap);
        frame8Image4.setImageBitmap(currentBitmap);
        frame8Image5.setImageBitmap(currentBitmap);
        frame8Image6.setImageBitmap(currentBitmap);
        frame8Image7.setImageBitmap(currentBitmap);
        frame8Image8.setImageBitmap(currentBitmap);
        frame8Image9.setImageBitmap(currentBitmap);
        frame9Image1.setImageBitmap(currentBitmap);
        frame9Image2.setImageBitmap(currentBitmap);
        frame9Image3.setImageBitmap(currentBitmap);
        // Slots 4 to 6 of frames 9 and 10 take the mirrored bitmap; all other slots take
        // currentBitmap.
        frame9Image4.setImageBitmap(flippedBitmap);
        frame9Image5.setImageBitmap(flippedBitmap);
        frame9Image6.setImageBitmap(flippedBitmap);
        frame10Image1.setImageBitmap(currentBitmap);
        frame10Image2.setImageBitmap(currentBitmap);
        frame10Image3.setImageBitmap(currentBitmap);
        frame10Image4.setImageBitmap(flippedBitmap);
        frame10Image5.setImageBitmap(flippedBitmap);
        frame10Image6.setImageBitmap(flippedBitmap);
        frame11Image1.setImageBitmap(currentBitmap);
        frame11Image2.setImageBitmap(currentBitmap);
        frame11Image3.setImageBitmap(currentBitmap);
        frame11Image4.setImageBitmap(currentBitmap);
        frame11Image5.setImageBitmap(currentBitmap);
        frame11Image6.setImageBitmap(currentBitmap);
        frame11Image7.setImageBitmap(currentBitmap);
        frame11Image8.setImageBitmap(currentBitmap);
        frame11Image9.setImageBitmap(currentBitmap);
        frame12Image1.setImageBitmap(currentBitmap);
        frame12Image2.setImageBitmap(currentBitmap);
        frame12Image3.setImageBitmap(currentBitmap);
        frame12Image4.setImageBitmap(currentBitmap);
        frame12Image5.setImageBitmap(currentBitmap);
        frame12Image6.setImageBitmap(currentBitmap);
        frame12Image7.setImageBitmap(currentBitmap);
        frame12Image8.setImageBitmap(currentBitmap);
        frame12Image9.setImageBitmap(currentBitmap);
        frame13Image1.setImageBitmap(currentBitmap);
        frame13Image2.setImageBitmap(currentBitmap);
        frame13Image3.setImageBitmap(currentBitmap);
        frame13Image4.setImageBitmap(currentBitmap);
        frame13Image5.setImageBitmap(currentBitmap);
        frame14Image1.setImageBitmap(currentBitmap);
        frame14Image2.setImageBitmap(currentBitmap);
        frame14Image3.setImageBitmap(currentBitmap);
        frame14Image4.setImageBitmap(currentBitmap);
        frame14Image5.setImageBitmap(currentBitmap);
        // Alpha runs from 0 to 255, where 255 is opaque. Slot 1 of frames 1 to 4 is left unchanged
        // here, and later slots fade: frame 1 goes 240, 210, 167, 127, 100. Frames 6, 7 and 9 to
        // 14 get no alpha here.
        frame1Image2.setAlpha(240);
        frame1Image3.setAlpha(210);
        frame1Image4.setAlpha(167);
        frame1Image5.setAlpha(127);
        frame1Image6.setAlpha(100);
        frame2Image2.setAlpha(240);
        frame2Image3.setAlpha(210);
        frame2Image4.setAlpha(167);
        frame2Image5.setAlpha(127);
        frame2Image6.setAlpha(127);
        frame3Image2.setAlpha(240);
        frame3Image3.setAlpha(210);
        frame3Image4.setAlpha(127);
        frame3Image5.setAlpha(100);
        frame4Image2.setAlpha(240);
        frame4Image3.setAlpha(210);
        frame4Image4.setAlpha(127);
        frame4Image5.setAlpha(100);
        // Frame 5 runs the other way: its first slot is the faintest at 127, and alpha rises to
        // 240 by slot 6. Slots 7 to 9 are not set here.
        frame5Image1.setAlpha(127);
        frame5Image2.setAlpha(180);
        frame5Image3.setAlpha(180);
        frame5Image4.setAlpha(210);
        frame5Image5.setAlpha(210);
        frame5Image6.setAlpha(240);
        frame5Image6.setAlpha(240);
        // Frame 8 fades in pairs, from 220 for slots 4 and 5 down to 127 for slots 8 and 9; slots
        // 1 to 3 are not set.
        frame8Image4.setAlpha(220);
        frame8Image5.setAlpha(220);
        frame8Image6.setAlpha(180);
        frame8Image7.setAlpha(180);
        frame8Image8.setAlpha(127);
        frame8Image9.setAlpha(127);
    }

    /**
     * The concatenation gives "isFirstTimetrue". This is both the preference key and, once the
     * help has been closed, the stored value.
     */
    String firstTimeKey = "isFirstTime" + true;

    /**
     * Stores s under firstTimeKey in the private "helpFirstTime" preferences, which
     * GetSharedPreference reads back.
     */
    public void SharedPreferenceFirstTime(String s) {
        SharedPreferences sp = getSharedPreferences("helpFirstTime", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(firstTimeKey, s);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new horizontally mirrored copy of src and leaves src as it was. It is used for
     * both currentBitmap and flippedBitmap, so applying it twice gives back the original
     * orientation.
     */
    public Bitmap flip(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return dst;
    }

    /**
     * Vertical counterpart of flip: preScale(1, -1) mirrors top to bottom, with the same density
     * setting.
     */
    public Bitmap flip2(Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return dst;
    }

    /**
     * Renders the rootRelative view into a new ARGB_8888 bitmap. The drawing-cache copy supplies
     * only the width and height; the pixels come from drawing photoView onto a fresh canvas.
     */
    public Bitmap getScreenShot() {
        View photoView = findViewById(R.id.rootRelative);
        photoView.setDrawingCacheEnabled(true);
        Bitmap cacheCopy = Bitmap.createBitmap(photoView.getDrawingCache());
        photoView.setDrawingCacheEnabled(false);
        Bitmap fullBitmap = Bitmap.createBitmap(cacheCopy.getWidth(),
                cacheCopy.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(fullBitmap));
        return fullBitmap;
    }

    /**
     * Resets the gallery button's layout and the previously selected background button to the
     * default color, then highlights the clicked one. SetBackground calls it before changing the
     * image, and view must be an ImageButton.
     */
    public void selectBackgroundButton(View view) {
        findViewById(R.id.gallery_LLayout).setBackgroundColor(getResources().getColor(R.color.button_default1));
        if (selectedBackgroundButton != null) {
            selectedBackgroundButton.setBackgroundColor(getResources().getColor(R.color.button_default1));
        }
        selectedBackgroundButton = (ImageButton) view;
        selectedBackgroundButton.setBackgroundColor(getResources().getColor(R.color.text_color1));
    }

    /**
     * Returns null until SharedPreferenceFirstTime has been called once on this install.
     */
    public String GetSharedPreference() {
        SharedPreferences sp = getSharedPreferences("helpFirstTime", MODE_PRIVATE);
        return sp.getString(firstTimeKey, null);
    }

    /**
     * Hides all fourteen frames; OnClickFrames then shows the chosen one.
     */
    public void resetviews() {
        firstFrame.setVisibility(View.INVISIBLE);
        secondFrame.setVisibility(View.INVISIBLE);
        thirdFrame.setVisibility(View.INVISIBLE);
        fourthFrame.setVisibility(View.INVISIBLE);
        fifthFrame.setVisibility(View.INVISIBLE);
        sixthFrame.setVisibility(View.INVISIBLE);
        seventhFrame.setVisibility(View.INVISIBLE);
        eighthFrame.setVisibility(View.INVISIBLE);
        ninthFrame.setVisibility(View.INVISIBLE);
        tenthFrame.setVisibility(View.INVISIBLE);
        eleventhFrame.setVisibility(View.INVISIBLE);
        twelfthFrame.setVisibility(View.INVISIBLE);
        thirteenthFrame.setVisibility(View.INVISIBLE);
        fourteenthFrame.setVisibility(View.INVISIBLE);

    }

    /**
     * Shared by saveImage and the eraser button. Each show overwrites the field, and the delayed
     * runnable dismisses whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;

    /**
     * Tints the save button and shows a progress dialog. 500 ms later, on the main thread, it
     * captures the screen, writes it with FinalsaveBitmap and opens ShareImage. The delay lets the
     * dialog draw before the capture and the file writing keep the main thread busy.
     */
    public void saveImage() {
        saveButton.setColorFilter(Color.BLUE);
        saveText.setTextColor(Color.BLUE);
        progressDialog = ProgressDialog.show(ImageLayoutFrames.this, "Please Wait", "Image is saving");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FinalsaveBitmap(getScreenShot());
                Intent shareScreen = new Intent(ImageLayoutFrames.this, ShareImage.class);
                // savedImageUri is set by FinalsaveBitmap on the line above, or null when writing
                // failed. ShareImage expects it under "imageToShare-uri".
                if (savedImageUri != null) {
                    shareScreen.putExtra("imageToShare-uri", savedImageUri.toString());
                    startActivity(shareScreen);
                } else {
                    Toast.makeText(ImageLayoutFrames.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                }
                // The highlight and dialog are reset on both outcomes, saved or not.
                saveButton.setColorFilter(Color.WHITE);
                saveText.setTextColor(Color.WHITE);
                progressDialog.dismiss();
            }
        }, 500);
    }

    /**
     * The data Uri is a bare folder path, not a content Uri. The result returns to
     * onActivityResult under IMAGE_GALLERY_REQUEST, where the pick becomes the background.
     */
    public void openGallery(View v) {
        // pick an image, starting from the Pictures directory
        Intent captureIntent = new Intent(Intent.ACTION_PICK);
        String pictureDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        Uri data = Uri.parse(pictureDirectoryPath);
        captureIntent.setDataAndType(data, "image/*");
        startActivityForResult(captureIntent, IMAGE_GALLERY_REQUEST);

    }

    /**
     * Writes bmp as a PNG to the "Echo Garden Effect" folder on external storage, sets
     * savedImageUri, asks the media scanner to index the file, inserts a MediaStore row and then
     * deletes CropView.myDir recursively. On a write failure it returns early with savedImageUri
     * null and skips the scan, the row and the cleanup.
     */
    public void FinalsaveBitmap(Bitmap bmp) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + "Echo Garden Effect");
        // mkdirs creates the folder and any missing parents. Its result is not checked, so a
        // folder that cannot be made shows up as a write failure below.
        myDir.mkdirs();
        Random generator = new Random();
        // nextInt(10000) gives 0 to 9999, so names run from "Image-0.jpg" to "Image-9999.jpg". A
        // number already taken is drawn again, so an older picture is never replaced.
        int n = generator.nextInt(10000);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        while (file.exists()) {
            fname = "Image-" + generator.nextInt(10000) + ".jpg";
            file = new File(myDir, fname);
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            myDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // No Uri is handed on when writing failed; saveImage then opens no share screen.
            savedImageUri = null;
            return;
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Above LOLLIPOP_MR1 (API 22), that is from API 23, a FileProvider content Uri with
            // authority packageName + ".provider" is used, which needs a matching provider entry
            // in the manifest. Older versions get a plain file Uri.
            savedImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            Log.d("getImageUrl", "getImageUrl 2==" + savedImageUri);
        } else {
            savedImageUri = Uri.parse(file.toURI().toString());
            Log.d("getImageUrl", "getImageUrl 3==" + savedImageUri);

        }

        // The scan request carries whichever Uri form was chosen above.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(savedImageUri);
        sendBroadcast(scanFileIntent);

        ContentValues values = new ContentValues();
        // DATE_TAKEN is in milliseconds since the epoch, which is what System.currentTimeMillis
        // gives.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        // The DATA column receives the file's path, in both Uri forms.
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // CropView.myDir and all its contents are deleted after every successful save.
        deleteRecursive(CropView.myDir);
    }

    /**
     * Deletes children before the directory itself, because File.delete removes only empty
     * directories. Failures at any level are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Writes bmp as a JPEG at quality 90 into the Temp folder under a random name from Image-0.jpg
     * to Image-9999.jpg, and adds a MediaStore row for it. Unlike FinalsaveBitmap, a name already
     * in use is taken over: the old file is deleted first. No Uri is kept.
     */
    public void saveBitmap(Bitmap bmp) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Temp");
        myDir.mkdirs();
        Random generator = new Random();
        int n = generator.nextInt(10000);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // no MediaStore row for a file that was not written
            return;
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        Uri uri = Uri.fromFile(file.getAbsoluteFile());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, uri.getPath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Path of the image last picked from the gallery. resolvePath sets it in onActivityResult and
     * rotateByExif reads it; it is null when resolution failed.
     */
    String imagePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // galleryRequestCode is 200 but the gallery picker uses IMAGE_GALLERY_REQUEST (20), so
        // this block runs for the gallery result and also for the eraser result (ERASER_REQUEST,
        // 2). Each of those is then matched again by its own inner or later check.
        if (requestCode != galleryRequestCode) {
            // A gallery pick returns request code 20 with RESULT_OK; a cancelled pick has another
            // result code and skips both blocks.
            if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
                InputStream inputStream = null;
                Bitmap bitmap = null;
                // If the picker returned no Uri, the exceptions that follow are caught by the
                // handlers around them, and the background stays as it was.
                Uri selectedUri = data.getData();

                try {
                    // resolvePath declares Throwable, so it is caught as Throwable. A failed
                    // lookup leaves imagePath null, and the image is then used without EXIF
                    // rotation.
                    imagePath = resolvePath(this, selectedUri);
                } catch (Throwable e) {
                    imagePath = null;
                    e.printStackTrace();
                }
                try {
                    System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ path " + imagePath + "          " + selectedUri);
                    try {
                        inputStream = getContentResolver().openInputStream(selectedUri);
                    } catch (FileNotFoundException e1) {
                        inputStream = null;
                        e1.printStackTrace();
                    }
                    // decodeStream gives null for a null stream or unreadable data. rotateByExif
                    // then returns that null, scaleToFit fails on it, and the catch below leaves
                    // the background unchanged.
                    bitmap = BitmapFactory.decodeStream(inputStream);

                    // rotateByExif reads imagePath, which is filled by resolvePath just above,
                    // or null if resolvePath threw.
                    bitmap = rotateByExif(bitmap);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();

                    // scaleToFit keeps the aspect ratio and fits the image inside the screen: 4000
                    // x 3000 on a 1920 x 1080 screen becomes 1440 x 1080.
                    backgroundImage.setImageBitmap(scaleToFit(bitmap, metrics.widthPixels, metrics.heightPixels));
                    System.out.println("###### " + data.getData());
                } catch (Exception e1) {
                }
            }

            // Runs for the same gallery result right after the block above. It returns early when
            // the picker gave no Uri, otherwise it decodes the image again and sets the background
            // once more.
            if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {

                Bitmap bitmap = null;
                InputStream inputStream = null;
                try {
                    Uri selectedUri = data.getData();
                    // Returning here ends onActivityResult before the eraser check, which cannot
                    // match a gallery request code anyway.
                    if (selectedUri == null) {
                        return;
                    }

                    try {
                        imagePath = resolvePath(this, selectedUri);
                    } catch (Throwable e) {
                        imagePath = null;
                        e.printStackTrace();
                    }
                    try {
                        // A missing file leaves inputStream null, which decodeStream turns into a
                        // null bitmap.
                        inputStream = getContentResolver().openInputStream(selectedUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {

                        bitmap = BitmapFactory.decodeStream(inputStream);
                        bitmap = rotateByExif(bitmap);
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        backgroundImage.setImageBitmap(scaleToFit(bitmap, metrics.widthPixels, metrics.heightPixels));
                        System.out.println("###### " + data.getData());
                    } catch (Exception e1) {

                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }
        // Runs for ImageEraser's result whatever happened above, because ERASER_REQUEST also
        // passes the outer check.
        if (requestCode == ERASER_REQUEST && resultCode == RESULT_OK) {
            String erasedImagePath;
            // ImageEraser returns its result Uri string under "erase_image". Without it, or
            // with a null value, nothing changes.
            erasedImagePath = data.getStringExtra("erase_image");
            Log.d("data1", "geturi==" + erasedImagePath);
            if (erasedImagePath != null) {
                // imageUri is replaced so that the next eraser session starts from the erased
                // image.
                imageUri = Uri.parse(erasedImagePath);
                try {
                    openInputStream = getContentResolver().openInputStream(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The erased image is decoded at full size, without shrinkBitmap's 90% scaling or
                // any EXIF rotation. It is flipped again when the flip is on, and flippedBitmap is
                // made its mirror again.
                currentBitmap = BitmapFactory.decodeStream(openInputStream);
                if (isFlipped) {
                    currentBitmap = flip(currentBitmap);
                }
                flippedBitmap = flip(currentBitmap);
                // The new bitmaps reach every frame only through this call.
                SetImage();
            }

        }
    }

    /**
     * Only the 90, 180 and 270 degree EXIF orientations are applied. Mirrored or transposed
     * orientations leave the bitmap unrotated, as does EXIF data that cannot be read.
     */
    public Bitmap rotateByExif(Bitmap myBitmap) {
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orient = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rot = 0;
            // ORIENTATION_ROTATE_90 on a 4000 x 3000 bitmap yields a 3000 x 4000 copy turned
            // clockwise by 90 degrees.
            switch (orient) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rot = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rot = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rot = 270;
                    break;
                }
            }

            if (rot != 0) {
                final int width = myBitmap.getWidth();
                final int height = myBitmap.getHeight();
                Matrix mat = new Matrix();
                mat.preRotate(rot);

                // createBitmap returns a new bitmap; the input is not recycled.
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, mat, false);


            }
            return myBitmap;
        } catch (IOException | RuntimeException e) {
            return myBitmap;
        }
    }

    /**
     * Scales firstBitmap by one factor, the smaller of the two screen-to-image ratios, so the
     * result fits inside sWidth x sHeight with its aspect ratio kept. An image of exactly that
     * size keeps its dimensions. A smaller image is scaled up the same way: 960 x 540 into 1920 x
     * 1080 gives factors 2.0 and 2.0 and a 1920 x 1080 result.
     */
    public Bitmap scaleToFit(Bitmap firstBitmap, int sWidth, int sHeight) {
        int width = firstBitmap.getWidth();
        int height = firstBitmap.getHeight();
        float scaleWidth = ((float) sWidth) / width;
        float scaleHeight = ((float) sHeight) / height;
        if (height != sHeight || width != sWidth) {

            if (scaleWidth < scaleHeight) {
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = scaleHeight;
            }

            // The casts truncate, so a side can come out one pixel short: 333 scaled by 0.5 gives
            // 166.
            width = (int) (width * scaleWidth);
            height = (int) (height * scaleHeight);
        }

        // The filter flag turns on bilinear filtering while resampling.
        return Bitmap.createScaledBitmap(firstBitmap, width, height, true);
    }

    /**
     * Same Uri-to-path rules as getPath, including the KitKat flag and the media documents branch.
     * It is declared to throw Throwable, and its caller in onActivityResult catches that. It
     * returns null for a Uri whose scheme is neither content nor file.
     */
    public static String resolvePath(final Context context, final Uri uri)
            throws Throwable {
        String filePath = String.valueOf(uri);
        String[] split = filePath.split("/");
        String fid;
        Integer sdkVersion = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sdkVersion = 1;
        }

        if (sdkVersion != null && filePath.contains("media.documents")) {
            int lastSlash = split.length - 1;
            fid = split[lastSlash];
            // The segment "image%3A42" splits into type "image" and id "42", and the id becomes
            // the _id selection argument.
            String[] splitId = fid.split("%3A");
            String type = splitId[0];

            Uri contentUri = null;
            try {
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return queryDataColumn(context, contentUri, "_id=?", new String[]{splitId[1]});
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(context, uri, null, null);
            } else {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return uri.getPath();
                }
            }
        }

        return null;
    }

    /**
     * Reads the "_data" column of the first row that the query returns, or null when there is no
     * row or no cursor. The finally block closes the cursor on every path, including exceptions.
     */
    public static String queryDataColumn(final Context context, Uri contentUri, final String selection,
                                         final String[] selectionArgs) throws Throwable {

        final String column = "_data";
        final String[] projection = {
                column
        };

        Cursor cursor = null;
        try {
            if ((cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs,
                    null)) != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * File last written by savePhoto; each call replaces it.
     */
    File imageFileName;

    /**
     * Writes bitmap as a PNG named from the current time into the "Echo Garden Effect " folder;
     * that name ends in a space, so it is a different folder from FinalsaveBitmap's. It then
     * recycles the bitmap and broadcasts a scan request for the file Uri. Callers must not use
     * bitmap afterwards.
     */
    public void savePhoto(Bitmap bitmap) {

        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/Echo Garden Effect ");
        // mkdir creates only the folder itself, not missing parents, and its result is not
        // checked.
        imageFileFolder.mkdir();
        FileOutputStream output = null;
        Calendar cal = Calendar.getInstance();
        StringBuilder mDate = new StringBuilder();
        // The fields are joined with no padding or separators, and MONTH is zero-based as Calendar
        // gives it. Different times can therefore share a name: minute 1 with second 12 and minute
        // 11 with second 2 both end in "112".
        mDate.append(String.valueOf(cal.get(Calendar.MONTH)))
                .append(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                .append(String.valueOf(cal.get(Calendar.YEAR)))
                .append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
                .append(String.valueOf(cal.get(Calendar.MINUTE)))
                .append(String.valueOf(cal.get(Calendar.SECOND)));
        imageFileName = new File(imageFileFolder, mDate.toString() + ".png");
        try {
            output = new FileOutputStream(imageFileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycling runs whether or not the write succeeded, and the Uri and scan below are
        // produced even when the file could not be written.
        if (!(bitmap == null) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // savedImageUri becomes a file Uri here, unlike the FileProvider Uri that FinalsaveBitmap
        // produces on API 23 and later.
        savedImageUri = Uri.fromFile(imageFileName);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(savedImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // the ZoomView handles its own touches
        return false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only shows the exit prompt; the yes button is what finishes
        // the activity.
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // On API 27 and later, landscape is requested from the Timer thread every 300 ms, starting
        // immediately. A new Timer is created on each resume and cancelled on pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }, 0, 300);
            System.out.println("%%%%%%%%%%% RESUME landscape");

        }
        // super.onResume runs after the timer is scheduled; the first landscape request may come
        // before or after it.
        super.onResume();
    }

    @Override
    public void onPause() {
        // mTimer stays null below API 27. After cancel it still holds the dead Timer, which the
        // next onResume replaces; a second cancel on it has no effect.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onPause();
    }
}
