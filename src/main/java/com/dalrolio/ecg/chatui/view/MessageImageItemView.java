package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.CustomSimpleTarget;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ImageMessageItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageImageItemView extends MessageItemView {
    private final static String TAG = "MessageImageItemView";
    /**
     * Passed as both the first and second argument of dotError, so every image-load failure report
     * carries this value twice.
     */
    private static final String LOAD_IMG_TAG = "load_img";
    private View mContentContainer;
    private ImageView mContentView;
    private TextView mTvWithdraw;
    private View mMessageViewLayout;
    /**
     * Message of the current bind; clearPreviousContent resets it to null, and the background
     * decision step and later main-thread checks read whatever value it holds when they run.
     */
    private ImageMessage imageMessage;

    /**
     * Display bounds in pixels, filled in init from dp values (120x180 maximum, 50x50 minimum) and
     * read by setImgParams to scale each thumbnail.
     */
    private int maxImageWidth;
    private int maxImageHeight;
    private int minImageWidth;
    private int minImageHeight;

    /**
     * Built once in initView and shared by every load in this row; each bind calls override on
     * this same object with the current layout size.
     */
    private RequestOptions glideOptions;

    /**
     * Shown only while an outgoing picture is still being sent; see addUploadListener.
     */
    private ProgressBar uploadProgressBar;

    /**
     * Every tag produced by generateLoadingTag starts with this prefix.
     */
    private static final String LOADING_TAG_PREFIX = "IMG_LOAD_";

    // 后台图片加载线程池
    public static class BackgroundExecutor {
        /**
         * Created lazily and shared by all rows; volatile so the double-checked locking in
         * getInstance hands other threads a fully built executor.
         */
        private static volatile BackgroundExecutor instance;
        private final ThreadPoolExecutor executor;

        private BackgroundExecutor() {
            // With one core thread, a queue of 32 and at most two threads, a second thread starts
            // only when 32 tasks are already waiting; when both threads are busy and the queue is
            // full, DiscardOldestPolicy drops the longest-waiting task, so the newest binds are
            // the ones that run.
            executor = new ThreadPoolExecutor(
                1,                      // 核心线程数
                2,                      // 最大线程数
                30L,                    // 空闲线程存活时间
                TimeUnit.SECONDS,       // 时间单位
                new LinkedBlockingQueue<>(32), // 任务队列
                new ThreadFactory() {
                    private final AtomicInteger threadNumber = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are numbered per factory from 1, giving names such as
                        // ImageLoad-1 and ImageLoad-2.
                        Thread thread = new Thread(r, "ImageLoad-" + threadNumber.getAndIncrement());
                        thread.setPriority(Thread.NORM_PRIORITY);
                        thread.setDaemon(false);
                        return thread;
                    }
                },
                new ThreadPoolExecutor.DiscardOldestPolicy() // 拒绝策略
            );
        }

        public static BackgroundExecutor getInstance() {
            // The first null check skips locking once the instance exists; the second, under the
            // class lock, stops two racing threads from each building an executor.
            if (instance == null) {
                synchronized (BackgroundExecutor.class) {
                    if (instance == null) {
                        instance = new BackgroundExecutor();
                    }
                }
            }
            return instance;
        }

        public void execute(Runnable task) {
            // Any exception from the pool runs the task on the main looper instead. A saturated
            // pool does not reach this fallback, because DiscardOldestPolicy drops a queued task
            // rather than throwing.
            try {
                executor.execute(task);
            } catch (Exception e) {
                // 降级到主线程执行
                new Handler(Looper.getMainLooper()).post(task);
            }
        }
    }

    public MessageImageItemView(Context context) {
        super(context);
    }

    public MessageImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // Stored in pixels so the thumbnail keeps the same dp size on every screen density.
        maxImageWidth = UILibUtils.dp2px(getContext(), 120f);
        maxImageHeight = UILibUtils.dp2px(getContext(), 180f);
        minImageWidth = UILibUtils.dp2px(getContext(), 50f);
        minImageHeight = UILibUtils.dp2px(getContext(), 50f);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be resolved here before any bind, since both binding paths dereference
        // mContentView and the other views without null checks.
        initView();
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        uploadProgressBar = findViewById(R.id.ecg_chatui_chat_upload_picture_progressbar);
        // Placeholder and error both use the default message image; the corner radius comes from a
        // dimension resource and is converted to whole pixels.
        glideOptions = RequestOptions.placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image)
                .error(R.drawable.ecgnc_chat_ui_message_default_image)
                .transform(new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.ecg_chatui_chat_image_message_round_size)));
        // These fields are not declared in this class; they are assigned here because their views
        // live in this row's layout.
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        // When the switch is on, the newer tag-guarded loader handles the bind and none of the
        // code below runs.
        if (SwitchManager.get().isAndroidImgItemOptEnable()) {
            setMessageContentNew(message);
            return;
        }
        // The instanceof test also rejects null, so a null or non-image item leaves the row
        // untouched on this path.
        if (message != null && message instanceof ImageMessageItem) {
            // On this path the row is cleared and shows the default image first, so imageMessage
            // and photoInfo do not keep their earlier values.
            clearPreviousContent();
            showPlaceholder();
            // A wrapper without an ImageMessage stops after the placeholder, so no click, recall,
            // upload or selection handling is attached for it.
            if (!(((ImageMessageItem) message).getMessage() instanceof ImageMessage)) {
                return;
            }
            imageMessage = (ImageMessage) ((ImageMessageItem) message).getMessage();
            MessageInfoExtra messageInfoExtra = imageMessage.getAppExtra();
            // Without PhotoInfo nothing is sized or loaded and the placeholder stays; the click
            // listener is still set but does nothing because photoInfo is null.
            if (messageInfoExtra != null && messageInfoExtra.getPhotoInfo() != null) {
                photoInfo = messageInfoExtra.getPhotoInfo();

                setImgParams((ImageMessageItem) message, photoInfo);

                // Captured once per bind and passed to every failure report of this bind.
                final long start = System.currentTimeMillis();
                // Uses the layout size just computed by setImgParams, so Glide decodes the image
                // at the size it is shown.
                glideOptions.override(mContentView.getLayoutParams().width, mContentView.getLayoutParams().height);
                RequestManager requestManager = null;
                // With the switch on and an activity known, requests follow that activity's
                // lifecycle; otherwise they follow the view's own context.
                if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                    Activity activity = ChatCommonManager.getInstance().getActivity();
                    if (activity == null) {
                        requestManager = Glide.with(mContentView.getContext());
                    } else {
                        requestManager = Glide.with((Context) activity);
                    }
                } else {
                    requestManager = Glide.with(mContentView.getContext());
                }
                // A valid message is loaded from its local path, with the cache and URL branches
                // skipped.
                if (imageMessage.isValid()) {
                    if (requestManager == null) {
                        requestManager = Glide.with(mContentView);
                    }
                    requestManager.load(imageMessage.getLocalPath())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    failDot(e, start, "", imageMessage.getLocalPath());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .apply(glideOptions).into(mContentView);
                } else {
                    // The cache file name is the md5 of the thumbnail URL, the same name
                    // tryLoadLocalImageSync and determineImageLoadStrategy compute, so all paths
                    // find the same file.
                    String localFileName = null;
                    if (!TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
                        localFileName = EncryptHelper.md5(photoInfo.getPhotoThumbUrl());
                    }
                    if (!TextUtils.isEmpty(localFileName)) {
                        File cache = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), localFileName);
                        if (cache.exists()) {
                            if (requestManager == null) {
                                requestManager = Glide.with(mContentView);
                            }
                            // Copied to a final local so the anonymous listener can report which
                            // cache file failed.
                            final String finalLocalFileName = localFileName;
                            requestManager.load(cache)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            failDot(e, start, "", finalLocalFileName);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .apply(glideOptions).into(mContentView);
                        } else {
                            if (requestManager == null) {
                                requestManager = Glide.with(mContentView);
                            }
                            // With no cache file, the URL is loaded for display and a second
                            // download-only request for the same URL is handed to
                            // CustomSimpleTarget.
                            requestManager.load(photoInfo.getPhotoThumbUrl())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            failDot(e, start, "", photoInfo != null ? photoInfo.getPhotoThumbUrl() : "");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .apply(glideOptions).into(mContentView);
                            requestManager.load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
                        }
                    } else {
                        if (requestManager == null) {
                            requestManager = Glide.with(mContentView);
                        }
                        // When the URL is empty or its md5 is empty, the same display and
                        // download-only requests are issued for the URL as it stands.
                        requestManager.load(photoInfo.getPhotoThumbUrl())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        failDot(e, start, "", photoInfo != null ? photoInfo.getPhotoThumbUrl() : "");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .apply(glideOptions).into(mContentView);
                        requestManager.load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
                    }
                }

                // Issued after any earlier into() on the same ImageView, so Glide cancels that
                // request and the default image is what remains for a picture flagged as unsafe.
                if (imageMessage.getErrorCode() == MessageInfo.SEND_UNSAFE_PICTURE) {
                    if (requestManager == null) {
                        requestManager = Glide.with(mContentView);
                    }
                    requestManager
                            .load(R.drawable.ecgnc_chat_ui_message_default_image)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    failDot(e, start, imageMessage.getErrorCode() + "", "");
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .apply(glideOptions)
                            .into(mContentView);
                }
            }

            // The listener reads the photoInfo and imageMessage fields when clicked, not when set,
            // so after a rebind it previews the row's current message.
            mContentContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoInfo != null) {
                        new PhotoPreviewView(getContext(), photoInfo, imageMessage.getLocalPath()).show(mContentContainer);
                    }
                }
            });


            // Recall state decides whether the image layout or the withdraw text is visible;
            // upload and selection state are applied after it.
            addRecallListener(message, imageMessage);
            addUploadListener(imageMessage, (ImageMessageItem) message);
            if (SwitchManager.get().isSelectMessageEnable()) {
                setChosenState(message);
            }
        }
    }

    public <T extends IMessageView> void setMessageContentNew(T message) {

        // Clearing before the type checks means even an invalid item drops the previous image, tag
        // and message.
        clearPreviousContent();

        if (message != null && message instanceof ImageMessageItem) {

            if (!(((ImageMessageItem) message).getMessage() instanceof ImageMessage)) {
                showPlaceholder();
                return;
            }

            imageMessage = (ImageMessage) ((ImageMessageItem) message).getMessage();
            MessageInfoExtra messageInfoExtra = imageMessage.getAppExtra();
            if (messageInfoExtra != null && messageInfoExtra.getPhotoInfo() != null) {
                photoInfo = messageInfoExtra.getPhotoInfo();

                setImgParams((ImageMessageItem) message, photoInfo);

                final long start = System.currentTimeMillis();
                // Sizes Glide's decode to the layout computed just above, as on the inline path.
                glideOptions.override(mContentView.getLayoutParams().width, mContentView.getLayoutParams().height);


                // The default image is shown first, so the row never keeps the previous message's
                // picture while the new source is chosen.
                showPlaceholder();

                RequestManager requestManager = getRequestManager();
                // The tag is stored on the view before any load starts, so every later step can
                // tell whether the row has since been rebound.
                final String currentLoadingTag = generateLoadingTag(imageMessage);

                // 添加加载标记
                mContentView.setTag(currentLoadingTag);

                // A picture flagged as unsafe only ever gets the default image; local and network
                // sources are not tried.
                if (imageMessage.getErrorCode() == MessageInfo.SEND_UNSAFE_PICTURE) {
                    loadDefaultImage(requestManager, start);
                } else {
                    // 尝试同步加载本地图片
                    if (tryLoadLocalImageSync(requestManager, start, currentLoadingTag)) {
                        SDKLog.d(TAG, "从本地加载图片成功");
                    } else {
                        // 异步加载网络图片
                        loadImageAsync(requestManager, start, currentLoadingTag);
                    }
                }
            } else {
                // 没有图片信息，显示占位图
                showPlaceholder();
            }

            mContentContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoInfo != null) {
                        new PhotoPreviewView(getContext(), photoInfo, imageMessage.getLocalPath()).show(mContentContainer);
                    }
                }
            });


            addRecallListener(message, imageMessage);
            addUploadListener(imageMessage, (ImageMessageItem) message);
            if (SwitchManager.get().isSelectMessageEnable()) {
                setChosenState(message);
            }

        } else {
            // 无效消息，显示占位图
            showPlaceholder();
        }
    }

    // 清除之前的内容
    private void clearPreviousContent() {
        try {
            // Cancels any pending Glide request aimed at this view; exceptions are ignored so a
            // failed clear does not stop the rebind.
            Glide.with(mContentView).clear(mContentView);
        } catch (Exception e) {
        }

        // 重置状态
        mContentView.setTag(null);
        imageMessage = null;
        photoInfo = null;
    }

    // 显示占位图
    private void showPlaceholder() {
        try {
            // Going through Glide applies the same rounded-corner options as real images; if Glide
            // throws, the drawable is set directly without rounding.
            getRequestManager()
                    .load(R.drawable.ecgnc_chat_ui_message_default_image)
                    .apply(glideOptions)
                    .into(mContentView);
        } catch (Exception e) {
            // 如果Glide失败了，直接设置默认图片
            mContentView.setImageResource(R.drawable.ecgnc_chat_ui_message_default_image);
        }
    }

    // 尝试同步加载本地图片
    private boolean tryLoadLocalImageSync(RequestManager requestManager, long start, String loadingTag) {
        // 检查本地原图
        try {
            // The original is used only if its path names an existing regular file; a directory or
            // missing file falls through to the cache check.
            if (imageMessage != null && !TextUtils.isEmpty(imageMessage.getLocalPath())) {
                File localFile = new File(imageMessage.getLocalPath());
                if (localFile.exists() && localFile.isFile()) {
                    // 本地文件存在，直接加载
                    requestManager.load(localFile)
                            .listener(createRequestListener(start, "", imageMessage.getLocalPath()))
                            .apply(glideOptions)
                            .into(mContentView);
                    return true;
                }
            }

            // 检查本地缓存
            if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
                // Next tried is the cache file named by the md5 of the thumbnail URL in the
                // file-transfer image directory.
                String localFileName = EncryptHelper.md5(photoInfo.getPhotoThumbUrl());
                if (!TextUtils.isEmpty(localFileName)) {
                    File cacheFile = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), localFileName);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        // 缓存文件存在，直接加载
                        requestManager.load(cacheFile)
                                .listener(createRequestListener(start, "", localFileName))
                                .apply(glideOptions)
                                .into(mContentView);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 本地加载失败，返回false让异步加载处理
        }
        // Reached when neither file exists or a check threw; false makes the caller fall back to
        // loadImageAsync.
        return false;
    }

    // 生成加载标记
    private String generateLoadingTag(ImageMessage imageMessage) {
        // Example: message id m1, URL hash 42 and time t give "IMG_LOAD_MSG_m1_URL_42_t"; with no
        // id but a local path the middle becomes "PATH_" plus the path's hash; with no id, path or
        // URL the tag is "IMG_LOAD__t".
        StringBuilder tag = new StringBuilder(LOADING_TAG_PREFIX);

        if (imageMessage != null) {
            // 优先使用消息ID
            if (!TextUtils.isEmpty(imageMessage.getMessageId())) {
                tag.append("MSG_").append(imageMessage.getMessageId());
            }
            // 其次使用本地路径
            else if (!TextUtils.isEmpty(imageMessage.getLocalPath())) {
                tag.append("PATH_").append(imageMessage.getLocalPath().hashCode());
            }
        }

        // 添加URL哈希值作为额外标识
        if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
            tag.append("_URL_").append(photoInfo.getPhotoThumbUrl().hashCode());
        }

        // 添加时间戳确保唯一性
        tag.append("_").append(System.currentTimeMillis());

        return tag.toString();
    }

    // 检查是否是当前任务
    private boolean isCurrentTask(String loadingTag) {
        // A null or empty tag never counts as current, so a task with no tag always stops.
        if (TextUtils.isEmpty(loadingTag)) {
            return false;
        }
        Object currentTag = mContentView.getTag();
        // Compares with the tag on the view now; after clearPreviousContent or a newer bind it
        // differs and the task is dropped.
        return currentTag != null && currentTag.equals(loadingTag);
    }

    // 获取安全的RequestManager
    private RequestManager getRequestManager() {
        try {
            // 优先使用Application Context
            Context appContext = mContentView.getContext().getApplicationContext();
            if (appContext != null) {
                return Glide.with(appContext);
            }

            // 降级到其他context获取方式
            if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                Activity activity = ChatCommonManager.getInstance().getActivity();
                // A known activity is used only while it is neither destroyed nor finishing.
                if (activity != null && !isActivityDestroyed(activity)) {
                    return Glide.with((Context) activity);
                }
            }

            return Glide.with(mContentView.getContext());
        } catch (Exception e) {
            // 最后降级方案
            try {
                return Glide.with(mContentView.getContext().getApplicationContext());
            } catch (Exception ex) {
                return Glide.with(mContentView);
            }
        }
    }

    // 检查Activity是否已销毁
    private boolean isActivityDestroyed(Context context) {
        // Any context that is not an Activity is treated as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isDestroyed() || activity.isFinishing();
        }
        return false;
    }

    // 异步加载网络图片
    private void loadImageAsync(final RequestManager requestManager, final long start, final String loadingTag) {
        // 捕获当前View的引用，避免生命周期问题
        final View currentContentView = mContentView;
        final Context currentContext = mContentView.getContext();

        // 使用独立线程池执行决策逻辑
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查任务是否已被取消
                    if (!isCurrentTask(loadingTag)) {
                        return;
                    }

                    // 在后台线程执行所有决策逻辑
                    final ImageLoadInfo loadInfo = determineImageLoadStrategy();

                    // 在主线程执行UI操作
                    try {
                        // Three checks guard the main-thread step: the tag still matches, the view
                        // is still attached with a live context, and the bound message still
                        // yields the same tag apart from its time suffix.
                        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                            public void run() {
                                try {
                                    // 再次检查任务是否已被取消
                                    if (!isCurrentTask(loadingTag)) {
                                        return;
                                    }

                                    // 检查View是否仍然有效且附加到窗口
                                    if (!isViewValid(currentContentView, currentContext)) {
                                        return;
                                    }

                                    // 检查内容是否一致（防止View被复用）
                                    if (!isContentConsistent(loadingTag)) {
                                        return;
                                    }

                                    // 执行加载
                                    executeImageLoad(requestManager, start, loadInfo);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // 如果主线程投递失败，使用View的post方法作为备选
                        if (currentContentView != null) {
                            currentContentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isCurrentTask(loadingTag)
                                                || !isViewValid(currentContentView, currentContext)
                                                || !isContentConsistent(loadingTag)) {
                                            return;
                                        }
                                        executeImageLoad(requestManager, start, loadInfo);
                                    } catch (Exception e) {
                                        SDKLog.d(TAG, e.getMessage());
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 检查内容一致性（防止View复用导致的问题）
    private boolean isContentConsistent(String expectedTag) {
        // A null expected tag never matches.
        if (expectedTag == null) {
            return false;
        }

        // 检查当前的消息内容是否与预期一致
        String currentTag = generateLoadingTag(imageMessage);
        return expectedTag.substring(0, expectedTag.lastIndexOf('_'))
                .equals(currentTag.substring(0, currentTag.lastIndexOf('_')));
    }

    // 后台线程执行的决策逻辑
    private ImageLoadInfo determineImageLoadStrategy() {
        // Sources are checked in order: valid local original, cached thumbnail file, URL with
        // background download, then the URL as given.
        ImageLoadInfo info = new ImageLoadInfo();

        // 1. 检查本地原图
        if (imageMessage != null && imageMessage.isValid()) {
            info.loadType = LoadType.LOCAL_ORIGINAL;
            info.imagePath = imageMessage.getLocalPath();
            return info;
        }

        // 2. 检查本地缓存
        if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
            String url = photoInfo.getPhotoThumbUrl();
            String localFileName = EncryptHelper.md5(url);

            if (!TextUtils.isEmpty(localFileName)) {
                File localFile = new File(
                        ChatApiManager.getInstance().getFileTransfer().getImageDir(),
                        localFileName
                );

                // Only existence is tested here, unlike tryLoadLocalImageSync, which also requires
                // a regular file.
                if (localFile.exists()) {
                    // 本地缓存存在
                    info.loadType = LoadType.LOCAL_THUMBNAIL;
                    info.localFile = localFile;
                    info.localFileName = localFileName;
                    return info;
                }
            }

            // 3. 需要下载网络图片
            info.loadType = LoadType.NETWORK_WITH_DOWNLOAD;
            info.networkUrl = url;
            return info;
        }

        // 4. 直接加载网络图片
        info.loadType = LoadType.NETWORK_DIRECT;
        info.networkUrl = photoInfo != null ? photoInfo.getPhotoThumbUrl() : "";
        return info;
    }

    // 执行图片加载（主线程）
    private void executeImageLoad(RequestManager requestManager, long start, ImageLoadInfo loadInfo) {
        try {
            // The tag is captured at call time and checked again inside the posted runnable, so a
            // rebind between the two main-thread steps cancels the load.
            final Object expectedTag = mContentView.getTag();
            ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (expectedTag == null || !expectedTag.equals(mContentView.getTag())) {
                        return;
                    }
                    // A request manager is looked up again at the moment of loading.
                    RequestManager currentRequestManager = getRequestManager();
                    switch (loadInfo.loadType) {
                        case LOCAL_ORIGINAL:
                            // 加载本地原图
                            currentRequestManager
                                    .load(loadInfo.imagePath)
                                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .listener(createRequestListener(start, "", loadInfo.imagePath))
                                    .apply(glideOptions)
                                    .into(mContentView);
                            break;

                        case LOCAL_THUMBNAIL:
                            // 加载本地缓存
                            currentRequestManager
                                    .load(loadInfo.localFile)
                                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .listener(createRequestListener(start, "", loadInfo.localFileName))
                                    .apply(glideOptions)
                                    .into(mContentView);
                            break;

                        case NETWORK_WITH_DOWNLOAD:
                            // 先加载网络图，再异步下载缓存
                            currentRequestManager
                                    .load(loadInfo.networkUrl)
                                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .listener(createRequestListener(start, "", loadInfo.networkUrl))
                                    .apply(glideOptions)
                                    .into(mContentView);

                            // 下载缓存
                            currentRequestManager
                                    .load(loadInfo.networkUrl)
                                    .downloadOnly(new CustomSimpleTarget(loadInfo.networkUrl));
                            break;

                        case NETWORK_DIRECT:
                            // 直接加载网络图片
                            loadNetworkImageDirect(currentRequestManager, start);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 加载失败时显示错误占位图
            showErrorPlaceholder();
        }
    }

    // 直接加载网络图片
    private void loadNetworkImageDirect(RequestManager requestManager, long start) {
        try {
            // An absent PhotoInfo gives an empty URL, which Glide answers with the error drawable.
            String url = photoInfo != null ? photoInfo.getPhotoThumbUrl() : "";
            requestManager
                    .load(url)
                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                    .listener(createRequestListener(start, "", url))
                    .apply(glideOptions)
                    .into(mContentView);
        } catch (Exception e) {
            showErrorPlaceholder();
        }
    }

    // 加载默认图片（无效图片情况）
    private void loadDefaultImage(RequestManager requestManager, long start) {
        try {
            // The message's error code is reported as extra and the domain is left empty, so
            // failure reports for this case can be told apart.
            getRequestManager()
                    .load(R.drawable.ecgnc_chat_ui_message_default_image)
                    .listener(createRequestListener(start, imageMessage.getErrorCode() + "", ""))
                    .apply(glideOptions)
                    .into(mContentView);
        } catch (Exception e) {
            showErrorPlaceholder();
        }
    }

    // 显示错误占位图
    private void showErrorPlaceholder() {
        try {
            mContentView.setImageResource(R.drawable.ecgnc_chat_ui_message_default_image);
        } catch (Exception e) {
            // 最后的降级方案：设置背景色
            mContentView.setBackgroundColor(0xFFE0E0E0);
        }
    }

    // 检查View是否有效
    private boolean isViewValid(View view, Context originalContext) {
        if (view == null) {
            return false;
        }

        try {
            // 检查View是否已从父容器移除
            if (view.getParent() == null) {
                return false;
            }

            // 检查View是否已附加到窗口
            if (!view.isAttachedToWindow()) {
                return false;
            }

            // 检查Context是否有效
            Context currentContext = view.getContext();
            if (currentContext == null) {
                return false;
            }

            // 如果是Activity，检查是否已销毁
            if (currentContext instanceof Activity) {
                Activity activity = (Activity) currentContext;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            // Any exception during the checks is treated as an invalid view.
            return false;
        }
    }

    // 创建统一的RequestListener
    private RequestListener<Drawable> createRequestListener(final long start, final String extra, final String domain) {
        // Only failures are reported; returning false from both callbacks lets Glide apply the
        // error drawable or the loaded image as usual.
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failDot(e, start, extra, domain);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

    // 加载类型枚举
    private enum LoadType {
        LOCAL_ORIGINAL,         // 本地原图
        LOCAL_THUMBNAIL,        // 本地缩略图缓存
        NETWORK_WITH_DOWNLOAD,  // 网络图+下载缓存
        NETWORK_DIRECT          // 直接网络加载
    }

    // 图片加载信息类
    private static class ImageLoadInfo {
        /**
         * LOCAL_ORIGINAL fills imagePath, LOCAL_THUMBNAIL fills localFile and localFileName, and
         * both network types fill networkUrl; unused fields stay null.
         */
        LoadType loadType;
        String imagePath;
        File localFile;
        String localFileName;
        String networkUrl;
    }

    private RequestManager getGlideManager() {
        // Uses the same context choice as the inline path: the current activity when the switch is
        // on and one is known, otherwise the view's context.
        Context context = null;
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
            if (activity == null) {
                context = mContentView.getContext();
            } else {
                context = activity;
            }
        } else {
            context = mContentView.getContext();
        }
        return Glide.with(context);
    }

    private void loadImage(RequestManager manager, Object source, final long startTime, final String traceKey) {
        // Loads any source Glide accepts into the content view, reporting failures under traceKey
        // with an empty extra.
        manager
                .load(source)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        failDot(e, startTime, "", traceKey);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(glideOptions)
                .into(mContentView);
    }

    private void preloadImage(String url) {
        // Empty or null URLs are ignored; otherwise the URL is fetched download-only through
        // CustomSimpleTarget with nothing shown.
        if (TextUtils.isEmpty(url)) return;

        Glide.with(mContentView.getContext())
                .load(url)
                .downloadOnly(new CustomSimpleTarget(url));
    }

    private void failDot(Exception e, long time, String extra, String traceKey) {
        // Nothing is built or sent unless image-load reporting is enabled.
        if (ChatApiManager.getInstance().getDot().isLoadImgDotEnable()) {
            Map<String, Object> groupInfo = new HashMap<>();
            // User and server ids are added only when a user is logged in; the report is still
            // sent without them.
            if (UserManager.getInstance().getCurrentUser() != null) {
                groupInfo.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                groupInfo.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            groupInfo.put("appId", ChatCommonManager.getInstance().getAppId());
            // The load's start timestamp from the bind, not the elapsed time.
            groupInfo.put("time", time);
            groupInfo.put("extra", extra);
            groupInfo.put("domain", traceKey);
            if (e != null) {
                groupInfo.put("description", e.getMessage());
            }
            try {
                // Network details are optional; any exception here is swallowed and the report is
                // still sent without them.
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    // Records the numeric network type and the connection state of the active
                    // network.
                    groupInfo.put("netType", networkInfo.getType());
                    groupInfo.put("netStatus", networkInfo.getState());
                }
            } catch (Exception ee) {
            }
            ChatApiManager.getInstance().getDot().dotError(LOAD_IMG_TAG, LOAD_IMG_TAG, null, groupInfo);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + groupInfo.toString());
            }
        }
    }

    private void addUploadListener(final ImageMessage imageMessage, final ImageMessageItem imageMessageItem) {
        final MessageInfo messageInfo = imageMessage.getMessage();
        try {
            // Without a progress bar in the layout or a MessageInfo, the bar's state is left as it
            // is.
            if (uploadProgressBar == null || messageInfo == null) {
                return;
            }
            // 状态 1 表示图片正在上传
            if (!imageMessageItem.isReceive() && imageMessage.getState() == MessageStatus.SENDING) {
                uploadProgressBar.setVisibility(VISIBLE);
                // A stored progress in the range 0 to 100 is applied at once, so a rebound row
                // shows the current percentage before the next callback.
                if (messageInfo.getCurrentPicUploadProgress() >= 0 && messageInfo.getCurrentPicUploadProgress() <= 100) {
                    uploadProgressBar.setMax(100);
                    uploadProgressBar.setProgress((int) messageInfo.getCurrentPicUploadProgress());
                }
                // A listener is installed only when the message has none, so a message already
                // being tracked is not given a second one.
                if (messageInfo.getUploadListener() == null) {
                    // Transfer callbacks cast the view's context to Activity to reach the UI
                    // thread, so the row must be hosted directly by an Activity.
                    messageInfo.setPictureUploadListener(new FileTransferAdapter() {
                        @Override
                        public void onTransferProgress(final long totalLength, final long mCurrentLength) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadProgressBar.setVisibility(VISIBLE);
                                    // Max and progress are both byte counts cast to int, so the
                                    // bar shows the same fraction as the transfer.
                                    uploadProgressBar.setMax((int) totalLength);
                                    uploadProgressBar.setProgress((int) mCurrentLength);
                                }
                            });
                        }

                        @Override
                        public void onTransferComplete(String fileUrl, String fileDescription) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadProgressBar.setVisibility(GONE);
                                }
                            });
                        }

                        @Override
                        public void onTransferError(final String errorMsg, String fileDescription) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On error the bar and the sending indicator are hidden and
                                    // the inherited failure view is shown.
                                    uploadProgressBar.setVisibility(GONE);
                                    mSendProgress.setVisibility(INVISIBLE);
                                    mSendFailView.setVisibility(VISIBLE);
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        // The toast appears only for this exact error text.
                                        if ("image is not safe".equals(errorMsg)) {
                                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670597"));
                                        }
                                    }
                                }
                            });
                        }
                    });
                }

            } else {
                uploadProgressBar.setVisibility(GONE);
            }
        } catch (Exception e) {
            // Exceptions here are only reported to the dot service, and only when the switch is
            // on.
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot(TAG, "addUploadListener", e.getMessage());
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onDetachedFromWindow");
        }
        // Removes the picture upload listener from the message bound to this row, so upload
        // callbacks stop targeting a view that has left the window.
        if (checkMessage()) {
            MessageInfo messageInfo = ((ImageMessage) mMessageView.getMessage()).getMessage();
            if (messageInfo != null) {
                messageInfo.setPictureUploadListener(null);
            }
        }
    }

    private boolean checkMessage() {
        // True only when a bound item exists and wraps an ImageMessage, which makes the cast above
        // it valid.
        return mMessageView != null
                && mMessageView.getMessage() != null
                && mMessageView.getMessage() instanceof ImageMessage;
    }

    private void setImgParams(ImageMessageItem imageMessageItem, PhotoInfo photoInfo) {
        // 处理图片宽高为0和未定义的极端情况
        int originalWidth = photoInfo.getPhotoWidth() == 0 ? maxImageWidth : photoInfo.getPhotoWidth();
        int originalHeight = photoInfo.getPhotoHeight() == 0 ? maxImageHeight : photoInfo.getPhotoHeight();

        int width = originalWidth;
        int height = originalHeight;

        float scaleRadio;
        // Example with bounds 120x180 and min 50x50: a 600x300 photo gives max(300/180, 600/120) =
        // 5 and shows at 120x60; a 20x40 photo gives min(40/50, 20/50) = 0.4 and shows at 50x100;
        // sizes inside both bounds keep ratio 1.
        if (height > maxImageHeight || width > maxImageWidth) {
            scaleRadio = Math.max(height / (float) maxImageHeight, (float) width / maxImageWidth);
        } else if (height < minImageHeight || width < minImageWidth) {
            scaleRadio = Math.min(height / (float) minImageHeight, (float) width / minImageWidth);
        } else {
            scaleRadio = 1;
        }
        ViewGroup.LayoutParams lps = mContentView.getLayoutParams();
        // Dividing both sides by the same ratio keeps the photo's aspect ratio; the cast to int
        // truncates.
        lps.width = (int) (width / scaleRadio);
        lps.height = (int) (height / scaleRadio);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "scaleRadio:" + scaleRadio + ", iw:" + photoInfo.getPhotoWidth() + ", ih:" + photoInfo.getPhotoHeight() + ", w:" + lps.width + ", h:" + lps.height);
        }
        mContentView.setLayoutParams(lps);
        try {
            // For outgoing messages the upload bar is made 10 dp narrower than the image.
            if (!imageMessageItem.isReceive() && uploadProgressBar != null) {
                ViewGroup.LayoutParams lp = uploadProgressBar.getLayoutParams();
                lp.width = lps.width - UILibUtils.dp2px(getContext(), 10f);
                uploadProgressBar.setLayoutParams(lp);
            }
        } catch (Exception e) {
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot(TAG, "setImgParams", e.getMessage());
            }
        }
    }

    /**
     * Photo details of the current bind, shared by both binding paths, the click preview and the
     * background decision step; cleared by clearPreviousContent.
     */
    private PhotoInfo photoInfo;

    private <T extends IMessageView> void addRecallListener(T messageItem, ImageMessage imageMessage) {
        // The shared long-click handler is pointed at this row and message before being attached
        // to the image container.
        mMessageLongClick.setMessageItemView(this, imageMessage);
        mContentContainer.setOnLongClickListener(mMessageLongClick);
        // A recalled message hides the whole image layout and shows the withdraw text; otherwise
        // the image layout is shown again, which matters when a row is reused.
        if (messageItem.isRecalled()) {
            setRecallContent(mTvWithdraw, messageItem.getMessage(), false);
            mTvWithdraw.setVisibility(VISIBLE);
            mMessageViewLayout.setVisibility(GONE);
        } else {
            mTvWithdraw.setVisibility(GONE);
            mMessageViewLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // Selection is forwarded to the adapter only when the bound message has a non-empty id and
        // an adapter is set.
        if (imageMessage != null && !TextUtils.isEmpty(imageMessage.getMessageId())) {
            if (chatAdapter != null) {
                chatAdapter.chooseItem(imageMessage.getMessageId(), imageMessage.getMessage());
            }
        }
    }

}
