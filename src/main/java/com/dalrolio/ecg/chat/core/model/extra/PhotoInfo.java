/*
 * Holds a photo's URL, pixel width and height, and thumbnail URL as Gson-exposed fields with
 * matching getters and setters. All four fields feed both equals and hashCode, so the two stay
 * consistent.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PhotoInfo {
    private static final String TAG = "PhotoInfo";
    @Expose
    private String photoUrl;
    @Expose
    private int photoWidth;
    @Expose
    private int photoHeight;
    @Expose
    private String photoThumbUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoInfo)) return false;

        PhotoInfo photoInfo = (PhotoInfo) o;

        // EqualsBuilder handles null URLs itself: two nulls count as equal, while a null against a
        // non-null value makes the result false.
        return new EqualsBuilder()
            .append(photoUrl, photoInfo.photoUrl)
            .append(photoWidth, photoInfo.photoWidth)
            .append(photoHeight, photoInfo.photoHeight)
            .append(photoThumbUrl, photoInfo.photoThumbUrl)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying the running total by 37 and adding the field's
        // hash. Any setter therefore changes the result: two photos that differ only in width,
        // such as 100 and 200, hash differently. An instance stored in a HashSet or used as a
        // HashMap key should not be modified while it is stored there.
        return new HashCodeBuilder(17, 37)
            .append(photoUrl)
            .append(photoWidth)
            .append(photoHeight)
            .append(photoThumbUrl)
            .toHashCode();
    }
}
