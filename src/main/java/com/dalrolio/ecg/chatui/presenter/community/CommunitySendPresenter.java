/*
 * Orchestrates creating or editing one text announcement. A caller first loads state with
 * initForCreate or initForEdit, then calls submit, which trims the content and checks permission
 * and network, reporting each failure to the callback as a CommunityApiException. It then builds a
 * parameter map and sends either the update or the create request on an IO thread, handling the
 * result on the main thread. On success the callback gets a post rebuilt from this presenter's own
 * state, including the id that was actually sent; destroy cancels pending requests.
 */
package com.dalrolio.ecg.chatui.presenter.community;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.community.CommunityApiException;
import com.dalrolio.ecg.chat.community.api.CommunityApi;
import com.dalrolio.ecg.chat.community.api.impl.CommunityApiImpl;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityAnnouncementContentHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityClickExtraHelper;
import com.dalrolio.ecg.chat.community.helper.CommunitySendCoordinateHelper;
import com.dalrolio.ecg.chat.community.model.CommunityAnnouncementContentExtra;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.helper.CommunitySubmitResultHelper;
import com.github.f4b6a3.uuid.UuidCreator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能介绍
 * 公告/自定义发布、编辑用户自发公告的接口调用编排
 *
 */
public class CommunitySendPresenter {

    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CommunityApi communityApi = new CommunityApiImpl();

    /**
     * Defaults to create, so a submit with no init sends a create with type -1 and a freshly
     * generated id.
     */
    private int mode = MODE_CREATE;
    private String announcementId;
    /**
     * Written by buildRequestParams during each submit and read back by buildUpdatedPost on
     * success, so it holds the id of the most recently built request.
     */
    private String submittedAnnouncementId;
    private int announcementType = -1;
    /**
     * Kept as 0 or 1 rather than a boolean because this int goes unchanged into the request map
     * and into the rebuilt post.
     */
    private int isOnlyR4OrR5 = 0;
    private String initialContent;
    private CommunityAnnouncementContentExtra initialContentExtra;

    public void initForCreate(String announcementId, int announcementType) {
        this.mode = MODE_CREATE;
        this.announcementId = announcementId;
        this.announcementType = announcementType;
        this.initialContent = null;
        this.initialContentExtra = null;
        this.isOnlyR4OrR5 = 0;
    }

    /**
     * The post must be non-null because it is dereferenced at once; the coordinate extra is parsed
     * back out of the post's extStr.
     */
    public void initForEdit(CommunityPostBean post) {
        this.mode = MODE_EDIT;
        this.announcementId = post.getAnnouncementId();
        this.announcementType = post.getAnnouncementType();
        this.initialContent = post.getContent();
        this.isOnlyR4OrR5 = post.isOnlyR4OrR5() ? 1 : 0;
        this.initialContentExtra = CommunitySendCoordinateHelper.fromExtStr(post.getExtStr());
    }

    public int getMode() {
        return mode;
    }

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    public String getAnnouncementId() {
        return announcementId;
    }

    public String getInitialContent() {
        return initialContent;
    }

    public CommunityAnnouncementContentExtra getInitialContentExtra() {
        return initialContentExtra;
    }

    public boolean isOnlyR4OrR5Enabled() {
        return isOnlyR4OrR5 == 1;
    }

    /**
     * Ignored in edit mode, so the flag loaded from the edited post cannot be changed before
     * resubmitting.
     */
    public void setOnlyR4OrR5Enabled(boolean enabled) {
        if (isEditMode()) {
            return;
        }
        isOnlyR4OrR5 = enabled ? 1 : 0;
    }

    /**
     * Null, empty and whitespace-only text all fail; for example "  " trims to "" and returns
     * false.
     */
    public boolean canSubmit(String plainContent) {
        return !TextUtils.isEmpty(plainContent == null ? null : plainContent.trim());
    }

