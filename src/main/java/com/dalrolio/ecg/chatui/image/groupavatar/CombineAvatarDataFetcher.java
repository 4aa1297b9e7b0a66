/*
 * Glide data fetcher that builds one group avatar from up to four member avatar URLs. For each
 * URL, loadData asks the wrapped string loader for a child fetcher and decodes each returned
 * stream into a bitmap. Once the expected number of tiles has arrived, it draws them into one
 * square with CombineBitmapUtil, encodes that square as PNG and passes the bytes to the callback.
 * All per-URL callbacks share a one-element counter and a bitmap array. Calls to cancel and
 * cleanup set a stop flag and pass the call on to every child fetcher started so far.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

/**
 * 组头像DataFetcher
 */
public class CombineAvatarDataFetcher implements DataFetcher<ByteBuffer> {
    private static final String TAG = "CombineAvatarDataFetcher";

    private final GroupMember model;
    private final ModelLoader<String, InputStream> uriLoader;
    private final int width;
    private final int height;
    private final com.bumptech.glide.load.Options options;

    /**
     * Shared by every per-URL callback; each decode reads a whole stream into memory and then
     * closes it.
     */
    private StreamByteArrayDecoder decoder = new StreamByteArrayDecoder();

    /**
     * Child load data from the latest loadData call, kept so cancel and cleanup can reach each
     * child fetcher; entries are null when the loader builds nothing for a URL.
     */
    private List<ModelLoader.LoadData<InputStream>> loadDataList = new ArrayList<>();


    /**
     * Upper bound on tiles in one combined image; URLs past this count are still fetched, but
     * their streams are only closed once all slots are filled.
     */
    public final static int MAX_AVATAR_COUNT = 4;
    /**
     * Set by cancel or cleanup and checked before each child load starts, so URLs not yet reached
     * are skipped.
     */
    private boolean needBreak = false;

    public CombineAvatarDataFetcher(
            GroupMember model,
            ModelLoader<String, InputStream> uriLoader,
            int width,
            int height,
            com.bumptech.glide.load.Options options
    ) {
        this.model = model;
        this.uriLoader = uriLoader;
        this.width = width;
        this.height = height;
        this.options = options;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super ByteBuffer> callback) {
        List<String> avatarUrls = model.getAvatarUrls();
        // With no loader or no URLs the load fails at once, so the request still ends.
        if (uriLoader == null || avatarUrls == null || avatarUrls.size() <= 0) {
            callback.onLoadFailed(new IllegalArgumentException("No avatar urls to combine"));
            return;
        }

        // Example: six URLs give four tiles, and two URLs give two.
        final int bitmapsCount = Math.min(MAX_AVATAR_COUNT, avatarUrls.size());
        final Bitmap[] bitmaps = new Bitmap[bitmapsCount];
        // The array wrapper lets the anonymous callbacks advance a count shared by all child
        // loads; the count also serves as the next free slot index.
        final int[] currentBitmapSize = {0};

        if (loadDataList == null) {
            loadDataList = new ArrayList<>();
        }
        // Clearing drops child fetchers from any earlier call, so cancel and cleanup reach only
        // the current ones.
        loadDataList.clear();

        for (String avatarUrl : avatarUrls) {
            if (needBreak) return;

            // Each URL goes through the string-to-stream loader at the requested size; a null
            // result starts no child load for that URL.
            ModelLoader.LoadData<InputStream> loadData = uriLoader.buildLoadData(avatarUrl, width, height, options);
            loadDataList.add(loadData);
            if (loadData != null) {
                loadData.fetcher.loadData(priority, new DataCallback<InputStream>() {
                    @Override
                    public void onDataReady(InputStream data) {
                        try {
                            if (data != null) {
                                // After a failure fills the counter, or once every slot is taken,
                                // later streams are only closed.
                                if (currentBitmapSize[0] < MAX_AVATAR_COUNT) {
                                    byte[] bytes = decoder.decode(data);
                                    // Tiles take slots in arrival order, not URL order. A stream
                                    // that reads as empty decodes to a null bitmap, which still
                                    // takes a slot and is skipped when drawing.
                                    bitmaps[currentBitmapSize[0]++] = CombineBitmapUtil.bytes2Bitmap(bytes);

                                    // Only the callback that fills the last slot builds and
                                    // delivers the combined image.
                                    if (currentBitmapSize[0] == bitmapsCount) {
                                        // The canvas size comes from a dimension resource, not
                                        // from the requested width and height.
                                        int avatarSize = ContextUtil.getAppContext().getResources().getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
                                        // Spacing and background are both zero. Example: a 100 px
                                        // container with three tiles gives 50 px tiles.
                                        Bitmap combined = CombineBitmapUtil.combineBitmap(avatarSize, getSingleAvatarSize(bitmapsCount, avatarSize), 0, 0, bitmaps);

                                        byte[] combinedData = CombineBitmapUtil.bitmap2Bytes(combined);
                                        callback.onDataReady(ByteBuffer.wrap(combinedData));
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.d(TAG, combined.getByteCount() + "");
                                        }
                                        // The PNG bytes are already copied out, so the combined
                                        // bitmap can be freed at once.
                                        combined.recycle();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Errors from decoding, combining or encoding are reported through the
                            // outer callback.
                            callback.onLoadFailed(e);
                            e.printStackTrace();
                        } finally {
                            // Each stream is closed here whether or not it was used; an error
                            // while closing is also reported as a failure.
                            try {
                                if (data != null) {
                                    data.close();
                                }
                            } catch (IOException e) {
                                callback.onLoadFailed(e);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        // Only the first failure before the combined image is reported; filling the
                        // counter keeps later tiles from reporting success or failure again.
                        if (currentBitmapSize[0] < bitmapsCount) {
                            currentBitmapSize[0] = MAX_AVATAR_COUNT;
                            callback.onLoadFailed(e);
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "loadData.fetcher.loadData onLoadFailed:" + e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取绘制到bitmap上每个头像的大小
     */
    private int getSingleAvatarSize(int bitmapsCount, int avatarSize) {
        // Two to four tiles each get half the side, and combineBitmap stretches two tiles to full
        // height; any other count gets the whole side. Example: side 100 with three tiles gives
        // 50.
        if (bitmapsCount == 2 || bitmapsCount == 3 || bitmapsCount == 4) {
            return avatarSize / 2;
        }

        return avatarSize;
    }

    @Override
    public void cleanup() {
        // Stops loadData from starting further child loads, then releases each child fetcher
        // already started.
        needBreak = true;
        if (loadDataList != null && loadDataList.size() > 0) {
            for (ModelLoader.LoadData<InputStream> loadData : loadDataList) {
                if (loadData != null) {
                    loadData.fetcher.cleanup();
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Works like cleanup, but asks each child to cancel its request instead of releasing it.
        needBreak = true;
        if (loadDataList != null && loadDataList.size() > 0) {
            for (ModelLoader.LoadData<InputStream> loadData : loadDataList) {
                if (loadData != null) {
                    loadData.fetcher.cancel();
                }
            }
        }
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @Override
    public DataSource getDataSource() {
        // Declared remote because the tiles arrive through the URL loader.
        return DataSource.REMOTE;
    }
}
