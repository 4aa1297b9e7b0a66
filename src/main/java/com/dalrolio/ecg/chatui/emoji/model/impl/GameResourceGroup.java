/*
 * Group of game resources that is itself a game resource, with its members mapped from the
 * "expressArray" key. It is always enabled, never expired and priced at zero.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameResourceGroup extends GameResource implements EmojiGroup {

    @SerializedName(value = "expressArray")
    protected ArrayList<GameResource> resources;

    /**
     * Has no setter in this class, so it stays 0 unless it is assigned by deserialization or a
     * subclass.
     */
    protected int columnCount;

    @Override
    public List<GameResource> getEmojis() {
        return resources == null ? new ArrayList<>() : resources;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setResources(ArrayList<GameResource> resources) {
        this.resources = resources;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

}
