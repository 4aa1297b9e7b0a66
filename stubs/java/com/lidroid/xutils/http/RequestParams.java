package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for xUtils 2's RequestParams (the library is not served): the fields of a form body.
 */
public class RequestParams {
    private final StringBuilder form = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        try {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body as application/x-www-form-urlencoded text. */
    public String getFormBody() {
        return form.toString();
    }
}
