/*
 * Holds the stroke and text color strings for a job title; both fields carry Gson's Expose, so
 * they are kept when Gson is set to skip fields without it.
 */
package com.dalrolio.ecg.chatui.dynamic.model;

import com.google.gson.annotations.Expose;

public class JobTitleColor {

    @Expose
    public String strokeColor;

    @Expose
    public String textColor;

    public JobTitleColor(String strokeColor, String textColor) {
        this.strokeColor = strokeColor;
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return "JobTitleColor{" +
                "strokeColor='" + strokeColor + '\'' +
                ", textColor='" + textColor + '\'' +
                '}';
    }
}
