// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose native decoder a JVM can't load:
// an animated GIF drawable that hands decoding and playback on to Glide's GIF decoder and GifDrawable.
// It starts playing, looping, as soon as it is made.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GifDrawable extends com.bumptech.glide.load.resource.gif.GifDrawable {

    private static final class Decoded {
        Context context;
        GifDecoder decoder;
        Bitmap firstFrame;
        int width;
        int height;
    }

    /** Decodes the GIF in the raw or drawable resource id of res; IOException when it is no GIF. */
    public GifDrawable(Resources res, int id) throws IOException {
        this(decode(read(res.openRawResource(id))));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        this(decode(bytes));
    }

    private GifDrawable(Decoded decoded) {
        super(decoded.context, decoded.decoder, UnitTransformation.<Bitmap>get(), decoded.width, decoded.height, decoded.firstFrame);
        setLoopCount(LOOP_FOREVER);
        start();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Decoded decode(byte[] bytes) throws IOException {
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("not a GIF, status " + header.getStatus());
        }
        Decoded decoded = new Decoded();
        decoded.context = appContext();
        Glide glide = Glide.get(decoded.context);
        GifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(glide.getBitmapPool(), glide.getArrayPool()),
                header, ByteBuffer.wrap(bytes), 1);
        decoder.advance();
        Bitmap firstFrame = decoder.getNextFrame();
        if (firstFrame == null) {
            throw new IOException("GIF has no readable frame");
        }
        decoded.decoder = decoder;
        decoded.firstFrame = firstFrame;
        decoded.width = header.getWidth();
        decoded.height = header.getHeight();
        return decoded;
    }

    private static Context appContext() throws IOException {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IOException("no application");
            }
            return ((Context) app).getApplicationContext();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
