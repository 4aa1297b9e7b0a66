/*
 * Static helpers for community posts. One starts a post's translation on a background scheduler
 * and applies the result on the main thread, then clears the translating flag and notifies the
 * caller whether it succeeded or failed. The other opens a detail dialog for vote posts through
 * the host fragment's FragmentManager.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Fragment;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.fragment.CommunityDetailDialogFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class CommunityPostActionHelper {

    private CommunityPostActionHelper() {
    }

    /**
     * 执行翻译请求并同步页面状态。
     *
     * @param logTag         日志tag
     * @param post           目标公告
     * @param onPostChanged  翻译结束后的回调
     * @return Disposable，如果翻译不可用则为 null
     */
    public static Disposable translatePost(
            String logTag,
            CommunityPostBean post,
            Runnable onPostChanged){
        // Returns null when there is nothing to translate, so callers must null-check before
        // adding the Disposable to a composite or disposing it.
        if (post == null || !post.isTranslateEnable()) {
            return null;
        }
        Single<Boolean> translateSingle = post.translate();
        Single<Boolean> scheduledSingle;
        // The switch only picks the worker scheduler. In both branches the result is observed on
        // the main thread, because the post's display state and the callback are UI-facing.
        if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
            scheduledSingle = translateSingle.subscribeOn(RxManager.getTranslateExecutorScheduler())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            scheduledSingle = translateSingle.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        // doFinally runs after success, after an error, and on disposal. So the translating flag
        // is always cleared and onPostChanged runs once, even if the subscription is cancelled.
        return scheduledSingle.doFinally(() -> {
                    post.setTranslating(false);
                    if (onPostChanged != null) {
                        onPostChanged.run();
                    }
                })
                .subscribe(expose -> {
                            // A false result leaves the show-translate flag as it was, but the
                            // finally block still refreshes the page.
                            if (expose) {
                                post.setShowTranslate(true);
                            }
                        },
                        e -> SDKLog.e(logTag, "translate post failed, announcementId=" + post.getAnnouncementId(), e));
    }

    /**
     * 根据公告类型打开详情弹窗。
     *
     * @param fragment  用于获取 FragmentManager 的宿主 Fragment，为 null 时直接返回
     * @param post      目标公告
     * @param dialogTag FragmentManager.show 的 tag
     */
    public static void openPostDetail(
            Fragment fragment,
            CommunityPostBean post,
            String dialogTag) {
        // A missing fragment, post or announcement id silently does nothing.
        if(fragment==null
                || post == null
                || TextUtils.isEmpty(post.getAnnouncementId())) {
            return;
        }
        if (fragment.getFragmentManager() == null) {
            return;
        }
        // Only vote posts open a dialog. Every other announcement type is ignored here.
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE) {
            CommunityDetailDialogFragment detailDialog=CommunityDetailDialogFragment.newInstance(post);
            detailDialog.show(fragment.getFragmentManager(), dialogTag);
        }
    }
}
