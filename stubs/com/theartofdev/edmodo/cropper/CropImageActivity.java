// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), which no registry serves:
// written from the app's calls.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image of the bundle in a {@link CropImageView}. "Crop" writes the part under
 * the crop window as a JPEG into the cache folder and returns it (see
 * {@link CropImage#getActivityResult}); "Cancel" or back returns RESULT_CANCELED. With
 * "app_action" = "camera" in the bundle the camera first takes the photo into the source uri.
 */
public class CropImageActivity extends Activity {
    private static final int CAMERA_REQUEST = 1;
    private static final int MAX_SIDE = 2048;
    private CropImageView cropImageView;
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        source = bundle == null ? null : (Uri) bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = bundle == null ? null
                : (CropImageOptions) bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);

        cropImageView = new CropImageView(this);
        cropImageView.setGuidelines(options == null ? null : options.guidelines);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finishCanceled());
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> finishCropped());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (savedInstanceState == null && bundle != null && "camera".equals(bundle.getString("app_action"))) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, source);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(capture, CAMERA_REQUEST);
        } else {
            loadSource();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                loadSource();
            } else {
                finishCanceled();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishCanceled();
    }

    private void loadSource() {
        Bitmap bitmap = null;
        if (source != null) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = getContentResolver().openInputStream(source)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
                    decode.inSampleSize *= 2;
                }
                try (InputStream in = getContentResolver().openInputStream(source)) {
                    // The bitmap is decoded on the main thread and is not turned by its EXIF
                    // orientation, so a photo stored sideways shows sideways; the library loads it
                    // in the background and rotates it by EXIF.
                    bitmap = BitmapFactory.decodeStream(in, null, decode);
                }
            } catch (IOException | SecurityException e) {
                bitmap = null;
            }
        }
        // A missing or unreadable source ends the screen as cancelled; with no source the library
        // opens its own image picker instead.
        if (bitmap == null) {
            finishCanceled();
        } else {
            cropImageView.setImageBitmap(bitmap);
        }
    }

    private void finishCropped() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            finishCanceled();
            return;
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            finishCanceled();
            return;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
        setResult(RESULT_OK, result);
        finish();
    }

    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
