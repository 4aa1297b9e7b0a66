package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crop-image library's crop screen (the library is not served). With no user
 * to drag the outline, it takes the largest centred area of the requested aspect, scales it to
 * the output size, writes it to the output uri in the given format and returns RESULT_OK;
 * RESULT_CANCELED when the source can't be read or the output can't be written.
 */
public class CropImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
                source = BitmapFactory.decodeStream(in);
            }
            int aspectX = getIntent().getIntExtra("aspectX", 1);
            int aspectY = getIntent().getIntExtra("aspectY", 1);
            int w = source.getWidth();
            int h = source.getHeight();
            if ((long) w * aspectY > (long) h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, getIntent().getIntExtra("outputX", w), getIntent().getIntExtra("outputY", h), true);
            Uri output = getIntent().getParcelableExtra("output");
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                scaled.compress(Bitmap.CompressFormat.valueOf(getIntent().getStringExtra("outputFormat")), 100, out);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            Log.e("CropImage", "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
