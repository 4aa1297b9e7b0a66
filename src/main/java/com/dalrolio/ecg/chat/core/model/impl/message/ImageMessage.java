/*
 * Image variant of the message wrapper. It reads the remote photo URL from the record's extra
 * photo info and counts the message as valid only when its local path resolves to an existing
 * file.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.soundcloud.android.crop.CropUtil;

import java.io.File;

public class ImageMessage extends BaseMessage {

    public ImageMessage(MessageInfo message) {
        super(message);

    }

    @Override
    public boolean isValid() {
        try {
            // The stored path is parsed as a Uri and resolved to a File through the app content
            // resolver, and any exception along the way yields false.
            String path = getLocalPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }

            final File saveGalleryFile = CropUtil.getFromMediaUri(ChatCommonManager.getInstance().getContext(), ChatCommonManager.getInstance().getContext().getContentResolver(), Uri.parse(path));
            if (saveGalleryFile != null && saveGalleryFile.exists() && saveGalleryFile.isFile()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    @Override
    public String getUrl() {
        // Returns null unless both the extra info and its photo info are present.
        if (message != null && (message.getAppExtra() != null && message.getAppExtra().getPhotoInfo() != null)) {
            return  message.getAppExtra().getPhotoInfo().getPhotoUrl();
        }
        return null;
    }

    @Override
    public boolean isExpire() {
        return false;
    }
}
