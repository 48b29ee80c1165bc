// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (a library Maven Central does not
// serve), written from the app's callers: with no user interaction, it crops the largest centred
// region of the asked aspect ratio from the image, writes it as a JPEG in the cache dir and
// returns its file uri (or the error) to the caller.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent result = new Intent();
        try {
            Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
            int aspectX = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int aspectY = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            Bitmap image;
            try (InputStream input = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(input);
            }
            if (image == null) throw new IOException("Cannot decode image: " + source);

            // Largest region of ratio aspectX:aspectY that fits, centred.
            int width = image.getWidth();
            int height = image.getHeight();
            // The library lets the user choose the region; here it is chosen without the user: a
            // 4000x3000 image at 1:1 gives cropHeight 4000 > 3000, so 3000x3000 is taken from x
            // 500, y 0.
            int cropWidth = width;
            int cropHeight = (int) ((long) width * aspectY / aspectX);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) ((long) height * aspectX / aspectY);
            }
            Bitmap cropped = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight);

            // A fixed name, so each crop overwrites the last one, unlike the library, which writes
            // a fresh temp file in the cache dir.
            File out = new File(getCacheDir(), "cropped.jpg");
            try (OutputStream output = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, output);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
