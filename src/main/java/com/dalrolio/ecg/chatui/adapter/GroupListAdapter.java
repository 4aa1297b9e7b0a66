/*
 * Shows groups in a list and, when opened for sharing with multi-select on, lets the user tick
 * groups. Selections live in mChoiceMap keyed by channel id, so they outlast rebinding. choiceItem
 * toggles an entry, redraws and tells the listener, while getChoiceList and getChoiceGroupList
 * read the ticked ids or loaded groups back. When its switch is on, the alliance management group
 * is drawn with a fixed localized title and icon instead of its own.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 群列表适配器
 *
 */
public class GroupListAdapter extends BaseQuickAdapter<IGroup, BaseViewHolder> {

    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    private boolean isMultiple;
    /**
     * Maps channel id to ticked state in insertion order, so getChoiceList returns ids in the
     * order they were first chosen. Unticked ids stay as false entries until clearChoiceMapCache.
     */
    private final Map<String, Boolean> mChoiceMap;
    /**
     * Last max-count flag passed to choiceItem; while it is true, unticked rows show a can't-check
     * box.
     */
    private boolean hasReachMaxCount = false;
    /**
     * Set once at construction; without it the choice box is never shown, even in multi-select.
     */
    private boolean isFromShare;

    public GroupListAdapter(boolean isFromShare) {
        super(R.layout.ecg_chatui_group_item);
        this.isFromShare = isFromShare;
        mChoiceMap = new LinkedHashMap<>();
    }

    @Override
    public int getItemCount() {
        // Counts data rows only; a null list counts as zero.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, IGroup group) {
        if (group == null) {
            return;
        }
        // Both flags must be set for the choice box to appear; setChoiceView applies the same rule
        // again.
        if (isFromShare && isMultiple) {
            helper.setVisible(R.id.ecg_chatui_group_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_group_item_choice_container, false);
        }
        setChoiceView(helper, group);

        // Divider visibility is decided per group by the helper.
        helper.setGone(R.id.ecg_chatui_group_item_divider, mGroupViewHelper.dividerEnable(group));
        // 是否开启联盟管理员，设置联盟管理员群名和头像
        if (group.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            String title = LanguageManager.getLangKey("alliance_management_group");
            helper.setText(R.id.ecg_chatui_group_item_title, title);
            ((ImageView) helper.getView(R.id.ecg_chatui_avater)).setImageResource(0);
            ((ImageView) helper.getView(R.id.ecg_chatui_avater_frame)).setImageResource(R.drawable.ecgnc_icon_ui_chat_manage);
            // The avatar image is cleared and its background hidden, so only the fixed icon frame
            // shows.
            helper.setGone(R.id.ecg_chatui_avater_bg, false);
        } else {
            helper.setText(R.id.ecg_chatui_group_item_title, mGroupViewHelper.getTitle(group));
            mGroupViewHelper.setAvatar(group, (AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        }
    }

    /**
     * Rebinds every row, since the choice box visibility depends on this flag.
     */
    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
        notifyDataSetChanged();
    }

    private void setChoice(IGroup group, boolean choice) {
        // Groups with no wrapped group or no channel id are never recorded.
        if (!checkGroup(group)) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem getChannelId:" + group.getChannelId() + ", choice:" + choice);
        }
        mChoiceMap.put(group.getChannelId(), choice);
    }

    private boolean checkGroup(IGroup group) {
        return group != null && group.getGroup() != null && !TextUtils.isEmpty(group.getChannelId());
    }

    private void setChoiceView(final BaseViewHolder helper, final IGroup group) {
        if (isFromShare && isMultiple) {
            boolean choice = isChoice(group);
            // At the limit, only unticked rows get the disabled box; ticked rows keep the normal
            // one so they can still be unticked.
            if (hasReachMaxCount && !choice) {
                helper.setBackgroundRes(R.id.ecg_chatui_group_item_choice, R.drawable.ecgnc_icon_check_box_can_not_check);
            } else {
                helper.setBackgroundRes(R.id.ecg_chatui_group_item_choice, R.drawable.ecg_chatui_choice_bg);
            }
            helper.setChecked(R.id.ecg_chatui_group_item_choice, choice);
            helper.setGone(R.id.ecg_chatui_group_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_group_item_choice_container, false);
        }
    }

    public boolean isChoice(IGroup item) {
        if (!checkGroup(item)) {
            return false;
        }

        if (mChoiceMap == null) {
            return false;
        }

        String channelId = item.getChannelId();
        if (mChoiceMap.containsKey(channelId)) {
            // setChoice always stores a non-null value, so unboxing here is safe from a stored
            // null.
            return mChoiceMap.get(channelId);
        }

        return false;
    }

    public void choiceItem(int position, boolean isMaxCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem position:" + position);
        }

        IGroup item = getItem(position);
        if (item == null || !checkGroup(item)) {
            return;
        }

        // The flag is stored before the redraw so setChoiceView sees it. A ticked group becomes
        // false, and an unticked or unknown one becomes true; the listener gets the new state.
        hasReachMaxCount = isMaxCount;
        setChoice(item, !isChoice(item));
        notifyDataSetChanged();
        if (mOnGroupChosenListener != null) {
            mOnGroupChosenListener.OnGroupChosen(item, isChoice(item));
        }
    }

    /**
     * Registers the single listener that choiceItem notifies after each toggle.
     */
    public void setOnFriendChosenListener(OnGroupChosenListener listener) {
        this.mOnGroupChosenListener = listener;
    }

    public ArrayList<String> getChoiceList() {
        ArrayList<String> choiceList = new ArrayList<>();
        if (mChoiceMap == null || mChoiceMap.isEmpty()) {
            return choiceList;
        }

        for (Map.Entry<String, Boolean> entry : mChoiceMap.entrySet()) {
            // Entries set back to false are skipped.
            if (entry.getValue() == null || !entry.getValue()) {
                continue;
            }
            choiceList.add(entry.getKey());
        }

        return choiceList;
    }

    public ArrayList<IGroup> getChoiceGroupList() {
        ArrayList<IGroup> choiceList = new ArrayList<>();
        if (mChoiceMap == null || mChoiceMap.isEmpty() || getItemCount() <= 0) {
            return choiceList;
        }

        // Follows mData order and returns only groups now in the list, unlike getChoiceList, which
        // returns every ticked id.
        for (IGroup group : mData) {
            if (group == null) {
                continue;
            }
            if (mChoiceMap.get(group.getChannelId()) == null || !mChoiceMap.get(group.getChannelId())) {
                continue;
            }
            choiceList.add(group);
        }

        return choiceList;
    }

    /**
     * Drops all ticks, but doesn't redraw rows already shown.
     */
    public void clearChoiceMapCache() {
        if (mChoiceMap != null) {
            mChoiceMap.clear();
        }
    }

    public interface OnGroupChosenListener {
        void OnGroupChosen(IGroup bean, boolean isChecked);
    }

    private OnGroupChosenListener mOnGroupChosenListener;
}
