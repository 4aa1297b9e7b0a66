/*
 * A mutable width and height pair, both public fields set at construction.
 */
package com.dalrolio.ecg.chatui.dynamic.model;

public class ViewSize {

    public int width;

    public int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
