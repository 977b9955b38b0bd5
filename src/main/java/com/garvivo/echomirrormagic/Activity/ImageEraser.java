/*
 * Lets the user erase parts of an image passed in by URI, then saves the edited result to a file
 * and returns that file's URI. onCreate decodes the image and initViews wires the buttons and seek
 * bars. setupEditor runs only after mainLayout has been laid out, and it builds two DrawingView
 * layers: the editable image, and a green-tinted copy beneath it that is visible only in Restore.
 * Each tool button in onClick highlights itself, shows its seek-bar panel and sets a mode on
 * drawingView. The seek bars write offset, radius and threshold straight into drawingView, which
 * exists only once setupEditor has run.
 */
package com.garvivo.echomirrormagic.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivo.echomirrormagic.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class ImageEraser extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    private FrameLayout bottomLayer;
    private ImageView saveButton;
    /**
     * The editable layer. It is created in setupEditor, so it stays null until the setup posted on
     * mainLayout has run.
     */
    private DrawingView drawingView;
    /**
     * A green-tinted copy of the same resized image, added beneath drawingView and made visible
     * only by the Restore tool.
     */
    private DrawingView overlayView;
    private TextView manualText;
    private TextView autoText;
    private TextView zoomText;
    private TextView restoreText;
    private ImageView zoomImage;
    private ImageView manualImage;
    private ImageView autoImage;
    private ImageView restoreImage;
    private ImageView redoButton;
    private ImageView undoButton;
    private RelativeLayout mainLayout;
    /**
     * Panel bar used by the Manual and Restore tools; it writes the same drawingView offset as
     * autoOffsetSeekBar.
     */
    private SeekBar offsetSeekBar;
    private SeekBar radiusSeekBar;
    private SeekBar thresholdSeekBar;
    private LinearLayout offsetSeekLayout;
    private LinearLayout thresholdSeekLayout;
    public LinearLayout restoreLayout;
    public LinearLayout autoLayout;
    public LinearLayout zoomLayout;
    public LinearLayout manualLayout;
    ProgressDialog progressDialog;
    Uri uri;
    /**
     * Set by saveBitmap to the written file's URI, or to null when writing failed; saveImage reads
     * it right after.
     */
    Uri savedUri;
    /**
     * Holds the decoded original until setupEditor scales it; the Save tool later replaces it with
     * drawingView's final bitmap.
     */
    Bitmap sourceBitmap;
    private SeekBar autoOffsetSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_eraser);
        // The extra holds a URI string. Without it, sourceBitmap stays null and initViews still
        // runs and posts setupEditor with that null.
        String imagePath = getIntent().getStringExtra("image_Uri");
        if (imagePath != null) {
            this.uri = Uri.parse(imagePath);
            InputStream stream = null;
            try {
                // If opening fails, stream stays null, the decode below gives null and the screen
                // closes with a message. The stream is never closed here.
                stream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Decodes at full size with default options; scaling to the screen happens later in
            // setupEditor.
            this.sourceBitmap = BitmapFactory.decodeStream(stream);
            if (this.sourceBitmap == null) {
                Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
                finish();
                // Returning here keeps initViews from running on an activity that is already
                // finishing.
                return;
            }
        }
        initViews();
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);

        zoomLayout = (LinearLayout) findViewById(R.id.iv_Zoom);
        zoomLayout.setOnClickListener(this);
        restoreLayout = (LinearLayout) findViewById(R.id.iv_Restore);
        restoreLayout.setOnClickListener(this);
        autoLayout = (LinearLayout) findViewById(R.id.iv_Auto);
        autoLayout.setOnClickListener(this);
        manualLayout = (LinearLayout) findViewById(R.id.iv_Manual);
        manualLayout.setOnClickListener(this);
        redoButton = (ImageView) findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);
        undoButton = (ImageView) findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);
        offsetSeekLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        thresholdSeekLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);
        // Seek bar progress is shifted by 300 so the offset can go negative
        autoOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: progress 500 gives offset 200, and progress 300 gives offset 0.
                // The invalidate redraws with the new value.
                drawingView.setOffset(progress - 300);
                drawingView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shares setOffset with the Auto bar, so the Manual, Restore and Auto panels all
                // edit one value.
                drawingView.setOffset(progress - 300);
                drawingView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        // A posted runnable runs after the layout pass, so mainLayout's getWidth and getHeight
        // return real sizes instead of the 0 they report during onCreate.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                setupEditor(sourceBitmap);
            }
        });
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The +10 keeps the radius at least 10. setupEditor's progress of 18 gives a
                // radius of 28.
                drawingView.setRadius(progress + 10);
                drawingView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // getProgress equals progress here, so the value is progress + 10; the initial 20
                // gives 30. Unlike the other bars, no invalidate follows.
                drawingView.setThreshold(seekBar.getProgress() + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        restoreImage = (ImageView) findViewById(R.id.image_restore);
        restoreText = (TextView) findViewById(R.id.ttrestore);
        zoomImage = (ImageView) findViewById(R.id.image_zoom);
        zoomText = (TextView) findViewById(R.id.ttzoom);
        autoImage = (ImageView) findViewById(R.id.image_auto);
        autoText = (TextView) findViewById(R.id.ttauto);
        manualImage = (ImageView) findViewById(R.id.image_manual);
        manualText = (TextView) findViewById(R.id.tt_manual);
        bottomLayer = (FrameLayout) findViewById(R.id.bootmlayer);
        // Starts every tool grey. The views it tints are looked up just above, so this call must
        // stay after those lookups.
        resetButtonColors();

    }

    private void setupEditor(Bitmap selectedImageBitmap) {
        drawingView = new DrawingView(this);
        overlayView = new DrawingView(this);
        // Scaled to mainLayout's laid-out size. The same b feeds both layers, so they hold bitmaps
        // of identical size.
        Bitmap b = BitmapScaler.resizeBitmap(selectedImageBitmap, mainLayout.getWidth(), mainLayout.getHeight());
        drawingView.setImageBitmap(b);
        overlayView.setImageBitmap(this.createOverlayBitmap(b));
        // Starts with drawing touch off and mode 0, the same state the Zoom tool sets.
        drawingView.enableTouch(false);
        drawingView.setMODE(0);
        drawingView.invalidate();
        // drawingView now exists, so these calls fire the listeners above whenever the value
        // changes. The results are offset 500 − 300 = 200, radius 18 + 10 = 28 and threshold 20 +
        // 10 = 30.
        offsetSeekBar.setProgress(500);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        // Builds FrameLayout params from parentLayout's current size, pinning it at its laid-out
        // width and height once applied below.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parentLayout.getWidth(), parentLayout.getHeight());
        // Clears earlier children and resets any scale left on mainLayout to 1 before the new
        // layers go in.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        // Children added later draw on top, so overlayView is added first and sits under
        // drawingView.
        mainLayout.addView(overlayView);
        mainLayout.addView(drawingView);
        parentLayout.setLayoutParams(lp);
        // The overlay gets mode 5 with touch off; it only displays.
        overlayView.setMODE(5);
        overlayView.enableTouch(false);
        drawingView.invalidate();
        // The overlay stays hidden until the Restore tool shows it.
        overlayView.setVisibility(View.GONE);
    }

    // Returns a copy of the bitmap tinted with translucent green
    public Bitmap createOverlayBitmap(Bitmap sourceBitMap) {
        // The new bitmap has the source's width, height and config, so it matches pixel for pixel.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitMap.getWidth(), sourceBitMap.getHeight(), sourceBitMap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        // The alpha is 90 out of 255, about 35 percent opaque.
        p.setAlpha(90);
        canvas.drawBitmap(sourceBitMap, 0.0f, 0.0f, null);
        // drawPaint fills the whole canvas over the already-drawn image, tinting every pixel
        // rather than a region.
        canvas.drawPaint(p);
        return resultBitmap;
    }

    @Override
    public void onClick(View v) {
        // showAnimation slides bottomLayer up from 200 px below its place, and fill-after keeps it
        // at the end position.
        TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 200, 0);
        // Each tool case follows one pattern: grey all tools, hide both panels, highlight itself,
        // set overlay visibility, switch drawing touch, set mainLayout's touch listener, set a
        // mode, then redraw.
        switch (v.getId()) {
            case R.id.iv_Auto:
                resetButtonColors();
                hideOptionPanels();
                autoImage.setColorFilter(this.getResources().getColor(R.color.white));
                autoText.setTextColor(this.getResources().getColor(R.color.white));
                overlayView.setVisibility(View.GONE);
                // Syncs the bar to the current offset. For example, offset 200 becomes progress
                // 500, which fires the listener with the same value.
                autoOffsetSeekBar.setProgress(drawingView.getOffset() + 300);
                thresholdSeekLayout.setVisibility(View.VISIBLE);
                showAnimation.setDuration(500);
                showAnimation.setFillAfter(true);
                bottomLayer.startAnimation(showAnimation);
                drawingView.enableTouch(true);
                // Removes the ZoomTouchListener that the Zoom tool installs on mainLayout.
                mainLayout.setOnTouchListener(null);
                drawingView.setMODE(2);
                drawingView.invalidate();
                return;
            case R.id.iv_Back:
                resetButtonColors();
                hideOptionPanels();
                overlayView.setVisibility(View.GONE);
                // Finishes without setResult, so the caller receives RESULT_CANCELED.
                this.finish();
                return;
            case R.id.iv_Manual:
                resetButtonColors();
                hideOptionPanels();
                manualImage.setColorFilter(this.getResources().getColor(R.color.white));
                manualText.setTextColor(this.getResources().getColor(R.color.white));
                overlayView.setVisibility(View.GONE);
                offsetSeekBar.setProgress(drawingView.getOffset() + 300);
                drawingView.enableTouch(true);
                mainLayout.setOnTouchListener(null);
                drawingView.setMODE(1);
                drawingView.invalidate();
                offsetSeekLayout.setVisibility(View.VISIBLE);
                showAnimation.setDuration(500);
                showAnimation.setFillAfter(true);
                bottomLayer.startAnimation(showAnimation);
                return;
            case R.id.iv_Redo:
                final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                dialog.setCancelable(false);
                // The redo call touches the view, so it is posted back to the UI thread. The
                // worker then sleeps 500 ms so the non-cancelable dialog stays up at least that
                // long.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageEraser.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the sleep, and also after any exception, so the dialog is
                        // always closed.
                        dialog.dismiss();
                    }
                }).start();
                return;
            case R.id.iv_Restore:
                resetButtonColors();
                hideOptionPanels();
                restoreImage.setColorFilter(this.getResources().getColor(R.color.white));
                restoreText.setTextColor(this.getResources().getColor(R.color.white));
                // Restore is the only tool that makes the green overlay visible.
                overlayView.setVisibility(View.VISIBLE);
                offsetSeekBar.setProgress(drawingView.getOffset() + 300);
                offsetSeekLayout.setVisibility(View.VISIBLE);
                showAnimation.setDuration(500);
                showAnimation.setFillAfter(true);
                bottomLayer.startAnimation(showAnimation);
                drawingView.enableTouch(true);
                mainLayout.setOnTouchListener(null);
                drawingView.setMODE(4);
                drawingView.invalidate();
                return;
            case R.id.iv_Undo:
                // Mirrors Redo, but calls undo on drawingView.
                final ProgressDialog dialog1 = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                dialog1.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageEraser.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog1.dismiss();
                    }
                }).start();
                return;
            case R.id.iv_Zoom:
                resetButtonColors();
                hideOptionPanels();
                zoomImage.setColorFilter(this.getResources().getColor(R.color.white));
                zoomText.setTextColor(this.getResources().getColor(R.color.white));
                overlayView.setVisibility(View.GONE);
                // Zoom turns drawing touch off and hands touches to a ZoomTouchListener on
                // mainLayout instead.
                drawingView.enableTouch(false);
                mainLayout.setOnTouchListener(new ZoomTouchListener());
                drawingView.setMODE(0);
                drawingView.invalidate();
                return;
            case R.id.iv_save:
                resetButtonColors();
                hideOptionPanels();
                // sourceBitmap takes the final bitmap here; saveImage then asks drawingView for it
                // again when it writes the file.
                this.sourceBitmap = drawingView.getFinalBitmap();
                overlayView.setVisibility(View.GONE);
                saveImage(v);
                return;
            default:
                return;
        }
    }

    public void saveImage(final View v) {
        progressDialog = ProgressDialog.show(ImageEraser.this, "Please Wait", "Image is processing");

        // The Handler is created on the UI thread, so the delayed task runs there. The 1000 ms
        // delay lets the progress dialog appear before saving blocks that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveBitmap(drawingView.getFinalBitmap());
                // savedUri is null when writing failed; the screen then stays and returns nothing.
                if (savedUri == null) {
                    Toast.makeText(ImageEraser.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("erase_image", savedUri.toString());
                // RESULT_OK with the file URI under "erase_image" is what the caller reads.
                setResult(RESULT_OK, intent);
                progressDialog.dismiss();
                // Requests landscape orientation just before finishing.
                ImageEraser.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ImageEraser.this.finish();
            }
        }, 1000);
    }

    public void saveBitmap(Bitmap bitmap) {
        // Files go in a Temp folder at the external storage root. mkdirs creates it if needed, and
        // its result is not checked.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Temp");
        myDir.mkdirs();
        Random generator = new Random();
        // n is between 0 and 9999. If that name already exists, the old file is deleted and
        // replaced.
        int n = generator.nextInt(10000);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // An exception from opening, compressing, flushing or closing lands in the catch and
            // leaves savedUri null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            savedUri = null;
            return;
        }
        // Reached only when every write step succeeded.
        savedUri = Uri.fromFile(file);
    }

    private void hideOptionPanels() {
        // Hides both panels; each tool then shows only its own.
        offsetSeekLayout.setVisibility(View.GONE);
        thresholdSeekLayout.setVisibility(View.GONE);
    }

    /**
     * Every tool is set to the unselected grey here; the selected tool is then set to white.
     */
    private void resetButtonColors() {
        manualImage.setColorFilter(this.getResources().getColor(R.color.button_default1));
        manualText.setTextColor(this.getResources().getColor(R.color.button_default1));
        autoImage.setColorFilter(this.getResources().getColor(R.color.button_default1));
        autoText.setTextColor(this.getResources().getColor(R.color.button_default1));
        restoreImage.setColorFilter(this.getResources().getColor(R.color.button_default1));
        restoreText.setTextColor(this.getResources().getColor(R.color.button_default1));
        zoomImage.setColorFilter(this.getResources().getColor(R.color.button_default1));
        zoomText.setTextColor(this.getResources().getColor(R.color.button_default1));
    }
}
