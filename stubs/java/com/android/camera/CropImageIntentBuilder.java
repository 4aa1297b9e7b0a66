package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

/**
 * Stand-in for the crop-image library's intent builder (the library is not served): its intent
 * runs the android-crop stand-in's crop screen, which crops the centred area of the asked aspect
 * to at most the output size and writes it to the save uri. That screen draws no outline and
 * writes JPEG whatever the output format.
 */
public class CropImageIntentBuilder {
    private final int aspectX, aspectY, outputX, outputY;
    private final Uri saveUri;
    private Uri sourceImage;

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setOutlineColor(int color) {
        return this;
    }

    public CropImageIntentBuilder setOutputFormat(String format) {
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri uri) {
        sourceImage = uri;
        return this;
    }

    public Intent getIntent(Context context) {
        return Crop.of(sourceImage, saveUri).withMaxSize(outputX, outputY).getIntent(context)
                .putExtra("aspect_x", aspectX).putExtra("aspect_y", aspectY)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
