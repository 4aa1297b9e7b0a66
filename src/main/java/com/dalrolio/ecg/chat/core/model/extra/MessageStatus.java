/*
 * Lists the delivery states of a message as int codes. fromInt keeps codes 1 to 5 and turns any
 * other value, negative or unknown, into DEFAULT (0), so a normalised status always lands in a
 * known state.
 */
package com.dalrolio.ecg.chat.core.model.extra;

public class MessageStatus {

    public final static int DEFAULT = 0;
    public final static int SENDING = 1;
    public final static int SEND_FAIL = 2;
    public final static int SEND_SUCCESS = 3;
    public final static int RECEIVED = 4;
    public final static int READ = 5;
    private int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static int fromInt(int value) {
        if (value == SENDING || value == SEND_FAIL || value == SEND_SUCCESS
                || value == RECEIVED || value == READ) {
            return value;
        }
        return DEFAULT;
    }
}
