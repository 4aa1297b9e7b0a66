package com.dalrolio.ecg.chatui.image.ninepatch.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Nine-patch drawables from bitmaps that carry a compiled nine-patch chunk (callers check
 * NinePatch.isNinePatchChunk first).
 */
public class NinePatchChunk {
    // In the serialized chunk, four bytes of counts and two offsets come before the padding.
    private static final int PADDING_OFFSET = 12;

    public static NinePatchDrawable create9PatchDrawable(Context context, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        return new NinePatchDrawable(context.getResources(), bitmap, chunk, readPadding(chunk), srcName);
    }

    /**
     * The content padding stored in the chunk: left, right, top, bottom, in native byte order.
     */
    private static Rect readPadding(byte[] chunk) {
        Rect padding = new Rect();
        if (chunk == null || chunk.length < PADDING_OFFSET + 16) {
            return padding;
        }
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        padding.left = buffer.getInt(PADDING_OFFSET);
        padding.right = buffer.getInt(PADDING_OFFSET + 4);
        padding.top = buffer.getInt(PADDING_OFFSET + 8);
        padding.bottom = buffer.getInt(PADDING_OFFSET + 12);
        return padding;
    }
}
