package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the crop-image library's intent builder (the library is not served): it builds
 * the intent that starts the stand-in {@link CropImage} screen.
 */
public class CropImageIntentBuilder {
    private final int aspectX, aspectY, outputX, outputY;
    private final Uri saveUri;
    private int outlineColor;
    private String outputFormat = "PNG";
    private Uri sourceImage;

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setOutlineColor(int color) {
        outlineColor = color;
        return this;
    }

    public CropImageIntentBuilder setOutputFormat(String format) {
        outputFormat = format;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri uri) {
        sourceImage = uri;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(sourceImage);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outlineColor", outlineColor);
        intent.putExtra("outputFormat", outputFormat);
        intent.putExtra("output", saveUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
