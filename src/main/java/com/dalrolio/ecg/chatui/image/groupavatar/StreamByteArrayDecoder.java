/*
 * Reads a whole input stream or file into one byte array for the group avatar fetcher.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import com.dalrolio.chat.log.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamByteArrayDecoder {
    private static final String TAG = "StreamByteArrayDecoder";

    public byte[] decode(File file) throws Exception {
        // The stream opened here is closed by the InputStream overload.
        FileInputStream fis = new FileInputStream(file);
        return decode(fis);
    }

    public byte[] decode(InputStream is) throws Exception {
        ByteArrayOutputStream os = null;

        // Reads in 1 KB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024];
        int len;

        try {
            os = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            os.flush();

            return os.toByteArray();
        } catch (IOException ex) {
            // A read error is logged and ends in an empty array, which bytes2Bitmap turns into a
            // null tile.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(
                        TAG,
                        "Failed to decode data from the InputStream",
                        ex
                );
            }
        } finally {
            // The input stream is closed in every case, including success, so callers must not
            // read it again.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }

        return new byte[0];
    }
}
