/*
 * Hosts the chat input's more grid. setChannelData stores the channel, builds the action list once
 * from feature switches and channel capabilities, and binds it to the grid with four columns.
 * Clicking a cell runs its action and asks the InputView to hide the panel. In alliance channels
 * with community enabled, announcement actions are rebuilt from the current user's permissions
 * whenever CommunityManager reports a permission change. Photo actions report back through one
 * shared callback. gv_more is set in onFinishInflate, so setChannelData must run after inflation.
 */
package com.dalrolio.ecg.chatui.view.more;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.view.more.actionitem.BaseMoreAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.ChatBubbleAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.RedPackageListAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.SelectPhotoAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.SendAnnouncementAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.SendCalendarAnnouncementAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.SendRedPackageAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.SendVoteAnnouncementAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.TakePhotoAction;
import com.dalrolio.ecg.chatui.view.more.listener.OnChatPictureChooseListener;
import com.dalrolio.ecg.chatui.widget.InputView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.widget.SkinCompatRelativeLayout;

public class MorePanel extends SkinCompatRelativeLayout {
    public final static String TAG = "MorePanel";
    private MoreArrayAdapter adapter;
    private MoreGridView gv_more;
    private InputView inputView;
    /**
     * Built lazily by getActionList and shared with the adapter, so edits here show after
     * notifyDataSetChanged.
     */
    private List<BaseMoreAction> actions;

    private OnChatPictureChooseListener onChatPictureChooseListener;

    private ChannelType channelType;
    private String channelId;
    private List<String> memebers;
    private String conversationName;
    private RedPackageListAction redPackageListAction;
    private Context mContext;

    /**
     * Kept in a field so the same instance can be removed in onDetachedFromWindow.
     */
    private final CommunityManager.AnnouncementPermissionChangeListener permissionChangeListener =
            () -> {
                syncAnnouncementActions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            };

    public MorePanel(Context context) {
        this(context, null);
    }

