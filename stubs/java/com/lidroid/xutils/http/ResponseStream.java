package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseStream (the library is not served): a server's answer, its
 * status and body.
 */
public class ResponseStream {
    private final int statusCode;
    private final String body;

    public ResponseStream(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String readString() {
        return body;
    }

    public void close() {
        // The body is already read into memory: nothing is held open.
    }
}
