package com.dalrolio.ecg.chatui.view.emoji.emojitab;

/**
 * An emoji tab dragged from one position to another.
 */
public interface ItemSlideCallBack {
    void onMove(int fromPosition, int toPosition);
}
