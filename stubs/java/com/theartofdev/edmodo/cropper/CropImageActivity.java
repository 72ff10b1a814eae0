// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), NOT the
// library: shows the source image framed by CropImageView; the crop button writes the centred
// square of the image as a JPEG in the cache dir and returns its Uri (see CropImage).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops without letting the user move or resize the window: the button always takes the centred
 * square. For example, a 4000×3000 image gives a 3000-pixel side at x 500, y 0, which is written
 * as a JPEG in the cache dir.
 */
public class CropImageActivity extends Activity {
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_BUTTON_TITLE);
        String guidelines = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        CropImageView image = new CropImageView(this);
        if (guidelines != null) image.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        image.setImageURI(source);
        Button crop = new Button(this);
        crop.setText(title != null ? title : "Crop");
        crop.setOnClickListener(v -> finishWithCrop());
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void finishWithCrop() {
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IllegalArgumentException("Not an image: " + source);
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, String.valueOf(e.getMessage()));
            // A failure returns RESULT_CANCELED with the message, where the library uses
            // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
