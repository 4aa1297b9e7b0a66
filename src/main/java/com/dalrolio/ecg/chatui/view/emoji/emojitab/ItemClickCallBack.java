package com.dalrolio.ecg.chatui.view.emoji.emojitab;

import android.view.View;

/**
 * A tap on an emoji tab.
 */
public interface ItemClickCallBack {
    void onItemCilck(View view, int position);
}
