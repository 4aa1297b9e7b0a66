/*
 * Glide passes image streams to this decoder, which decodes the whole bitmap and wraps it in a
 * drawable only when the bitmap has a nine-patch chunk. A null from decode lets Glide try its
 * other decoders. The drawable's content padding is read from the chunk by NinePatchChunk.
 */
package com.dalrolio.ecg.chatui.image.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.dalrolio.ecg.chatui.image.ninepatch.decoder.NinePatchChunk;

import java.io.InputStream;

/**
 * Lets Glide load a NinePatchDrawable from a stream of a compiled nine-patch PNG; a picture
 * without a nine-patch chunk is left to Glide's other decoders.
 */
public class StreamNinePatchDecoder implements ResourceDecoder<InputStream, NinePatchDrawable> {
    private final Context context;

    public StreamNinePatchDecoder(Context context) {
        // The application context is kept, so a decoder registered for the whole app holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        // Every stream is accepted here; the chunk check is made in decode.
        return true;
    }

    @Override
    public Resource<NinePatchDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) {
        // The requested width and height are not used; the bitmap is decoded at its own size.
        Bitmap bitmap = BitmapFactory.decodeStream(source);
        if (bitmap == null || !NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            return null;
        }
        return new SimpleResource<>(NinePatchChunk.create9PatchDrawable(context, bitmap, null));
    }
}
