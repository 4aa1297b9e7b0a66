/*
 * A single-method sink for JSON tracking events; Factory.create wraps a URL in MailDotApiImpl.
 */
package com.dalrolio.mailsdk.dot;

import com.dalrolio.mailsdk.dot.impl.MailDotApiImpl;

import org.json.JSONObject;

public interface MailDotApi {
    void dot(JSONObject parameter);

    class Factory {
        public static MailDotApi create(String url) {
            return new MailDotApiImpl(url);
        }
    }
}
