/*
 * Shows one pinned community announcement as the only row of an internal RecyclerView. It routes
 * the row's callbacks to opening the detail screen, translating, type-specific edit dialogs, and a
 * confirm-then-unpin flow. renderPost and close set the shared mPinnedPost field. The permission
 * listener and the unpin flow both read that field. The permission listener is registered on
 * attach and removed on detach. On detach the confirm dialog is also dismissed and any translate
 * or unpin subscriptions still pending are cleared.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.CommunityPostAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.community.CommunityCalendarSendDialog;
import com.dalrolio.ecg.chatui.dialog.community.CommunitySendDialog;
import com.dalrolio.ecg.chatui.dialog.community.CommunityVoteSendDialog;
import com.dalrolio.ecg.chatui.helper.CommunityPostActionHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * 置顶公告条目视图。
 */
public class AnnouncementPinView extends FrameLayout {

    private static final String TAG = "AnnouncementPinView";

    private RecyclerView mRecyclerView;
    private CommunityPostAdapter mAdapter;
    private CommunityPostBean mPinnedPost;
    /**
     * Holds translation subscriptions started from row clicks, so detaching can cancel them.
     */
    private final CompositeDisposable mTranslateDisposable = new CompositeDisposable();
    /**
     * Holds server unpin requests, so detaching can cancel them.
     */
    private final CompositeDisposable mCloseDisposable = new CompositeDisposable();
    /**
     * Holds at most one confirm dialog at a time. A new close click dismisses the old dialog
     * before creating another.
     */
    private CommonDialog mCloseConfirmDialog;
    /**
     * When announcement permissions change, forces the pinned row to be rebound, but only while a
     * post is pinned.
     */
    private final CommunityManager.AnnouncementPermissionChangeListener mPermissionChangeListener =
            new CommunityManager.AnnouncementPermissionChangeListener() {
                @Override
                public void onAnnouncementPermissionChanged() {
                    refreshPermissionUi();
                }
            };

    public AnnouncementPinView(Context context) {
        this(context, null);
    }

