/*
 * Static argument checks that the DB API classes run inside their own try blocks before calling
 * DBManager. Any exception raised here is therefore caught and logged by the caller, and turned
 * into that caller's failure value, such as null, false or an empty list.
 */
package com.lanvetor.db.api.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;

public class ApiCheck {

    public static void checkChannel(ChannelInfo channel) {
        if (channel != null) {
            if (TextUtils.isEmpty(channel.getChannelId())) {

            }
        }
    }

    public static void checkMessage(MessageInfo msg) {

    }

    public static void checkMessage(ChannelInfo channel, MessageInfo msg) {
        checkChannel(channel);
        checkMessage(msg);

        // Dereferences both arguments, so a null channel, a null channel id or a null message
        // throws NullPointerException here; checkChannel and the one-argument checkMessage let
        // null through.
        if (channel.getChannelId().equals(msg.getChannelId())) {

        }
    }

    public static void checkMessages(MessageInfo[] msgs) {
        if (msgs != null) {
            int length = msgs.length;
        }
    }

    public static void checkMessages(List<MessageInfo> msgs) {
        if (msgs != null) {
            if (msgs.isEmpty()) {

            }
        }
    }

    public static void checkUser(UserInfo user) {
        if (user != null) {
            if (TextUtils.isEmpty(user.getUserId())) {

            }
        }
    }

    public static void checkString(String key) {
        if (TextUtils.isEmpty(key)) {

        }
    }
}
