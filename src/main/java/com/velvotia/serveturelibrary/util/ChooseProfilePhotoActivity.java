/*
 * Lets the user take a photo or pick one from the gallery, reads its EXIF orientation, passes it
 * through the cropper and returns the cropped image's Uri as this activity's result. onCreate
 * shows the source dialog and prepares outputUri; the dialog starts the camera or picker;
 * onActivityResult handles both that result and the cropper's. outputUri and awaitingResult go
 * into the saved state, so a recreated activity with an outside activity still open neither shows
 * the dialog again nor loses the camera's target Uri.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.velvotia.serveturelibrary.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChooseProfilePhotoActivity extends AppCompatActivity {
    private static final String TAG = "ChooseProfilePhoto";


    private static final int CHOOSE_PICTURE_REQUEST = 2;
    private static final int TAKE_PICTURE_REQUEST = 3;

    private Uri outputUri;
    private int outputRotation;
    /**
     * Set once the camera or picker is launched; when it is restored as true, onCreate returns
     * before building a new outputUri.
     */
    private boolean awaitingResult;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputUri", outputUri);
        outState.putBoolean("awaitingResult", awaitingResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("outputUri");
            awaitingResult = savedInstanceState.getBoolean("awaitingResult");
            if (awaitingResult) {
                return;
            }
        }
        // The dialog only appears here; the user's choice is handled later on the main thread,
        // after outputUri below has been set.
        showSelectIntentDialog();

        try {
            File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Stratus" + File.separator);
            directory.mkdirs();

            // createTempFile makes a file in the default temporary directory only to get a unique
            // name; the file of that name inside directory is not created here.
            String name = File.createTempFile("Profile-Cropped", ".jpg").getName();
            File file = new File(directory, name);

            // The authority passed is the app's package name, so the manifest's FileProvider must
            // use that authority or getUriForFile fails.
            outputUri = FileProvider.getUriForFile(this, DataManager.getContext().getPackageName(), file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == TAKE_PICTURE_REQUEST || requestCode == CHOOSE_PICTURE_REQUEST) {

                // A camera given EXTRA_OUTPUT may return no data, so outputUri is the default
                // source; a Uri returned by the picker overrides it.
                Uri sourceUri = outputUri;

                if (data != null && data.getData() != null) {
                    sourceUri = data.getData();
                }

                // If reading EXIF fails, the stack trace is printed, outputRotation keeps its
                // previous value and cropping still proceeds.
                try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
                    ExifInterface exif = new ExifInterface(in);
                    int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


                    Log.i(TAG, "exif rotation before crop = " + exifToDegrees(exifRotation));

                    outputRotation = exifRotation;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                CropImage.activity(sourceUri)
                        .setCropMenuCropButtonTitle("done")
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            } else {

                // Any other OK request code is treated as the cropper's result, which comes back
                // to this method; its cropped Uri is handed to the caller as the data of
                // RESULT_OK.
                Uri imageUri = CropImage.getActivityResult(data).getUri();

                Intent intent = new Intent();
                intent.setData(imageUri);

                setResult(RESULT_OK, intent);
                finish();
            }

        } else {

            // Every non-OK result finishes with no data; only a cancelled camera capture also
            // shows this toast.
            if (resultCode == RESULT_CANCELED && requestCode == TAKE_PICTURE_REQUEST) {
                Toast.makeText(this, "Storage permission missing", Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }

    private void showSelectIntentDialog() {

        AlertDialog.Builder options = new AlertDialog.Builder(this);

        options.setItems(new String[]{"Take Picture", "From Gallery"},
                (dialog, which) -> {

                    if (which == 0) {
                        startTakePictureIntent();
                    } else {
                        startChoosePictureIntent();
                    }
                });
        options.setTitle("Select Image Source");
        // Dismissing the dialog finishes without calling setResult, so the caller receives the
        // default cancelled result.
        options.setOnCancelListener(dialog -> finish());

        options.create().show();
    }

    private void startTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can handle the intent, only a toast appears and awaitingResult stays false.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            awaitingResult = true;
            startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST);
        } else {
            Toast.makeText(this, LanguageManager.getInstance().getString(R.string.toast_no_image_capture_activity_found), Toast.LENGTH_LONG).show();
        }
    }

    private void startChoosePictureIntent() {

        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (choosePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            awaitingResult = true;
            startActivityForResult(choosePictureIntent, CHOOSE_PICTURE_REQUEST);
        } else {
            Toast.makeText(this, LanguageManager.getInstance().getString(R.string.toast_no_image_picker_activity_found), Toast.LENGTH_LONG).show();
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage stores the bitmap as a new MediaStore image titled Title and returns its
        // content Uri as a string, which is parsed here.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        return Uri.parse(path);
    }

    /**
     * Maps only the three plain rotations, e.g. ORIENTATION_ROTATE_270 gives 270; normal, flipped
     * and transposed orientations all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
