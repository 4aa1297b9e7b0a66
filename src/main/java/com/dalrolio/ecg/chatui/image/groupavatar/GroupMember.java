/*
 * Glide cache key for a group avatar that wraps the ordered list of member avatar URLs. Equality
 * and hash code follow the list. The disk cache key digests the URLs joined in order, and its
 * encoded bytes are kept until the list is replaced.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 组成员Key对象
 */
public class GroupMember implements Key {
    /**
     * The constructor or setter may set this to null; every reader treats null like an empty list.
     */
    private List<String> avatarUrls = new ArrayList<>();

    //缓存用key值
    private volatile byte[] cacheKeyBytes;

    private int hashCode;

    public GroupMember(List<String> avatarUrls) {
        // The list is kept by reference, not copied.
        this.avatarUrls = avatarUrls;
    }

    public List<String> getAvatarUrls() {
        // A null list is returned as an empty one, so callers never receive null.
        if (avatarUrls == null) {
            return new ArrayList<>();
        }
        return avatarUrls;
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        this.avatarUrls = avatarUrls;
        // Dropping the cached bytes makes the next disk key get rebuilt from the new list.
        this.cacheKeyBytes = null;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKeyBytes());
    }

    private byte[] getCacheKeyBytes() {
        if (cacheKeyBytes == null) {
            // These bytes are computed on first use and again after the URL list is replaced. The field is volatile so the stored
            // bytes are visible to other threads.
            cacheKeyBytes = getCacheKey().getBytes(CHARSET);
        }

        return cacheKeyBytes;
    }

    public String getCacheKey() {
        StringBuilder sb = new StringBuilder();

        if (avatarUrls == null || avatarUrls.size() <= 0) {
            return "";
        }

        // URLs are appended in list order with no separator, so the same URLs in a different order
        // give a different key.
        for (String avatarUrl : avatarUrls) {
            sb.append(avatarUrl);
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GroupMember)) {
            return false;
        }

        GroupMember other = (GroupMember) obj;

        // A null list equals only another null list; a non-null list is compared with List.equals,
        // element by element in order.
        if (avatarUrls == null && other.avatarUrls != null) {
            return false;
        } else if (avatarUrls == null && other.avatarUrls == null) {
            return true;
        } else {
            return avatarUrls.equals(other.avatarUrls);
        }
    }

    @Override
    public int hashCode() {
        // Follows equals, so equal lists give equal hash codes.
        if (avatarUrls != null) {
            return avatarUrls.hashCode();
        } else {
            return Preconditions.checkNotNull("").toString().hashCode();
        }
    }
}
