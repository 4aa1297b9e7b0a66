/*
 * Binds chat messages to a RecyclerView that uses one registered layout per message type, and
 * sends each row to a binder that hands the item to its view class together with the shared
 * message subject and this adapter. New lists are diffed against the current data. Single GVE card
 * rows are removed when they expire, which also deletes the message from the database and the
 * channel cache on a background pool. A uuid-keyed choice map tracks selected messages for select
 * mode, up to a configured maximum, and selection or show-time changes redraw only the visible
 * rows. Lucky card rows with an end time still ahead register with a count-down helper, which
 * calls back to refresh their remaining time, so setRecycleViewCountDownHelper needs to run before
 * such rows bind.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapterListUpdateCallback;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.DBManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chatui.helper.RecycleViewCountDownHelper;
import com.dalrolio.ecg.chatui.manager.CountDownManager;
import com.dalrolio.ecg.chatui.view.MessageActivityFinishView;
import com.dalrolio.ecg.chatui.view.MessageActivityTipView;
import com.dalrolio.ecg.chatui.view.MessageBuildingsOccupyItemView;
import com.dalrolio.ecg.chatui.view.MessageEmojisItemView;
import com.dalrolio.ecg.chatui.view.MessageGifItemView;
import com.dalrolio.ecg.chatui.view.MessageGveCardItemView;
import com.dalrolio.ecg.chatui.view.MessageImageItemView;
import com.dalrolio.ecg.chatui.view.MessageKillStreakCardItemView;
import com.dalrolio.ecg.chatui.view.MessageLuckyCardItem;
import com.dalrolio.ecg.chatui.view.MessageRedPackageItemView;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.view.MessageSystemTipItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.view.MessageTipItemView;
import com.dalrolio.ecg.chatui.view.MessageUnSupportItemView;
import com.dalrolio.ecg.chatui.view.MessageVoiceItemView;
import com.dalrolio.ecg.chatui.view.MessageWitchCardItem;
import com.dalrolio.ecg.chatui.view.more.listener.OnMessageExpiredListener;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.GveMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.LuckyCardMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item views reach back into this adapter through the reference passed to setMessage, so the
 * selection state and the show-time id kept here are read while rows bind.
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<IMessageView, BaseViewHolder> {
    private static final String TAG = "ChatAdapter";
    /**
     * Null until setRecycleViewCountDownHelper runs. The lifecycle methods below skip a null
     * helper, but convert dereferences it with no check for an unexpired lucky card.
     */
    RecycleViewCountDownHelper countDownHelper;

    /**
     * A PublishSubject that every item view gets through setMessage. Observers obtained from
     * getSubject only receive events emitted after they subscribe.
     */
    private Subject<IMessage> mSubject = PublishSubject.create();

    /**
     * Set by both setSelectMode overloads and reset by cancelSelect. Only the single-argument
     * overload refreshes the visible rows by itself.
     */
    private boolean isSelectMode = false;

    /**
     * Maps a message uuid to a pair of (chosen flag, message info). Choosing again stores false
     * instead of removing the entry, so the map can hold unchosen entries, and only pairs whose
     * flag is true count as selected.
     */
    private final Map<String, Pair<Boolean, MessageInfo>> mChoiceMap;

    public void setRecycleViewCountDownHelper(RecycleViewCountDownHelper recycleViewCountDownHelper) {
        countDownHelper = recycleViewCountDownHelper;
        // The helper reports data indexes, because convert subtracts the header count before
        // registering, so getItem(position) addresses the data list directly.
        countDownHelper.setOnTimeCollectListener(new RecycleViewCountDownHelper.OnTimeCollectListener() {
            @Override
            public void onTimeCollect(RecyclerView.ViewHolder viewHolder, int position) {
                IMessageView iMessageView = getItem(position);
                // Both the data item and the holder's view are type-checked, because the holder at
                // that index may have been rebound to another message type since it was
                // registered.
                if (iMessageView instanceof LuckyCardMessageItem
                        && viewHolder != null
                        && viewHolder.itemView != null
                        && viewHolder.itemView instanceof MessageLuckyCardItem) {
                    MessageLuckyCardItem itemView = (MessageLuckyCardItem) viewHolder.itemView;
                    itemView.refreshRemainTime((LuckyCardMessageItem) iMessageView);
                }
            }
        });
    }

    public RecycleViewCountDownHelper getCountDownHelper() {
        return countDownHelper;
    }

    public void onDestroy() {
        if (countDownHelper != null) {
            countDownHelper.destroy();
        }
    }

    public void stopCountDown() {
        if (countDownHelper != null) {
            countDownHelper.stopCountDown();
        }
    }

    public void startCountDown() {
        if (countDownHelper != null) {
            countDownHelper.startCountDown();
        }
    }



    /**
     * Starts from an empty list. Each addItemType pairs a view type with the layout whose root
     * view the matching bind method later casts itemView to, so the layout and the binder must
     * agree on the view class. The context is stored in the base adapter's mContext field.
     */
    public ChatAdapter(Context context) {
        super(new ArrayList<>());
        addItemType(MessageItem.TEXT_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_text_receive_item_layout);
        addItemType(MessageItem.TEXT_SEND_TYPE, R.layout.ecg_chatui_chat_message_text_send_item_layout);
        addItemType(MessageItem.IMAGE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_image_receive_item_layout);
        addItemType(MessageItem.IMAGE_SEND_TYPE, R.layout.ecg_chatui_chat_message_image_send_item_layout);
        addItemType(MessageItem.RED_PACKAGE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_red_package_receive_item_layout);
        addItemType(MessageItem.RED_PACKAGE_SEND_TYPE, R.layout.ecg_chatui_chat_message_red_package_send_item_layout);
        addItemType(MessageItem.TIP_TYPE, R.layout.ecg_chatui_chat_message_tip_item_layout);
        addItemType(MessageItem.SYSTEM_TIP_TYPE, R.layout.ecg_chatui_chat_message_system_tip_item_layout);
        addItemType(MessageItem.SHARE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_share_receive_item_layout);
        addItemType(MessageItem.SHARE_SEND_TYPE, R.layout.ecg_chatui_chat_message_share_send_item_layout);
        addItemType(MessageItem.VOICE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_voice_receive_item_layout);
        addItemType(MessageItem.VOICE_SEND_TYPE, R.layout.ecg_chatui_chat_message_voice_send_item_layout);
        addItemType(MessageItem.EMOJIES_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_emojis_receive_item_layout);
        addItemType(MessageItem.EMOJIES_SEND_TYPE, R.layout.ecg_chatui_chat_message_emojis_send_item_layout);
        addItemType(MessageItem.GIF_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_gif_receive_item_layout);
        addItemType(MessageItem.GIF_SEND_TYPE, R.layout.ecg_chatui_chat_message_gif_send_item_layout);
        addItemType(MessageItem.BUILDINGS_OCCUPY, R.layout.ecg_chatui_chat_message_buildings_occupy_item_layout);
        addItemType(MessageItem.LUCKY_CARD_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_lucky_receive_item_layout);
        addItemType(MessageItem.LUCKY_CARD_SEND_TYPE, R.layout.ecg_chatui_chat_message_lucky_send_item_layout);
        addItemType(MessageItem.WITCH_CARD_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_witch_receive_item_layout);
        addItemType(MessageItem.WITCH_CARD_SEND_TYPE, R.layout.ecg_chatui_chat_message_witch_send_item_layout);
        addItemType(MessageItem.UNSUPPORT_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_unsupport_receive_item_layout);
        addItemType(MessageItem.UNSUPPORT_SEND_TYPE, R.layout.ecg_chatui_chat_message_unsupport_send_item_layout);
        addItemType(MessageItem.ACTIVITY_FINISH_TYPE, R.layout.ecg_chatui_chat_message_activity_finish_item_layout);
        addItemType(MessageItem.ACTIVITY_TIP_TYPE, R.layout.ecg_chatui_chat_message_activity_tip_item_layout);
        addItemType(MessageItem.GVE_CARD_RECEIVE_TYPE, R.layout.ecg_chatui_chat_message_gve_receive_item_layout);
        addItemType(MessageItem.GVE_CARD_SEND_TYPE, R.layout.ecg_chatui_chat_message_gve_send_item_layout);
        addItemType(MessageItem.KILL_STREAK_CARD_TYPE, R.layout.ecg_chatui_chat_message_kill_streak_card_item_layout);
        mContext = context;
        mChoiceMap = new HashMap<>();
    }

    public Subject<IMessage> getSubject() {
        return mSubject;
    }

    /**
     * Rebinds the row of the oldest of the newest newMessageNum messages so that it can draw the
     * new-message separator. Nothing happens while the remote switch is off or while the data list
     * is null.
     */
    public void notifyNewMessageItem(int newMessageNum) {
        boolean isEnable = SwitchManager.get().isEnable("isShowNewMessageSeparator");
        if (!isEnable) {
            return;
        }
        if (getData() == null) {
            return;
        }
        // getData().size() counts messages only, and position adds the header rows to reach the
        // adapter row. Both offsets must be non-negative. For example, with 50 messages and 3 new ones,
        // position is 47, the first new message. If newMessageNum exceeds the data size, nothing
        // is refreshed.
        int position = getData().size() - newMessageNum + getHeaderViewsCount();
        // Data index of the same message, used for getItem, which works on the data list without
        // the header rows.
        int realPosition = getData().size() - newMessageNum;
        if (position >= 0 && realPosition >= 0) {
            IMessageView view = getItem(realPosition);
            if (view != null) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Chooses a binder from the holder's view type. The send and receive variants share one binder
     * because the layout registered for each type already decides which view class itemView is. A
     * view type with no case is left unbound.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, final IMessageView iMessageView) {
        if (iMessageView == null) {
            return;
        }
        switch (baseViewHolder.getItemViewType()) {
            case MessageItem.TEXT_RECEIVE_TYPE:
            case MessageItem.TEXT_SEND_TYPE:
                bindTextMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.EMOJIES_RECEIVE_TYPE:
            case MessageItem.EMOJIES_SEND_TYPE:
                bindEmojisMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.IMAGE_RECEIVE_TYPE:
            case MessageItem.IMAGE_SEND_TYPE:
                bindImageMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.RED_PACKAGE_RECEIVE_TYPE:
            case MessageItem.RED_PACKAGE_SEND_TYPE:
                bindRedPackageMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.TIP_TYPE:
                bindTipMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.SYSTEM_TIP_TYPE:
                bindSystemTipMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.SHARE_RECEIVE_TYPE:
            case MessageItem.SHARE_SEND_TYPE:
                bindShareMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.VOICE_RECEIVE_TYPE:
            case MessageItem.VOICE_SEND_TYPE:
                bindVoiceMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.GIF_RECEIVE_TYPE:
            case MessageItem.GIF_SEND_TYPE:
                bindGifMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.BUILDINGS_OCCUPY:
                bindBuildingsOccupyMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.LUCKY_CARD_RECEIVE_TYPE:
            case MessageItem.LUCKY_CARD_SEND_TYPE:
                if (iMessageView != null && iMessageView instanceof LuckyCardMessageItem) {
                    LuckyCardMessageItem luckyCardMessageItem = (LuckyCardMessageItem) iMessageView;
                    IMessage iMessage = luckyCardMessageItem.getMessage();
                    if (iMessage.getAppExtra() != null) {
                        int status = iMessage.getAppExtra().getStatus();
                        EndTimeInfo endTimeInfo = iMessage.getAppExtra().getEndTimeInfo();
                        // A card counts down only when its extra status is 0 and it has an end
                        // time. The server time is divided by 1000 so that both sides are compared
                        // in seconds: an end of 1000 against a current 990 leaves 10, which is
                        // above zero, so the row registers.
                        if (endTimeInfo != null && status == 0) {
                            long currentTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                            if (endTimeInfo.getEndTime() - currentTime > 0) {
                                // The count-down helper takes a data index, so the header view
                                // count is subtracted from the adapter position. A result
                                // below zero is not registered.
                                int position = baseViewHolder.getAdapterPosition() - getHeaderViewsCount();
                                if (position >= 0) {
                                    countDownHelper.addPosition2CountDown(position);
                                }
                            }
                        }
                    }
                }
                // The card is bound whether or not it was registered, so expired or finished cards
                // still render.
                bindLuckyCardMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.WITCH_CARD_RECEIVE_TYPE:
            case MessageItem.WITCH_CARD_SEND_TYPE:
                bindWitchCardMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.UNSUPPORT_SEND_TYPE:
            case MessageItem.UNSUPPORT_RECEIVE_TYPE:
                bindUnSupportMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.ACTIVITY_FINISH_TYPE:
                bindActivityFinishMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.ACTIVITY_TIP_TYPE:
                bindActivityTipMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.GVE_CARD_RECEIVE_TYPE:
            case MessageItem.GVE_CARD_SEND_TYPE:
                bindGveCardMessage(baseViewHolder, iMessageView);
                break;
            case MessageItem.KILL_STREAK_CARD_TYPE:
                bindKillStreakCardMessage(baseViewHolder, iMessageView);
                break;

        }
    }

    /**
     * Casts itemView to the activity-finish view and gives it the subject and the adapter. It adds
     * no click listeners.
     */
    private void bindActivityFinishMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindActivityFinishMessage");
        }
        MessageActivityFinishView messageView = (MessageActivityFinishView) baseViewHolder.itemView;
        messageView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Same as the finish binder, for the activity-tip layout.
     */
    private void bindActivityTipMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindActivityTipMessage");
        }
        MessageActivityTipView messageView = (MessageActivityTipView) baseViewHolder.itemView;
        messageView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * When the unsupported-type switch is off, the method returns before binding, so the row keeps
     * whatever its layout shows by default.
     */
    private void bindUnSupportMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindUnSupportMessage");
        }
        if (!SwitchManager.get().isAndroidUnSupportMsgTypeTipEnable()) {
            return;
        }
        if (baseViewHolder.itemView instanceof MessageTextItemView) {
            Log.d(TAG, "HELLO");
        }
        MessageUnSupportItemView messageItemView = (MessageUnSupportItemView) baseViewHolder.itemView;
        messageItemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Witch cards get the subject and the adapter, but no child click or long-click listener is
     * added for them.
     */
    private void bindWitchCardMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindWitchCardMessage");
        }
        MessageWitchCardItem messageWitchCardItem = (MessageWitchCardItem) baseViewHolder.itemView;
        messageWitchCardItem.setMessage(mSubject, iMessageView, this);
    }
    /**
     * Lucky cards register a child click on the message container, so taps reach the adapter's
     * item-child click listener rather than being handled here.
     */
    private void bindLuckyCardMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindLuckyCardMessage");
        }
        MessageLuckyCardItem itemView = (MessageLuckyCardItem) baseViewHolder.itemView;
        // The base adapter routes clicks on this child id to its item-child click listener.
        baseViewHolder.addOnClickListener(R.id.ecg_chatui_chat_message_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * GVE cards take child clicks on the container and also report expiry back to this adapter.
     */
    private void bindGveCardMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindGveCardMessage");
        }
        MessageGveCardItemView itemView = (MessageGveCardItemView) baseViewHolder.itemView;
        baseViewHolder.addOnClickListener(R.id.ecg_chatui_chat_message_container);
        itemView.setMessage(mSubject, iMessageView, this);
        // Every bind installs a new expiry listener, and onViewRecycled unregisters it, so a
        // recycled view does not remove a message it no longer shows.
        itemView.setOnMessageExpiredListener(new OnMessageExpiredListener() {
            @Override
            public void onMessageExpired(IMessage message) {
                removeExpiredMessage(message);
            }
        });


    }

    /**
     * Kill-streak cards bind with no debug log and no child listeners.
     */
    private void bindKillStreakCardMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        MessageKillStreakCardItemView itemView = (MessageKillStreakCardItemView) baseViewHolder.itemView;
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Voice messages register a long click on the avatar container, which the base adapter routes
     * to its item-child long-click listener, as the text, emoji, image, red package, GIF and share
     * binders also do.
     */
    private void bindVoiceMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindVoiceMessage");
        }
        MessageVoiceItemView itemView = (MessageVoiceItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    private void bindGifMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindGifMessage");
        }
        MessageGifItemView itemView = (MessageGifItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Buildings-occupy rows get only the item, without the subject or the adapter, so they cannot
     * emit events through mSubject.
     */
    private void bindBuildingsOccupyMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindBuildingsOccupyMessage");
        }
        MessageBuildingsOccupyItemView itemView = (MessageBuildingsOccupyItemView) baseViewHolder.itemView;
        itemView.setMessage(iMessageView);
    }

    /**
     * Text rows cast itemView to the text view and wire the avatar long click before binding.
     */
    private void bindTextMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindTextMessage");
        }
        MessageTextItemView itemView = (MessageTextItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Emoji rows are bound the same way as text rows, with the emoji view class.
     */
    private void bindEmojisMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindTextMessage");
        }
        MessageEmojisItemView itemView = (MessageEmojisItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Image rows follow the same long-click-then-bind pattern.
     */
    private void bindImageMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindImageMessage");
        }
        MessageImageItemView itemView = (MessageImageItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Red package rows follow the same long-click-then-bind pattern.
     */
    private void bindRedPackageMessage(BaseViewHolder baseViewHolder, final IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindRedPackageMessage");
        }
        MessageRedPackageItemView itemView = (MessageRedPackageItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Tip rows, like the system tip rows below, get only the item and no listeners.
     */
    private void bindTipMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindTipMessage");
        }
        MessageTipItemView itemView = (MessageTipItemView) baseViewHolder.itemView;
        itemView.setMessage(iMessageView);
    }

    private void bindSystemTipMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        MessageSystemTipItemView itemView = (MessageSystemTipItemView) baseViewHolder.itemView;
        itemView.setMessage(iMessageView);
    }

    /**
     * Share rows follow the same long-click-then-bind pattern.
     */
    private void bindShareMessage(BaseViewHolder baseViewHolder, IMessageView iMessageView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindShareMessage");
        }
        MessageShareItemView itemView = (MessageShareItemView) baseViewHolder.itemView;
        baseViewHolder.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        itemView.setMessage(mSubject, iMessageView, this);
    }

    /**
     * Diffs the new list against the current data, dispatches the changes
     * and then takes the new list as the adapter data.
     *
     * @param newData
     */
    public void setNewDiffData(List<IMessageView> newData) {
        // A null list is ignored, but an empty list is diffed normally and removes every row.
        if (newData == null) {
            return;
        }
        // The callback takes the new list first and the old list second. The true flag asks
        // DiffUtil to detect moved rows as well.
        MyDiffUtilCallBack mDiffCallback = new MyDiffUtilCallBack(newData, mData);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(mDiffCallback, true);
        // The updates go through the library's list-update callback for this adapter rather than
        // straight to RecyclerView notifications.
        diffResult.dispatchUpdatesTo(new BaseQuickAdapterListUpdateCallback(this));
        // The new list is stored by reference after dispatch, so later changes the caller makes to
        // it change the adapter's data without any notification.
        mData = newData;
    }

    private String showTimeMessageId;

    /**
     * Refreshes the visible rows so that both the row that showed the time and the row that now
     * shows it rebind.
     */
    public void setShowTimeMessageId(String showTimeMessageId) {
        this.showTimeMessageId = showTimeMessageId;
        notifyCurrentPage();
    }

    public String getShowTimeMessageId() {
        return showTimeMessageId;
    }

    /**
     * Matches rows by message identity (isEqualsMessage) and compares their contents with
     * isEqualMessageContent. A null wrapper, a null new message or any exception, such as an index
     * out of range, makes a pair count as different, and exceptions are only logged.
     */
    static class MyDiffUtilCallBack extends DiffUtil.Callback {
        List<IMessageView> newList;
        List<IMessageView> oldList;

        public MyDiffUtilCallBack(List<IMessageView> newDatas, List<IMessageView> oldDatas) {
            this.newList = newDatas;
            this.oldList = oldDatas;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            try {
                IMessageView newMessageViewWrapper = newList.get(newItemPosition);
                if (newMessageViewWrapper == null) {
                    return false;
                }
                IMessageView oldMessageViewWrapper = oldList.get(oldItemPosition);
                if (oldMessageViewWrapper == null) {
                    return false;
                }
                IMessage newMessage = newMessageViewWrapper.getMessage();
                IMessage oldMessage = oldMessageViewWrapper.getMessage();
                // The old message can still be null at this point and is passed as it is to the
                // comparison.
                if (newMessage != null) {
                    return newMessage.isEqualsMessage(oldMessage);
                }
            } catch (Exception ex) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "areContentsTheSame-e:" + ex.getMessage());
                }
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            try {
                IMessageView newMessageViewWrapper = newList.get(newItemPosition);
                if (newMessageViewWrapper == null) {
                    return false;
                }
                IMessageView oldMessageViewWrapper = oldList.get(oldItemPosition);
                if (oldMessageViewWrapper == null) {
                    return false;
                }

                IMessage newMessage = newMessageViewWrapper.getMessage();
                IMessage oldMessage = oldMessageViewWrapper.getMessage();
                if (newMessage != null) {
                    return newMessage.isEqualMessageContent(oldMessage);
                }
            } catch (Exception ex) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "areContentsTheSame-e:" + ex.getMessage());
                }
            }
            return false;
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // Returns the default null payload, so every changed row is rebound in full rather
            // than partially.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }

    /**
     * Toggles a message's chosen flag. The first call for a uuid stores (true, info) and the next
     * stores (false, info). The maximum only blocks adding, so an already chosen message can
     * always be unchosen.
     */
    public void chooseItem(String uuid, MessageInfo messageInfo) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (mChoiceMap == null) {
            return;
        }
        if (messageInfo == null) {
            return;
        }
        // With the forward switch on, messages whose game type is 36 cannot be chosen at all.
        if (SwitchManager.get().isAndroidForwardSpecialChannelOptEnable() && messageInfo.getGameType() == 36) {
            return;
        }
        // hasReachedMax rebuilds and sorts the whole selection, so each choice costs time
        // proportional to the number of entries.
        if (!isChosen(uuid) && hasReachedMax()) {
            return;
        }
        boolean isAdd = !isChosen(uuid);
        Pair<Boolean, MessageInfo> pair = new Pair<>(isAdd, messageInfo);
        mChoiceMap.put(uuid, pair);
        notifyCurrentPage();
    }

    /**
     * Rebinds only the visible rows. Positions come from the layout manager and therefore include
     * header rows. With the first visible row at 5 and the last at 12, eight rows are refreshed
     * starting at 5. When nothing is visible, findFirstVisibleItemPosition returns NO_POSITION
     * (-1) and nothing is refreshed.
     */
    public void notifyCurrentPage() {
        // With the switch on, a missing RecyclerView or a layout manager that is not linear falls
        // back to a full refresh instead of skipping the refresh.
        if (SwitchManager.get().isAndroidFixChatAdapterNotifyRvNullEnable()) {
            final RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null) {
                notifyDataSetChanged();
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                notifyDataSetChanged();
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            if (firstPosition < 0 || lastPosition < 0 || firstPosition > lastPosition) {
                return;
            }
            notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1);
        } else {
            // Without an attached RecyclerView nothing is refreshed. Any layout manager other than
            // LinearLayoutManager makes the cast throw.
            LinearLayoutManager layoutManager = getRecyclerView() == null ? null : (LinearLayoutManager) (getRecyclerView().getLayoutManager());
            if (layoutManager != null) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                if (firstPosition < 0 || lastPosition < 0 || firstPosition > lastPosition) {
                    return;
                }
                notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1);
            }
        }
    }


    /**
     * True only when the uuid has an entry whose flag is true. An empty uuid or an entry that was
     * toggled off gives false.
     */
    public boolean isChosen(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            if (mChoiceMap != null && mChoiceMap.containsKey(uuid)) {
                Pair<Boolean, MessageInfo> pair = mChoiceMap.get(uuid);
                if (pair != null) {
                    return pair.first;
                }
            }
        }
        return false;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * The refresh comes only from chooseItem. If it returns early, for example on an empty uuid, a
     * null info or a full selection, the mode changes without any rows being redrawn.
     */
    public void setSelectMode(boolean isSelectMode, String uuid, MessageInfo messageInfo) {
        this.isSelectMode = isSelectMode;
        chooseItem(uuid, messageInfo);
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        notifyCurrentPage();
    }

    /**
     * Drops every choice but, unlike cancelSelect, leaves the select mode and the rows as they
     * are.
     */
    public void clearChosenCache() {
        if (mChoiceMap != null) {
            mChoiceMap.clear();
        }
    }

    /**
     * Collects the infos whose flag is true and sorts them by server time in ascending order,
     * oldest first. Equal times compare as 0, so their order after sorting follows HashMap
     * iteration.
     */
    public List<MessageInfo> getSelectMessageInfos() {
        List<MessageInfo> selectMsgIds = new ArrayList<>();
        if (mChoiceMap != null && !mChoiceMap.isEmpty()) {
            Set<Map.Entry<String, Pair<Boolean, MessageInfo>>> entries = mChoiceMap.entrySet();
            for (Map.Entry<String, Pair<Boolean, MessageInfo>> entry : entries) {
                Pair<Boolean, MessageInfo> pair = entry.getValue();
                if (pair != null && pair.first) {
                    selectMsgIds.add(pair.second);
                }
            }
            Collections.sort(selectMsgIds, new Comparator<MessageInfo>() {
                @Override
                public int compare(MessageInfo o1, MessageInfo t1) {
                    if (o1.getServerTime() > t1.getServerTime()) {
                        return 1;
                    }
                    if (o1.getServerTime() == t1.getServerTime()) {
                        return 0;
                    }
                    return -1;
                }
            });
        }
        return selectMsgIds;
    }

    /**
     * Reached when the count equals or exceeds the configured maximum. With a maximum of 100 and
     * 100 chosen it returns true, and a maximum of 0 blocks every new choice.
     */
    public boolean hasReachedMax() {
        int maxSelectCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectMessageCount();
        List<MessageInfo> list = getSelectMessageInfos();
        return list != null && list.size() >= maxSelectCount;
    }

    /**
     * Clears every choice, leaves select mode and redraws the whole list, headers included.
     */
    public void cancelSelect() {
        if (mChoiceMap != null) {
            mChoiceMap.clear();
        }
        isSelectMode = false;
        notifyDataSetChanged();
    }

    /**
     * Removes an expired GVE card in two independent tasks: the main thread drops the row from the
     * adapter, and the database pool deletes the stored message and the channel's in-memory copy.
     * Neither task waits for the other, so they can finish in either order.
     */
    private void removeExpiredMessage(IMessage message) {
        if (message == null) {
            return;
        }

        SDKLog.d(TAG, "Message Expired: removeExpiredMessage:" + (message == null ? "null" : message.getMessageId() + " msg:" + message.getContent()));

        // Captured before either task runs, because both lambdas look the row and the message up
        // by this local uuid.
        final String localMsgId = message.getLocalMessageUuid();
        // remove from listview
        ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
            List<IMessageView> mData = getData();
            int removePos = -1;

            // find data position
            for (int i = 0; i < mData.size(); i++) {
                // Only GveMessageItem rows are compared, and the search stops at the first match,
                // so other item types with the same local uuid are never removed.
                IMessageView item = mData.get(i);
                if (item instanceof GveMessageItem) {
                    GveMessageItem gveItem = (GveMessageItem) item;
                    IMessage iMessage = gveItem.getMessage();
                    if (iMessage != null && localMsgId.equals(iMessage.getLocalMessageUuid())) {
                        removePos = i;
                        break;
                    }
                }
            }

            if (removePos != -1) {
                // remove from data
                mData.remove(removePos);

                // use post to update ui
                RecyclerView recyclerView = getRecyclerView();
                // RecyclerView throws IllegalStateException when it is notified during a layout
                // computation, so in that case the notification is deferred with post until the
                // layout finishes.
                if (recyclerView != null && recyclerView.isComputingLayout()) {
                    // ui is computing, use post
                    int finalRemovePos = removePos;
                    recyclerView.post(() -> {
                        // update Item
                        notifyItemRemoved(finalRemovePos + getHeaderViewsCount());
                        // After the removal, every row from the removed index to the end rebinds
                        // so that the rows keep correct positions. For example, with 10 messages
                        // and index 3 removed, 9 remain and the 6 rows starting at 3 plus the
                        // header count are refreshed.
                        notifyItemRangeChanged(finalRemovePos + getHeaderViewsCount(), mData.size() - finalRemovePos);
                    });
                } else {
                    // ui is not computing
                    // update Item
                    notifyItemRemoved(removePos + getHeaderViewsCount());
                    // The same notifications as the posted branch, sent at once because no layout
                    // is in progress.
                    notifyItemRangeChanged(removePos + getHeaderViewsCount(), mData.size() - removePos);
                }
            }
        });

        // remove from db and memory
        ChatThreadPoolManager.getInstance().getDatabasePool().execute(() -> {
            // Only messages backed by a MessageInfo are deleted. When the channel wrapper cannot
            // be found, neither the database nor the cache is touched.
            if (message.getMessage() instanceof MessageInfo) {
                ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(message.getChannelId(), message.getChannelType());
                MessageInfo[] msgList = new MessageInfo[]{(MessageInfo) message.getMessage()};

                if (wrapper != null) {
                    DBManager.getInstance().deleteMessages(wrapper.channelInfo, msgList);
                    // The channel's message collection is locked while the message is deleted from
                    // it, and any other code that changes it needs to lock the same object.
                    synchronized (wrapper.channelInfo.getMessages()) {
                        wrapper.channelInfo.getMessages().deleteMessage(((MessageInfo) message.getMessage()));
                    }
                }
            }
        });
    }



    /**
     * Undoes the per-bind setup: GVE cards stop their count-down registration and their expiry
     * listener, and any row with an avatar container clears its dynamic frame.
     */
    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // manually unregister onExpiredListener
        if (holder != null && (holder.getItemViewType() == MessageItem.GVE_CARD_RECEIVE_TYPE
                || holder.getItemViewType() == MessageItem.GVE_CARD_SEND_TYPE)) {
            if (holder.itemView != null && holder.itemView instanceof MessageGveCardItemView) {
                MessageGveCardItemView itemView = (MessageGveCardItemView) holder.itemView;

                // unregister
                String localMsgId = itemView.localMsgId;
                // When the view holds no id, the count-down key is rebuilt from the bound
                // message's local uuid with the GVE_ prefix, and this has to match the key used
                // when the view registered.
                if (TextUtils.isEmpty(localMsgId) && itemView.getGveMessageItem() != null && itemView.getGveMessageItem().getMessage() != null) {
                    localMsgId = "GVE_" + itemView.getGveMessageItem().getMessage().getLocalMessageUuid();
                }
                if (!TextUtils.isEmpty(localMsgId)) {
                    CountDownManager.get().unregister(localMsgId);
                }
                // The listener is unregistered even when no count-down key could be found.
                itemView.unRegisterOnMessageExpiredListener();
            }
        }

        if (holder != null && holder.itemView != null) {
            // Looked up by id on every recycled row, because many of the layouts contain the
            // avatar container.
            AvatarView avatarContainer = holder.itemView.findViewById(R.id.ecg_chatui_avater_container);
            if (avatarContainer != null) {
                avatarContainer.clearDynamicFrameForRecycle();
            }
        }
    }
}
