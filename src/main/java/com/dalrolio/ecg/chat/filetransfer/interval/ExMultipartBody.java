/*
 * Wraps a multipart request body so that writing it reports upload progress. Content type and
 * length come straight from the wrapped body, while writeTo routes the written bytes through a
 * counting sink that tells the optional listener the total and the running count.
 */
package com.dalrolio.ecg.chat.filetransfer.interval;

import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ExMultipartBody extends RequestBody {
    private MultipartBody mMultipartBody;
    private FileTransferListener mProgressListener;
    /**
     * The count is reset at the start of each write, so a retry reports progress from zero
     * again.
     */
    private long mCurrentLength;

    public ExMultipartBody(MultipartBody multipartBody) {
        mMultipartBody = multipartBody;
    }

    public ExMultipartBody(MultipartBody multipartBody, FileTransferListener listener) {
        mMultipartBody = multipartBody;
        mProgressListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mMultipartBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mMultipartBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        mCurrentLength = 0;
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            // The total is read once per write. OkHttp's MultipartBody reports -1 when a part's
            // length is unknown, and that value is passed on unchanged.
            final long totalLength = ExMultipartBody.this.contentLength();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The listener runs before the bytes are forwarded. For example, a 1000-byte body
                // written as 512 then 488 reports 512 and then 1000.
                mCurrentLength += byteCount;
                if (mProgressListener != null) {
                    mProgressListener.onTransferProgress(totalLength, mCurrentLength);
                }

                super.write(source, byteCount);
            }
        });

        mMultipartBody.writeTo(bufferedSink);
        // Okio's buffer keeps a partly filled segment. Without this flush, the final bytes would
        // never reach the real sink or be counted.
        bufferedSink.flush();
    }
}
