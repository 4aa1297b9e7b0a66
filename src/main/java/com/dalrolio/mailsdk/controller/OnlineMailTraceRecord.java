/*
 * A mutable holder for one mail's trace timestamps that turns itself into a compact JSON object.
 */
package com.dalrolio.mailsdk.controller;

import org.json.JSONObject;

public final class OnlineMailTraceRecord {
    public String mailId;
    public long wsTime;
    public long mailUpdateTime;
    public long unreadTime;

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // A null mailId leaves no "id" key, because org.json's put with a null value removes
            // the key.
            o.put("id", mailId);
            o.put("ws", wsTime);
            // The key "un" holds mailUpdateTime and "ur" holds unreadTime.
            o.put("un", mailUpdateTime);
            o.put("ur", unreadTime);
        } catch (Exception ignore) {
        }
        return o;
    }
}