    public MorePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MorePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
    }

    public void setInputView(InputView inputView) {
        this.inputView = inputView;
    }

    public void setChannelData(ChannelType channelType, String channelId,
                               List<String> memebers, String conversationName) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.memebers = memebers;
        this.conversationName = conversationName;
        // With the leak-fix switch on, the field listener is registered. With it off, each call
        // registers a new anonymous listener doing the same work, and onDetachedFromWindow does
        // not remove it.
        if (SwitchManager.get().isAllianceCommunityEnable()
                && channelType == ChannelType.ALLIANCE) {
            if (SwitchManager.get().isMorePanelLeakFixEnable()) {
                CommunityManager.getInstance().addAnnouncementPermissionChangeListener(
                        permissionChangeListener);
            } else {
                CommunityManager.getInstance().addAnnouncementPermissionChangeListener(
                        new CommunityManager.AnnouncementPermissionChangeListener() {
                            @Override
                            public void onAnnouncementPermissionChanged() {
                                syncAnnouncementActions();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }

        // getActionList builds only while actions is null, so later calls keep the first list,
        // built with the first call's channel data; a new adapter is still created on each call.
        getActionList();
        adapter = new MoreArrayAdapter(mContext, actions);
        gv_more.setAdapter(adapter);
        gv_more.setNumColumns(4);
        gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // position indexes the same list the adapter shows.
                BaseMoreAction action = actions.get(position);
                if (action != null) {
                    action.doAction();
                }

                if (inputView != null) {
                    inputView.hideMorePanel();
                }
            }
        });

    }

    /**
     * Removes all three announcement action types and re-adds those the current user may send, so
     * repeated calls never duplicate them; re-added actions go to the end of the list. Outside
     * alliance channels, or with community off, only the removal happens.
     */
    private void syncAnnouncementActions() {
        if (actions == null)
            return;

        actions.removeIf(action ->
                action instanceof SendAnnouncementAction
                        || action instanceof SendVoteAnnouncementAction
                        || action instanceof SendCalendarAnnouncementAction
        );
        if (SwitchManager.get().isAllianceCommunityEnable()
                && channelType == ChannelType.ALLIANCE) {
            UserInfo mCurrentUser = UserManager.getInstance().getCurrentUser();
            // With no current user, the list is left without announcement
            // actions.
            if (mCurrentUser == null) {
                return;
            }
            if (mCurrentUser.canSendUrgeAnnouncement()) {
                actions.add(new SendAnnouncementAction(mContext));
            }
            if (mCurrentUser.canSendVote()) {
                actions.add(new SendVoteAnnouncementAction(mContext));
            }
            if (SwitchManager.get().isAllianceCalendarEnable()
                    && mCurrentUser.canSendAllianceCalendar()) {
                actions.add(new SendCalendarAnnouncementAction(mContext));
            }
        }
    }

    /**
     * Removes every element that is an instance of type, subclasses included. It walks with the
     * iterator so removal during the walk is allowed; null or empty input does nothing.
     */
    public static <T extends BaseMoreAction> void removeActionByType(List<BaseMoreAction> actions, Class<T> type) {
        if (actions == null || actions.isEmpty() || type == null) {
            return;
        }
        Iterator<BaseMoreAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            BaseMoreAction action = iterator.next();
            if (type.isInstance(action)) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The grid exists only after inflation from layout, so setChannelData relies on this
        // having run.
        gv_more = findViewById(R.id.gv_more);
    }

    /**
     * The order is: send red package, take photo, select photo, announcements, then bubble. Each
     * is added only when its switch or channel capability allows. channelType must be set first,
     * since toString is called on it.
     */
    private List<BaseMoreAction> getActionList() {
        if (actions == null) {
            actions = new ArrayList<>();
            if (SwitchManager.get().isRedPackageEnable() &&
                    CapabilityHelper.isSendRedEnvelope(channelType.toString())) {
                SendRedPackageAction action = new SendRedPackageAction(mContext);
                action.setChannelData(channelType, channelId, memebers, conversationName);
                actions.add(action);
            }

            if (CapabilityHelper.isSendImageEnable(channelType.toString())) {
                TakePhotoAction action = new TakePhotoAction(mContext);
                action.setPictureChooseCallback(chatPictureChooseCallback);
                actions.add(action);

                SelectPhotoAction selectPhotoAction = new SelectPhotoAction(mContext);
                selectPhotoAction.setPictureChooseCallback(chatPictureChooseCallback);
                actions.add(selectPhotoAction);
            }

            if (SwitchManager.get().isAllianceCommunityEnable()
                    && channelType == ChannelType.ALLIANCE) {
                syncAnnouncementActions();
            }

            if(SwitchManager.get().isShowSelectBubbleButtonEnable()){
                ChatBubbleAction action = new ChatBubbleAction(mContext);
                actions.add(action);
            }
        }

        return actions;
    }

    /**
     * 展示/隐藏红包列表
     * @param isShow
     */
    public void notifyRedPackageListActions(boolean isShow) {
        // A single RedPackageListAction is created once and reused, so contains and remove look
        // for that same instance. The list changes only when it exists and its state actually
        // differs, and each change refreshes the adapter, which setChannelData must already have
        // created.
        if (isShow) {
            if (redPackageListAction == null) {
                redPackageListAction = new RedPackageListAction(mContext);
            }
            if (actions != null && !actions.contains(redPackageListAction)) {
                actions.add(redPackageListAction);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (actions != null && actions.contains(redPackageListAction)) {
                actions.remove(redPackageListAction);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isMorePanelCanShow() {
        // The panel can be shown only when the adapter holds at least one action.
        return adapter != null && !adapter.isEmpty();
    }

    public void setChatPictureChooseListener(OnChatPictureChooseListener callback) {
        this.onChatPictureChooseListener = callback;
    }

    public void notifyRedPackageNum(int redPackageNum) {
        if (null != adapter) {
            adapter.notifyRedPackageNum(redPackageNum);
        }
    }

    /**
     * Shared by the take-photo and select-photo actions. Only CODE_OK results reach the listener,
     * while every result is logged when debug logging is on.
     */
    private final PictureApi.ChatPictureChooseCallback chatPictureChooseCallback = new PictureApi.ChatPictureChooseCallback() {
        @Override
        public void onChatPictureChooseResult(Uri filePath, int width, int height,int code) {
            if(code==PictureApi.CODE_OK){
                if (onChatPictureChooseListener != null) {
                    onChatPictureChooseListener.onChatPictureChoose(filePath, width, height);
                }
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onChatPictureChooseResult filePath:" + filePath + ",width = " + width + ",height = " + height+" code: "+code);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Only the field listener is removed, and only while the leak-fix switch is on.
        if (SwitchManager.get().isMorePanelLeakFixEnable()) {
            CommunityManager.getInstance().removeAnnouncementPermissionChangeListener(
                    permissionChangeListener);
        }
        super.onDetachedFromWindow();
    }
}