    public void submit(String plainContent, List<CommunityCoordinateSpanBean> coordinateSpanBeanList, SubmitCallback callback) {
        // The trimmed text is what gets checked, sent and echoed back; empty input returns
        // silently without calling the callback.
        String contentToSubmit = plainContent == null ? "" : plainContent.trim();
        if (!canSubmit(contentToSubmit)) {
            return;
        }

        // The mode picks which permission rule applies, modify for edits and send for creates;
        // only the helper's boolean result is used here.
        if (mode == MODE_EDIT) {
            if (!CommunityAnnouncementPermissionHelper.checkModifyPermissionAndToast(announcementType)) {
                notifySubmitError(callback, new CommunityApiException("no permission"));
                return;
            }
        } else {
            if (!CommunityAnnouncementPermissionHelper.checkSendPermissionAndToast(announcementType)) {
                notifySubmitError(callback, new CommunityApiException("no permission"));
                return;
            }
        }
        // Runs only after the permission check passes, so a user lacking permission never reaches
        // the network check.
        if (!CommunitySubmitResultHelper.checkNetworkAndToast()) {
            notifySubmitError(callback, new CommunityApiException("no network"));
            return;
        }

        Map<String, Object> params = buildRequestParams(contentToSubmit, coordinateSpanBeanList);
        Single<Result<Object>> request = mode == MODE_EDIT
                ? communityApi.postInfoUpdate(params)
                : communityApi.postInfoCreate(params);
        // Work runs on the IO scheduler while callbacks are delivered on the Android main thread.
        Disposable disposable = request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) {
                        // The helper receives the success action; when it returns false, the error
                        // carries the result's message, or null if the result itself is null.
                        if (!CommunitySubmitResultHelper.handleSubmitResult(result, () -> {
                            if (callback != null) {
                                callback.onSuccess(buildUpdatedPost(contentToSubmit));
                            }
                        })) {
                            String resultMessage = result == null ? null : result.getMessage();
                            notifySubmitError(callback, new CommunityApiException(resultMessage));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Transport or stream errors are passed through unwrapped, unlike the
                        // CommunityApiException used for rejected results.
                        notifySubmitError(callback, throwable);
                    }
                });
        // Tracked so destroy can cancel a request that is still in flight.
        disposables.add(disposable);
    }

    private void notifySubmitError(SubmitCallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    /**
     * clear disposes the current subscriptions but keeps the container usable, so a later submit
     * still works.
     */
    public void destroy() {
        disposables.clear();
    }

    private Map<String, Object> buildRequestParams(String content, List<CommunityCoordinateSpanBean> coordinateSpanBeanList) {
        Map<String, Object> params = new HashMap<>();
        // Any non-empty announcementId is reused in either mode; only an empty one gets a new
        // time-ordered UUID. For example, an edit whose post had a null id is sent with a
        // generated id.
        if (mode == MODE_EDIT && !TextUtils.isEmpty(announcementId)) {
            submittedAnnouncementId = announcementId;
        } else {
            submittedAnnouncementId = !TextUtils.isEmpty(announcementId)
                    ? announcementId
                    : UuidCreator.getTimeOrderedEpoch().toString();
        }
        params.put("announcementId", submittedAnnouncementId);
        params.put("announcementType", announcementType);
        params.put("content", content);
        params.put("userId", UserManager.getInstance().getCurrentUserId());
        params.put("title", CommunityVoteConfigHelper.getTextAnnouncementTitleKey());
        params.put("titleType", CommunityPostBean.TYPE_LANGUAGE_DIALOG_ID);
        params.put("postType", CommunityPostBean.POST_TYPE_TEXT);
        params.put("isOnlyR4OrR5", isOnlyR4OrR5);

        // The extra may be null, in which case no click data is applied; extStr is left out of the
        // map when serialization yields nothing.
        CommunityAnnouncementContentExtra contentExtra =
                CommunityAnnouncementContentHelper.buildContentExtra(content, coordinateSpanBeanList);
        if (contentExtra != null) {
            CommunityClickExtraHelper.applyClickExtraForCurrentUser(contentExtra);
        }
        String extStr = CommunitySendCoordinateHelper.toExtStr(contentExtra);
        if (!TextUtils.isEmpty(extStr)) {
            params.put("extStr", extStr);
        }
        return params;
    }

    /**
     * Built from local state rather than the server response, so only id, type, content and the
     * R4/R5 flag are set.
     */
    private CommunityPostBean buildUpdatedPost(String content) {
        CommunityPostBean post = new CommunityPostBean();
        post.setAnnouncementId(submittedAnnouncementId);
        post.setAnnouncementType(announcementType);
        post.setContent(content);
        post.setIsOnlyR4OrR5(isOnlyR4OrR5);
        return post;
    }

    /**
     * Both methods run on the main thread when the request completes, but permission or network
     * failures call onError synchronously from submit.
     */
    public interface SubmitCallback {
        void onSuccess(CommunityPostBean updatedPost);

        void onError(Throwable throwable);
    }
}
