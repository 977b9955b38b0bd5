/*
 * Starts the flow. The button makes sure the storage-write permission is granted, asking for it if
 * needed, and then opens the system picker for an image. A picked image's Uri goes to CropView.
 * The permission request and the pick come back through two separate callbacks, told apart by the
 * request codes.
 */
package com.garvivo.echomirrormagic.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garvivo.echomirrormagic.R;

/**
 * The start screen: its button asks for the storage permission that the later screens write
 * with, then picks a photo, which CropView then opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The request codes let each callback tell which request came back.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int STORAGE_PERMISSION_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                } else {
                    // If the user grants, pickPhoto runs later from onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
                }
            }
        });
    }

    private void pickPhoto() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result leaves the screen waiting for another tap.
        if (requestCode == STORAGE_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickPhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back without RESULT_OK and opens nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, CropView.class);
            // The Uri is passed as a string under the key image_Uri.
            intent.putExtra("image_Uri", data.getData().toString());
            startActivity(intent);
        }
    }
}