    public AnnouncementPinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnouncementPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 构建内部列表。
     */
    private void initView(Context context) {
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // findViewById can find the list right after.
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_announcement_pin_inner, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.ecg_chatui_announcement_pin_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list holds a single row, so it does not take part in nested scrolling with a
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new CommunityPostAdapter(true);
        mAdapter.setOnCommunityPostClickListener(new CommunityPostAdapter.OnCommunityPostClickListener() {
            @Override
            public void onPostClick(CommunityPostBean post) {
                CommunityPostActionHelper.openPostDetail(
                        ChatFragmentManager.get().getNowFragment(),
                        post,
                        "CommunityDetailDialog");
            }

            @Override
            public void onTranslateClick(CommunityPostBean post) {
                // The Runnable rebinds this row once the translation is applied. The returned
                // subscription may be null, in which case nothing is tracked.
                io.reactivex.disposables.Disposable disposable = CommunityPostActionHelper.translatePost(
                        TAG,
                        post,
                        new Runnable() {
                            @Override
                            public void run() {
                                notifyPostChanged(post);
                            }
                        });
                if (disposable != null) {
                    addInteractionDisposable(disposable);
                }
            }

            @Override
            public void onEditClick(CommunityPostBean post) {
                onEditSingleClick(post);
            }

            @Override
            public void onCloseClick(CommunityPostBean post) {
                handlePinClose();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 渲染置顶公告。
     */
    public void renderPost(CommunityPostBean post, boolean visible) {
        // The post is stored before any other check, so getPinnedPost reflects the latest call
        // even when that call closes the view.
        mPinnedPost = post;
        if (mAdapter == null) {
            return;
        }
        // A null post means there is no pin. close() clears the row and hides the view.
        if (post == null) {
            close();
            return;
        }
        mAdapter.setPostData(Collections.singletonList(post));
        // Passing visible=false updates the row but never hides the view. A view that is already
        // GONE stays GONE until a later call passes true.
        if (visible) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 关闭置顶视图。
     */
    public void close() {
        // close() can safely be called repeatedly. It clears the state, empties the adapter and
        // sets the view to GONE every time.
        mPinnedPost = null;
        if (mAdapter != null) {
            mAdapter.setPostData(null);
        }
        setVisibility(GONE);
    }

    /**
     * 通知置顶条目刷新。
     */
    public void notifyPostChanged(CommunityPostBean post) {
        if (mAdapter == null || post == null) {
            return;
        }
        mAdapter.notifyPostChanged(post);
    }

    /**
     * 获取当前置顶公告。
     */
    public CommunityPostBean getPinnedPost() {
        return mPinnedPost;
    }

    private void refreshPermissionUi() {
        if (mAdapter == null || mPinnedPost == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onEditSingleClick(CommunityPostBean post) {
        if (post == null) {
            return;
        }
        // Chooses the edit dialog by announcement type. Any other type does nothing. Each success
        // callback only logs; the row is not re-rendered here.
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_TEXT) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            CommunitySendDialog.showForEdit(context, post, new CommunitySendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "CommunitySendDialog edit success, announcementId=" + (updatedPost != null ? updatedPost.getAnnouncementId() : ""));
                    }
                }
            });
        } else if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            CommunityVoteSendDialog.showForEdit(context, post, new CommunityVoteSendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "CommunityVoteSendDialog edit success");
                    }
                }
            });
        } else if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_CALENDAR) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            CommunityCalendarSendDialog.showForEdit(context, post, new CommunityCalendarSendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "CommunityCalendarSendDialog edit success");
                    }
                }
            });
        }
    }

    /**
     * The dialog needs a live Activity from the current chat fragment. With no fragment, no
     * activity, or a finishing activity, the click is ignored.
     */
    private void handlePinClose() {
        Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
        Activity activity = null;
        if (nowFragment != null) {
            activity = nowFragment.getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dismisses a dialog left over from an earlier click, so repeated clicks never stack
        // dialogs.
        dismissCloseConfirmDialog();
        mCloseConfirmDialog = new CommonDialog(activity);
        mCloseConfirmDialog.setDialogTitle(getLangText("zmxt_community_92"))
                .setDialogContent(getLangText("zmxt_community_96"))
                .setPositive(getLangText("zmxt_community_11"))
                .setNegative(getLangText("zmxt_community_10"))
                .setDialogType(2)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onNegtiveClick() {
                        dismissCloseConfirmDialog();
                    }

                    @Override
                    public void onPositiveClick() {
                        // The dialog is dismissed before the request, so the unpin runs after the
                        // dialog is gone.
                        dismissCloseConfirmDialog();
                        requestPinClose();
                    }
                })
                .show();
    }

    private void requestPinClose() {
        // The post is captured before close() sets mPinnedPost to null. The captured copy supplies
        // the id for the request and the error log.
        final CommunityPostBean pinnedPost = mPinnedPost;
        final String userId = UserManager.getInstance().getCurrentUserId();
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        // The view is closed and the cached pin cleared before the request. They happen even when
        // the request is skipped or later fails.
        close();
        CommunityManager.getInstance().clearPinnedPostCache(userId, allianceId);
        // A server cancel is sent only when both the announcement id and the alliance id are
        // non-empty.
        if (pinnedPost == null
                || TextUtils.isEmpty(pinnedPost.getAnnouncementId())
                || TextUtils.isEmpty(allianceId)) {
            return;
        }
        // Subscribes and observes on the io scheduler, so these callbacks run off the main thread.
        // They touch no views.
        CommunityManager.getInstance().cancelPinnedPost(pinnedPost.getAnnouncementId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so onDetachedFromWindow can cancel a request still in flight.
                        mCloseDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "cancel pinned post failed, announcementId="
                                + pinnedPost.getAnnouncementId(), e);
                    }
                });
    }

    private void dismissCloseConfirmDialog() {
        if (mCloseConfirmDialog == null) {
            return;
        }
        mCloseConfirmDialog.dismiss();
        mCloseConfirmDialog = null;
    }

    private String getLangText(String langKey) {
        String text = LanguageManager.getLangKey(langKey);
        // Falls back to the key itself when the language lookup returns empty, so the dialog never
        // shows blank text.
        return TextUtils.isEmpty(text) ? langKey : text;
    }

    private void addInteractionDisposable(Disposable disposable) {
        // A subscription that is already disposed, for example one that finished synchronously, is
        // not added.
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        mTranslateDisposable.add(disposable);
    }

    /**
     * 视图绑定后注册权限变化监听。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered once per attach and paired with the removal in onDetachedFromWindow, so the
        // manager never keeps a detached view.
        CommunityManager.getInstance().addAnnouncementPermissionChangeListener(mPermissionChangeListener);
    }

    /**
     * 视图分离时释放资源。
     */
    @Override
    protected void onDetachedFromWindow() {
        dismissCloseConfirmDialog();
        CommunityManager.getInstance().removeAnnouncementPermissionChangeListener(mPermissionChangeListener);
        // clear() disposes the tracked subscriptions but keeps each container usable, so a later
        // re-attach can add new ones.
        mTranslateDisposable.clear();
        mCloseDisposable.clear();
        super.onDetachedFromWindow();
    }
}
