/*
 * Contract for an emoji that is itself a group, exposing its member emojis, grid column count,
 * price and availability flags.
 */
package com.dalrolio.ecg.chatui.emoji.model;

import java.util.List;

public interface EmojiGroup<T extends Emoji> extends Emoji {


    public boolean isEnable();

    public boolean isExpired();

    /**
     * 获取emoji集合
     */
    public List<T> getEmojis();

    /**
     * 列数
     */
    int getColumnCount();

    /**
     * 商品点券价格
     */
    int getPrice();

}
