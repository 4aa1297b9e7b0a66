/*
 * Voice chat message that depends on a locally stored audio file. isValid checks that the local
 * path names an existing regular file. When it does not, prepare starts an asynchronous download
 * from the media URL, passing the file's MD5. On success the new local path is written into the
 * message and saved through the message database. Voice messages never report themselves as
 * expired.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.io.File;

public class VoiceMessage extends BaseMessage {

    private static final String TAG = "VoiceMessage";

    public VoiceMessage(MessageInfo message) {
        super(message);
    }

    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Any exception while resolving or checking the path counts as invalid, which makes
        // prepare attempt a download.
        try {
            String filePath = getLocalPath();
            if (TextUtils.isEmpty(filePath)) {
                return false;
            } else {
                File file = new File(filePath);
                return file.exists() && file.isFile();
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public int getDuration() {
        return message == null ? 0 : message.getDuration();
    }

    @Override
    public String getUrl() {
        return message == null ? null : message.getMediaUrl();
    }

    @Override
    public String getMd5() {
        return message == null ? null : message.getFileMd5();
    }

    @Override
    public void prepare() {
        super.prepare();
        if (!isValid()) {
            // Guards the download callbacks below, which write into message.
            if (message == null) {
                return;
            }
            ChatApiManager.getInstance().getFileTransfer().downloadVoiceAsyn(getLocalPath(), getUrl(), getMd5(), "", new FileTransferAdapter() {
                @Override
                public void onTransferComplete(String fileUrl, String extra) {
                    message.setLocalFilePath(fileUrl);
                    // The message is saved only when ChannelManager knows its channel; otherwise
                    // only the in-memory path changes.
                    ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(message.getChannelId(), message.getChannelType());
                    if (wrapper != null && wrapper.channelInfo != null) {
                        ECKDBManager.getInstance().getMessageDB().updateMessage(wrapper.channelInfo, message);
                    }
                }

                @Override
                public void onTransferError(String throwable, String extra) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "Throwable:" + throwable);
                    }
                    // A toast is shown only when this switch returns true; otherwise the error is
                    // only logged, and only when debug logging is on.
                    if (SwitchManager.get().isShowDownloadVoiceToastDisable()) {
                        ChatSDKManager.getInstance();
                        ChatSDKManager.showToast(LanguageManager.getLangKey("105504"));
                    }
                }
            });
        }
    }
}
