/*
 * Lets the user trace an outline over a picture and cut it out. onCreate decodes the image named
 * by the "image_Uri" extra, scales it to fit the screen less 50dp, and puts a SomeView drawing
 * surface over a layout sized to that bitmap. Done calls CropAction, which checks how many points
 * are in the static SomeView.points. After a delay, FinalImage masks sourceBitmap with the traced
 * path and writes a PNG to a Temp folder on external storage. After a second delay, saveImage
 * opens ImageLayoutFrames with that file's URI, so FinalImage must run before saveImage.
 */
package com.garvivo.echomirrormagic.Activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivo.echomirrormagic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class CropView extends AppCompatActivity {


    //defining views and variables

    RelativeLayout rootLayout ;
    ImageButton resetButton , doneButton ,closeButton;
    ImageButton drawButton ;
    TextView resetText , doneText ;
    RelativeLayout cropLayout , closeViewLayout , resetLayout ;
    ImageView showImageView;
    SomeView cropDrawView;
    Handler handler ;
    /**
     * After onCreate, screenHeight is the display height less 50dp; FinalImage uses both values as
     * the size of the output bitmap.
     */
    int screenWidth , screenHeight ;
    /**
     * Static, so it outlives this activity instance; each onCreate replaces it, and Reset and
     * FinalImage read it, so they depend on a successful decode.
     */
    static Bitmap sourceBitmap;
    ImageView outputImageView;
    Bitmap croppedBitmap , cropBitmap , createBitmap;
    /**
     * Set by FinalImage, null when writing the file failed, and read by saveImage to decide
     * whether to open the next screen.
     */
    Uri savedImageUri ;
    ProgressDialog progressDialog;
    static File myDir;
    /**
     * Read from the "cat_no" extra, 0 when the extra is absent.
     */
    int categoryNo = 0  ;
    Button yesButton , noButton ;
    RelativeLayout exitLayout ;
    CardView cardView ;
    private LinearLayout ExitAdview;



    boolean unusedFlag = false;

    InputStream inputStream=null;


    //defining variables to get the images

    Uri imageUri ;
    Uri pendingUri;



    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //room for full screen

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //Assigning views from designed xml

        setContentView(R.layout.activity_crop_view);
        cropLayout = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        doneButton = findViewById(R.id.done);
        resetText = findViewById(R.id.reset_text);
        resetLayout = findViewById(R.id.reset_layout);
        doneText = findViewById(R.id.done_text);
        closeViewLayout = findViewById(R.id.closeView);
        closeButton = findViewById(R.id.CloseView);
        showImageView = findViewById(R.id.show);
        outputImageView = findViewById(R.id.our_image);
        cardView = findViewById(R.id.card_view);
        cardView.setVisibility(View.GONE);
        rootLayout = findViewById(R.id.rootRelative);
        rootLayout.setVisibility(View.INVISIBLE);

        // finding the width and height of the screen using display metrics, minus 50dp

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The 50dp becomes pixels through density: at density 3.0 that is 150 px, so a 1920 px
        // tall display gives 1770.
        screenHeight = (int)(screenHeight - (50 *getResources().getDisplayMetrics().density));


       // Getting the image uri and category from the intent

        String intentData = getIntent().getStringExtra("image_Uri");
        categoryNo = getIntent().getIntExtra("cat_no" , 0);
        imageUri = Uri.parse(intentData);


        try {
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            inputStream = null;
        }



        // If opening the stream failed, inputStream is null and decoding gives null, as it does for
        // a file that is no picture; the screen then closes with a message.
        sourceBitmap = BitmapFactory.decodeStream(inputStream);
        if (sourceBitmap == null) {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The scaled copy replaces the decoded bitmap, so every later step and the traced points
        // work in the scaled image's pixel coordinates.
        sourceBitmap = resizeImageToNewSize(sourceBitmap , screenWidth , screenHeight);

        // The crop layout is sized to the scaled bitmap, so touch coordinates on the drawing
        // surface line up with bitmap pixels; FinalImage draws sourceBitmap at 0,0 on the
        // assumption that they do.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
        params.height = sourceBitmap.getHeight();
        params.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(params);

        // Reset, called a few lines below, removes this view and adds a fresh SomeView in its
        // place.
        cropDrawView  = new SomeView(this , sourceBitmap);
        cropLayout.addView(cropDrawView);

        handler = new Handler();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton.setColorFilter(Color.BLUE);
                resetText.setTextColor(Color.BLUE);
                Reset();
                // The blue highlight is a brief press cue; after 200 ms the icon and label return
                // to white.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetButton.setColorFilter(Color.WHITE);
                        resetText.setTextColor(Color.WHITE);
                    }
                } , 200);

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewLayout.setVisibility(View.INVISIBLE);

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButton.setColorFilter(Color.BLUE);
                doneText.setTextColor(Color.BLUE);
                CropAction();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.setColorFilter(Color.WHITE);
                        doneText.setTextColor(Color.WHITE);

                    }
                } ,300);

            }
        });
        Reset();


        drawButton = findViewById(R.id.draw_on_image);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(CropView.this, "Draw on Image ", Toast.LENGTH_SHORT).show();

            }
        });


        // Exit and no buttons assigned

        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        });

        // Free and total memory are only printed to standard output; nothing here acts on them.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            activityManager.getMemoryInfo(mi);
        // availMem / 1048576L divides two longs, so the fraction is dropped before the conversion
        // to double: 1,572,864 bytes gives 1.0, not 1.5.
        double availableMegs = mi.availMem / 1048576L;

        System.out.println("############# availableMegs Crop "+ availableMegs) ;

        //Percentage can be calculated for API 16+
        double percentAvail = mi.availMem / (double)mi.totalMem * 100.0;

        System.out.println("############# percentAvail Crop "+ percentAvail) ;






    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity; it shows the exit panel, whose yes button finishes
        // and whose no button hides the panel again.
        exitLayout.setVisibility(View.VISIBLE);
    }


 //scales the bitmap to fit inside the given size, keeping its aspect ratio

    public  Bitmap resizeImageToNewSize (Bitmap bitmap , int newWidth , int newHeight) {

        // Uses the smaller of the two scale factors so the whole image fits the target box. For
        // example, 1000x2000 into 1080x1770 gives factors 1.08 and 0.885, takes 0.885, and
        // produces 885x1770. When the size already matches, a scaled copy of the same size is
        // still made. Casting to int truncates fractional pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float newWidthF = newWidth;
        float newHeightF = newHeight;
        if (height != newHeight || width != newWidth) {

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            float finalScaleRatio = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

            newWidthF = finalScaleRatio * width;
            newHeightF = finalScaleRatio * height;
        }

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidthF, (int) newHeightF, true);
        return bitmap;
    }

    /**
     * Clears the result image, resizes the crop layout to sourceBitmap again and replaces the
     * drawing surface with a new SomeView, so it must not run before sourceBitmap is decoded.
     */
    public  void Reset() {
        cropLayout.removeAllViews();
        outputImageView.setImageBitmap(null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        params.height = sourceBitmap.getHeight();
        params.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(params);
        cropDrawView = new SomeView(this, sourceBitmap);
        cropLayout.addView(cropDrawView);


    }



    /**
     * Branches on the traced point count. Zero points, and one to ten points, both show a message
     * and call Reset. More than ten points shows a progress dialog and schedules the crop and
     * save. rootLayout becomes visible in every branch.
     */
    public void CropAction(){

                rootLayout.setVisibility(View.VISIBLE);
                int size  =  SomeView.points.size();
                if (size == 0)
                {
                    Toast.makeText(this, "Please crop it", Toast.LENGTH_SHORT).show();
                    Reset();
                }
                else
                if(size>10){
                    progressDialog=ProgressDialog.show(this,"Please Wait","Image is processing");

                    Handler myHandler = new Handler();
                    // This Handler was created on the main thread, so the runnable runs there
                    // after 500 ms; the masking and file writing inside it block that thread while
                    // they run.
                    myHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // isCropInside chooses whether FinalImage keeps the area inside the
                            // outline or the area outside it.
                            boolean cropInside = SomeView.isCropInside();


                            FinalImage(cropInside);

                            saveImage();
                        }
                    }, 500);


                } else {

                    Toast.makeText(this, "Please crop it properly ", Toast.LENGTH_SHORT).show();
                    Reset();
                }}



    public void FinalImage(boolean keepInside){
        System.out.println("ImageCrop=-=-=-=-=-");

        // The output is screen-sized rather than image-sized, and sourceBitmap is drawn at the
        // top-left. An 885x1770 image on a 1080x1770 canvas therefore leaves a 195 px column on
        // the right transparent.
        createBitmap = Bitmap.createBitmap(screenWidth,screenHeight,sourceBitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        // A blur radius of 40 feathers the mask's edge, so pixels near the outline come out partly
        // transparent instead of cut hard.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL);

        paint.setMaskFilter(blurMaskFilter);

        paint.setAntiAlias(true);
        Path path = new Path();


        // The path begins at the first traced point, so it is closed back to that point.
        path.moveTo(SomeView.points.get(0).x, SomeView.points.get(0).y);
        // Starting at index 0 adds a zero-length segment to the starting point. The default FILL
        // style fills the shape as if it were closed, even without an explicit close.
        for (int i =0 ; i<SomeView.points.size() ; i++){

            path.lineTo(SomeView.points.get(i).x,SomeView.points.get(i).y);

        }

        // The filled, blurred path is the mask: its alpha marks where the picture will be kept or
        // removed.
        canvas.drawPath(path,paint);

        // keep the image inside the drawn path, or outside it
        if (keepInside){
            // SRC_IN keeps picture pixels only where the mask has alpha, scaled by that alpha;
            // SRC_OUT keeps them only where the mask is transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        }else{

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        canvas.drawBitmap(sourceBitmap,0,0,paint);
        outputImageView.setImageBitmap(createBitmap);

        //saving the image in the Temp directory

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        createBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String root = Environment.getExternalStorageDirectory().toString();
        myDir = new File(root + "/Temp");
        myDir.mkdirs();

        // Names run from Image-0 to Image-9999; a name that already exists is deleted and its file
        // rewritten.
        String fName = "Image-" + new Random().nextInt(10000) + ".jpg";
        File file = new File(myDir, fName);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // For PNG the quality argument has no effect, because the format is lossless.
            createBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // No URI is handed on when writing failed; saveImage then opens nothing.
            savedImageUri = null;
            return;
        }


        savedImageUri = Uri.fromFile(file);

        // This broadcast asks the media scanner to index the new file so gallery apps can see it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        scanIntent.setData(savedImageUri);
        this.sendBroadcast(scanIntent);
    }

   /**
    * Runs 500 ms after it is called, on the main thread. It relies on CropAction having shown
    * progressDialog and on FinalImage having set savedImageUri first.
    */
   public void saveImage() {

        Handler changePage = new Handler();
        changePage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (savedImageUri == null) {
                    Toast.makeText(CropView.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                Intent intent = new Intent(CropView.this , ImageLayoutFrames.class);
                // The URI goes under the same "image_Uri" key that this activity reads in
                // onCreate.
                intent.putExtra("image_Uri" ,savedImageUri.toString());
                startActivity(intent);
                progressDialog.dismiss();
                outputImageView.setImageBitmap(createBitmap);
            }
        }, 500);
    }

}
