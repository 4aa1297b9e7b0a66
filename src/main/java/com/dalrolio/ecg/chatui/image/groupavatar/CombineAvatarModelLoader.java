/*
 * Glide model loader that turns a GroupMember into ByteBuffer data by handing it to a
 * CombineAvatarDataFetcher. Its nested factory gets the Uri-to-InputStream loader from Glide's
 * registry and wraps it in a StringLoader, so each avatar URL string becomes a Uri before loading.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class CombineAvatarModelLoader implements ModelLoader<GroupMember, ByteBuffer> {
    private final ModelLoader<String, InputStream> uriLoader;

    public CombineAvatarModelLoader(ModelLoader<String, InputStream> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Override
    public LoadData<ByteBuffer> buildLoadData(GroupMember model, int width, int height, com.bumptech.glide.load.Options options) {
        // The GroupMember itself is the cache key, so its equals, hashCode and disk cache key
        // decide when a combined avatar is reused.
        return new LoadData<>(
                model,
                new CombineAvatarDataFetcher(model, uriLoader, width, height, options)
        );
    }

    @Override
    public boolean handles(GroupMember model) {
        // Accepts any GroupMember; the fetcher is the one that fails when the URL list is empty.
        return true;
    }

    public static class CombineAvatarModelLoaderFactory implements ModelLoaderFactory<GroupMember, ByteBuffer> {
        @Override
        public ModelLoader<GroupMember, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            ModelLoader<Uri, InputStream> uriLoader = multiFactory.build(Uri.class, InputStream.class);
            return new CombineAvatarModelLoader(new StringLoader<>(uriLoader));
        }

        @Override
        public void teardown() {

        }
    }
}
