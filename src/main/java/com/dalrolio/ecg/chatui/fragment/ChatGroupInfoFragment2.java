/*
 * Drives a group chat's info screen: the group name and title, a grid of member avatars with add
 * and remove tiles, sticky, mute and auto-translate toggles, and rows for renaming, managing or
 * transferring the founder, listing all members and quitting. onFragmentCreate reads the channel
 * id and type, initView binds the views, and initData subscribes to the group action stream, loads
 * the conversation toggles and queries the group. Each successful query passes through updateGroup
 * into updateViews. User actions call GroupViewHelper with observers that only clear the loading
 * view on error; the results come back as action maps that onHandleGroupAction checks against
 * mChannelId and answers by re-querying. The type field carries the pending picker operation from
 * showMemberChoiceFragment's callers to the onSelectContact callbacks.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.GroupBottomDialog;
import com.dalrolio.ecg.chatui.dialog.GroupRefuseInviteDialog;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

/**
 * Fragment for one group channel, identified by the id and type that newInstance stores in the
 * arguments; it also receives contact-picker results, click events and toggle changes.
 */
@Skinable
public class ChatGroupInfoFragment2 extends BaseFragment implements OnSelectContactListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final static String TAG = "ChatGroupInfoFragment";
    /**
     * Total number of grid cells, add and remove tiles included; with the grid's 4 columns that is
     * at most 3 rows.
     */
    private static final int MAX_MEMBER = 12;
    /**
     * Every group operation and every member or title lookup goes through this one helper; it is
     * final, so it exists from construction on.
     */
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    private View mRootView;

    private TextView mNameView;
    private RecyclerView mMemberView;
    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;
    private LinearLayout mEditNameView;
    private LinearLayout mModifyFounder;
    private OuterStrokeTextView mQuitView;
    private View mModifyFounderDivider;
    private View view_rename_divider;
    private View view_manage_group_divider;
    private LinearLayout llTranslate;

    private LoadingView loadingView;
    private TextView tvTranslate;
    private TextView tvStickyOnTop;
    private TextView tvChangeName;
    private TextView tvNoPrompt;
    private TextView tvModifyFounder;
    private TextView tvCheckAll;
    private View view_sticky_divider;

    private ToggleButton tgStickyOnTop;
    private ToggleButton tgMuteNotification;
    private ToggleButton tgTranslate;
    private ConstraintLayout mclCheckAll;

    /**
     * Null until the first successful querySingleGroup; updateGroup is its only writer, and most
     * handlers check it before use.
     */
    private IGroup mGroup;
    private ChannelType mChannelType;
    private String mChannelId;

    /**
     * Pending picker operation, set by each caller just before showMemberChoiceFragment and read
     * by onMemberChoiceResult when the picker returns.
     */
    private int type = 0;
    private boolean isAddMember;
    /**
     * Called only from the group_kick branch of onHandleGroupAction, when the kick-option switch
     * is off and the kicked member is the current user; it must be set through
     * setOnGroupKickedListener before such an event arrives.
     */
    OnGroupKickedListener listener;
    /**
     * Looked up once in initData; the sticky and mute toggles write to it, and when it is null,
     * toggling them changes nothing.
     */
    private IConversation iConversation;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the view is returned; mRootView is kept as the
        // context and anchor for LoadingView.
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_info2, container, false);
        return mRootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A fresh start reads the arguments written by newInstance; after recreation the same keys
        // come from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-ChannelId: " + mChannelId + ", ChannelType: " + mChannelType);
        }
    }

    /**
     * Left empty; the group and conversation are loaded in initData instead.
     */
    @Override
    protected void onQueryData() {

    }

    @Override
    protected void initView(View view) {

        mNameView = (TextView) view.findViewById(R.id.tv_group_name);
        initMemberRecyclerView(view);
        initEditNameView(view);
        initQuitView(view);
        mModifyFounder = view.findViewById(R.id.ll_manage_group);
        mclCheckAll = view.findViewById(R.id.cl_check_all);
        tvChangeName = view.findViewById(R.id.tv_change_name);
        tvStickyOnTop = view.findViewById(R.id.tv_sticky_on_top);
        tgStickyOnTop = view.findViewById(R.id.tg_sticky_on_top);
        tgTranslate = view.findViewById(R.id.tg_translate);
        view_rename_divider = view.findViewById(R.id.view_rename_divider);
        view_manage_group_divider = view.findViewById(R.id.view_manage_group_divider);
        view_sticky_divider = view.findViewById(R.id.view_sticky_divider);
        tvCheckAll = view.findViewById(R.id.tv_check_all);
        tvTranslate = view.findViewById(R.id.tv_translate_group);
        tvNoPrompt = view.findViewById(R.id.tv_no_prompt);
        tvModifyFounder = view.findViewById(R.id.tv_manage_group);
        mModifyFounderDivider = view.findViewById(R.id.modity_founder_divider);
        llTranslate = view.findViewById(R.id.ll_translate);

        // Both rows go to onClick(View), which tells them apart by view id.
        mModifyFounder.setOnClickListener(this);
        mclCheckAll.setOnClickListener(this);

        // All three toggles share onCheckedChanged, which dispatches on the button's id.
        tgStickyOnTop.setOnCheckedChangeListener(this);
        tgMuteNotification.setOnCheckedChangeListener(this);
        tgTranslate.setOnCheckedChangeListener(this);

        // The translate row is hidden when either region check on ChatSDKManager returns true, and
        // shown otherwise.
        if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance()
                .isMainlandChinaTencent()){
            llTranslate.setVisibility(View.GONE);
        }else {
            llTranslate.setVisibility(View.VISIBLE);
        }

        if (SwitchManager.get().isCanGroupChatEnable()) {
            mActionbar.setGroupTipsEnable(true);
        }
        mActionbar.showUserConfigChannel(false);
        if (mActionbar != null && SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }

        // tgTranslate's listener is already attached, so when restoring a stored true value
        // changes the toggle, the change goes through onCheckedChanged, which rewrites both
        // translate preferences.
        initTranslateBtn();

        //for multiLanguage
        String groupName =  LanguageManager.getLangKey("groupChat09");
        String groupSubjectUpdate =  LanguageManager.getLangKey("groupChat02");
        String groupNotificationSetting =  LanguageManager.getLangKey("groupChat05");
        String groupMsgTop =  LanguageManager.getLangKey("groupChat04");
        String autoTranslate =  LanguageManager.getLangKey("105326");
        String groupMemberMore =  LanguageManager.getLangKey("groupChat01");
        String modifyFounder =  LanguageManager.getLangKey("105511");
        tvTranslate.setText(autoTranslate);
        tvStickyOnTop.setText(groupMsgTop);
        tvChangeName.setText(groupSubjectUpdate);
        tvNoPrompt.setText(groupNotificationSetting);
        // The manage row's label follows the same permission switch that onClick uses to choose
        // between opening the manage screen and picking a new founder.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            tvModifyFounder.setText(groupName);
        } else {
            tvModifyFounder.setText(modifyFounder);
        }
        tvCheckAll.setText(groupMemberMore);
        TypeFaceUtil.setTypeface(mNameView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvCheckAll, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvTranslate, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvStickyOnTop, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvChangeName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvNoPrompt, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvModifyFounder, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        // Registered here and unregistered in onDestroyView, so onEvent only reaches the fragment
        // while its views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the manual-open switch on, the toggle is forced off without reading the preference;
     * otherwise it shows the stored auto_translate value.
     */
    private void initTranslateBtn(){
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            tgTranslate.setChecked(false);
        } else {
            tgTranslate.setOnCheckedChangeListener(this);
            boolean isAutoTranslate = SPUtil.getBoolean("auto_translate");
            tgTranslate.setChecked(isAutoTranslate);
        }
    }

    @Override
    protected void initData() {
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                        onHandleGroupAction(map);
                    }
                }));
        // Runs the first group load; updateViews runs only after it succeeds.
        queryData();
        iConversation = ConversationHelper.queryConversation(mChannelId, mChannelType);
        // The listeners are detached while the toggles are set from stored state, so restoring
        // them does not call setTop or setNoDisturb. They are attached again once both toggles are
        // set.
        tgMuteNotification.setOnCheckedChangeListener(null);
        tgStickyOnTop.setOnCheckedChangeListener(null);
        // A missing conversation leaves both toggles unchecked.
        if (iConversation != null && iConversation.isNoDisturb()) {
            tgMuteNotification.setChecked(true);
        } else {
            tgMuteNotification.setChecked(false);
        }

        if (iConversation != null && iConversation.isTop()) {
            tgStickyOnTop.setChecked(true);
        } else {
            tgStickyOnTop.setChecked(false);
        }
        tgMuteNotification.setOnCheckedChangeListener(this);
        tgStickyOnTop.setOnCheckedChangeListener(this);
    }

    /**
     * Fetches the group once on the io scheduler and hands it to updateGroup on the main thread;
     * the Disposable is added to mDisposable as soon as it is subscribed. The catch only logs
     * exceptions thrown while the chain is being built, not errors the query reports later.
     */
    private void queryData() {
        try {
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup iGroup) {
                            updateGroup(iGroup);
                        }

                        // A failed query is logged and leaves the screen showing the last
                        // loaded group.
                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "queryData-onError:" + e);
                        }
                    });
        } catch (Exception e) {
            SDKLog.e(TAG, "queryData-e:" + e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        outState.putInt("channel_type", mChannelType.value());
    }

    /**
     * Four columns, so MAX_MEMBER cells fill three rows. A click on the add or remove tile sets
     * type and opens the matching picker; a click on a real member does nothing beyond a log line.
     */
    private void initMemberRecyclerView(View view) {
        mMemberView = (RecyclerView) view.findViewById(R.id.ecg_chatui_chat_group_member_list);
        mMemberManager = new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter(mChannelType, mChannelId);
        mMemberAdapter.setNameVisibility(true);
        mMemberView.setAdapter(mMemberAdapter);
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                IFriendView itemView = (IFriendView) adapter.getItem(pos);
                if (itemView instanceof BaseFriendItem.AddGroupMemberItem) {
                    // The add tile is ignored when the loaded group does not allow adding members.
                    if (!mGroup.addMemberEnable()) {
                        return;
                    }

                    type = FriendChoiceFragment.TYPE_OP_ADD_MEMBER;
                    // With this switch on, adding also needs the game context's config to allow
                    // group chat; a missing context or config counts as not allowed and shows a
                    // toast instead.
                    if (SwitchManager.get().isCanGroupChatEnable()) {
                        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                        boolean isCanGroupChat = false;
                        if (gameContext != null) {
                            if (gameContext.getConfig() != null) {
                                isCanGroupChat = gameContext.getConfig().isCanGroupChat();
                            }
                        }
                        if (!isCanGroupChat) {
                            ToastUtil.showShortToastCenter(LanguageManager.getInstance().getDialogFromGame("chatDesc001"));
                        } else {
                            showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_ADD_MEMBER);
                        }
                    } else {
                        showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_ADD_MEMBER);
                    }
                } else if (itemView instanceof BaseFriendItem.RemoveMemberItem) {
                    type = FriendChoiceFragment.TYPE_OP_DELETE_MEMBER;
                    showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_DELETE_MEMBER);
                } else {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                }
            }
        });
    }

    /**
     * Also binds tgMuteNotification, which initView relies on. A rename click opens
     * ChangeGroupNameFragment with the members' ids when the switch is on, and otherwise shows the
     * rename dialog.
     */
    private void initEditNameView(View view) {
        mEditNameView = (LinearLayout) view.findViewById(R.id.ll_rename_group);
        tgMuteNotification = view.findViewById(R.id.tg_mute_notification);
        mEditNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SwitchManager.get().isChangeGroupNameEnable()) {
                    // Collects the ids of the helper's member views, skipping null views, null
                    // friends and empty ids.
                    ArrayList<String> members = new ArrayList<>();
                    if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
                        for (IFriendView friendView : mGroupViewHelper.getMembers(mGroup)) {
                            if (friendView != null && friendView.getFriend() != null) {
                                String userId = friendView.getFriend().getFriendId();
                                if (!TextUtils.isEmpty(userId)) {
                                    members.add(userId);
                                }
                            }
                        }
                    }
                    ChangeGroupNameFragment fragment = ChangeGroupNameFragment.newInstance(members, mChannelId, mChannelType);
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), ChatGroupInfoFragment2.this, fragment);
                } else {
                    showRenameGroupDialogNew();
                }
            }
        });
        tgMuteNotification.setOnCheckedChangeListener(this);
    }

    /**
     * The quit button only opens the confirmation flow; quitGroup runs only after the user
     * confirms.
     */
    private void initQuitView(View view) {
        mQuitView = (OuterStrokeTextView) view.findViewById(R.id.ecg_chatuichat_group_quit_button);
        mQuitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitGroupDialogNew();
            }
        });

        TypeFaceUtil.setTypeface(mQuitView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * A null group or one without an inner group is ignored, so the screen keeps showing the last
     * group that loaded.
     */
    private void updateGroup(IGroup group) {
        if (group == null || group.getGroup() == null) {
            return;
        }
        mGroup = group;
        updateViews();
    }

    /**
     * Redraws in order: member grid, name, title with count, action bar color, then row
     * visibility. The rename row is only ever made visible here, and the quit button is only ever
     * hidden, so their other state comes from the layout.
     */
    private void updateViews() {
        updateMemberView();
        mNameView.setText(mGroupViewHelper.getTitle(mGroup));
        setTItle();
        View actionBar = mActionbar.findViewById(R.id.ecg_chatui_actionbar);
        int color = getResources().getColor(R.color.ecg_group_info_bg_color);
        actionBar.setBackgroundColor(color);

        if (mGroup.quitEnable()) {
            String quitButtonText =  LanguageManager.getLangKey("105344");
            mQuitView.setText(quitButtonText);
        } else {
            mQuitView.setVisibility(View.GONE);
        }
        mGroup.addMemberEnable();
        if (mGroup.renameEnable()) {
            mEditNameView.setVisibility(View.VISIBLE);
            view_rename_divider.setVisibility(View.VISIBLE);
        }
        // The founder row and both of its dividers appear only when the global switch and the
        // group both allow changing the founder; in every other case all three are hidden
        // together.
        if (SwitchManager.get().isModifyFounderEnable()) {
            if (mGroup.modifyFounderEnable()) {
                mModifyFounder.setVisibility(View.VISIBLE);
                mModifyFounderDivider.setVisibility(View.VISIBLE);
                view_manage_group_divider.setVisibility(View.VISIBLE);
            } else {
                mModifyFounder.setVisibility(View.GONE);
                mModifyFounderDivider.setVisibility(View.GONE);
                view_manage_group_divider.setVisibility(View.GONE);
            }
        } else {
            mModifyFounder.setVisibility(View.GONE);
            mModifyFounderDivider.setVisibility(View.GONE);
            view_manage_group_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a group with 5 members and the count switch on gives "Title(5)"; with the switch
     * off or no members, no suffix is added.
     */
    private void setTItle() {
        String num = "";
        if (mGroup != null) {
            List members = mGroup.getMembers();
            if (SwitchManager.get().isGroupMemberCountLimitEnable() && members != null && members.size() > 0) {
                num = "(" + members.size() + ")";
            }
        }
        mActionbar.setCenterTitle(mGroupViewHelper.getTitle(mGroup) + num);
    }

    /**
     * Cells left for real members once the tiles are taken out of MAX_MEMBER: with add and delete
     * both allowed, 12 - 1 - 1 = 10, so 15 members show as 10 avatars plus the two tiles, and the
     * check-all row appears. With only add allowed, 11 avatars fit. The helper's member list must
     * not be null here.
     */
    private void updateMemberView() {
        int groupMemberTitleNum = MAX_MEMBER - (mGroup.addMemberEnable() ? 1 : 0) - (mGroup.deleteMemberEnable() ? 1 : 0);
        List<IFriendView> members = mGroupViewHelper.getMembers(mGroup);
        List<IFriendView> memberList = new ArrayList<IFriendView>(MAX_MEMBER);
        memberList.addAll(members.subList(0, Math.min(members.size(), groupMemberTitleNum)));

        if (mGroup.addMemberEnable()) {
            memberList.add(new BaseFriendItem.AddGroupMemberItem());
        }

        if (mGroup.deleteMemberEnable()) {
            memberList.add(new BaseFriendItem.RemoveMemberItem());
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "memberList.size:" + memberList.size());
        }

        // Replaces the adapter's whole list, so tiles from an earlier draw never pile up.
        mMemberAdapter.setNewData(memberList);

        // 群成员数大于群头像数，则显示查看更多
        if (members.size() > groupMemberTitleNum) {
            mclCheckAll.setVisibility(View.VISIBLE);
        } else {
            mclCheckAll.setVisibility(View.GONE);
        }
    }

    /**
     * The name view takes the pushed name right away, while the action bar title comes from
     * mGroup, which still holds the earlier data until the following queryData returns.
     */
    private void updateRenameGroupView(String groupName) {
        mNameView.setText(groupName);
        mActionbar.setTitle(mGroupViewHelper.getTitle(mGroup));
    }

    /**
     * Every step is null-guarded because this runs from an EventBus event; the count suffix
     * follows the same rule as setTItle but is added to the given name instead of mGroup's title.
     */
    private void updateRenameGroupViewNew(String groupName) {
        if (mNameView != null) {
            mNameView.setText(groupName);
        }
        if (mActionbar != null) {
            String num = "";
            if (mGroup != null) {
                List members = mGroup.getMembers();
                if (SwitchManager.get().isGroupMemberCountLimitEnable() && members != null && members.size() > 0) {
                    num = "(" + members.size() + ")";
                }
            }
            mActionbar.setCenterTitle(groupName + num);
        }
    }

    /**
     * Plain single-line text dialog; the confirm button passes the raw text to renameGroup, which
     * does nothing when it is empty.
     */
    private void showRenameGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);
        String title =  LanguageManager.getLangKey("110001");
        builder.setTitle(title);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        String remarkString =  LanguageManager.getLangKey("confirm");
        builder.setPositiveButton(remarkString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = input.getText().toString();
                renameGroup(mGroup, newName);
                dialog.dismiss();
            }
        });
        String cancelString =  LanguageManager.getLangKey("cancel_btn_label");
        builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * A name that is empty after trimming keeps the dialog open and sends nothing; otherwise the
     * untrimmed text is sent and the dialog closes.
     */
    private void showRenameGroupDialogNew() {
        String title =  LanguageManager.getLangKey("110001");
        String remarkString =  LanguageManager.getLangKey("confirm");
        String cancelString =  LanguageManager.getLangKey("cancel_btn_label");
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setDialogTitle(title)
                .setPositive(remarkString)
                .setNegative(cancelString)
                .setDialogType(CommonDialog.DIALOG_TYPE_RENAME_GROUP)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String newName = dialog.getInputEditText().getText().toString();
                        if (TextUtils.isEmpty(newName.trim())) {
                            return;
                        }
                        renameGroup(mGroup, newName);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Does nothing for a null group or an empty name. The loading view is created once from the
     * root view's context and reused by every operation, and it is shown only while the activity
     * is usable. On error it is dismissed on the UI thread of ChatCommonManager's activity;
     * otherwise it stays up until the group action stream emits.
     */
    private void renameGroup(IGroup group, String newName) {
        if (mGroupViewHelper == null || group == null || TextUtils.isEmpty(newName)) {
            return;
        }

        if (loadingView == null) {
            loadingView = new LoadingView(mRootView.getContext());
        }

        if (isActivityEnable()) {
            loadingView.show(mRootView);
        }

        mGroupViewHelper.renameGroup(group, newName, new ChatTransportObserverImpl() {
            @Override
            public boolean handle() {
                return false;
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }

                    }
                });
            }
        });
    }

    /**
     * True only when the fragment has an activity that is neither destroyed nor finishing and the
     * fragment is still added.
     */
    private boolean isActivityEnable() {
        if (getActivity() == null) {
            return false;
        }

        if (getActivity().isDestroyed() || getActivity().isFinishing()) {
            return false;
        }

        if (!isAdded()) {
            return false;
        }

        return true;
    }

    /**
     * Confirm runs quitGroup and closes the dialog; cancel just closes it.
     */
    private void showQuitGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);
        String quitString =  LanguageManager.getLangKey("105350");
        builder.setTitle(quitString);

        String remarkString =  LanguageManager.getLangKey("confirm");
        builder.setPositiveButton(remarkString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGroup();
                dialog.dismiss();
            }
        });

        String cancelString =  LanguageManager.getLangKey("cancel_btn_label");
        builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * With the permission switch on, a bottom dialog is shown. Its positive button lets an owner
     * pick a new founder, when that switch allows it. Its negative button sends an owner to a
     * dissolve confirmation when the optimization switch is on, and otherwise quits at once. With
     * the permission switch off, a plain confirmation dialog leads to quitGroup.
     */
    private void showQuitGroupDialogNew() {
        if (SwitchManager.get().isGroupInfoPermissionEnable()){
            boolean isGroupOwner = GroupHelper.isGroupOwner(mChannelId);
            GroupBottomDialog groupBottomDialog = new GroupBottomDialog(getActivity());
            groupBottomDialog.setIsGroupOwner(isGroupOwner,mGroupViewHelper.getTitle(mGroup).toString());
            groupBottomDialog.setOnButtonClickListener(new GroupBottomDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (isGroupOwner && SwitchManager.get().isModifyFounderEnable()) {
                                type = FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER;
                                showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER);
                            }
                        }

                        @Override
                        public void onNegtiveClick() {
                            if (SwitchManager.get().isSubsequentOptimizeEnable() && isGroupOwner) {
                                showConfirmDissolveDialog();
                            } else {
                                quitGroup();
                            }
                        }
                    }).show();
        } else {
            String title =  LanguageManager.getLangKey("105350");
            String remarkString =  LanguageManager.getLangKey("confirm");
            String cancelString =  LanguageManager.getLangKey("cancel_btn_label");
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setDialogContent(title)
                    .setPositive(remarkString)
                    .setNegative(cancelString)
                    .setDialogType(CommonDialog.DIALOG_TYPE_QUIT_GROUT)
                    .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            quitGroup();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Its positive button calls the same quitGroup as a member's quit; its negative button does
     * nothing, so the dialog just closes.
     */
    private void showConfirmDissolveDialog() {
        GroupBottomDialog groupBottomDialog = new GroupBottomDialog(getActivity());
        groupBottomDialog.setConfirmContent(LanguageManager.getLangKey("groupChat61"),
                LanguageManager.getLangKey("groupChat29"),
                LanguageManager.getLangKey("groupChat25"));
        groupBottomDialog.setOnButtonClickListener(new GroupBottomDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                quitGroup();
            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }

    /**
     * Uses the same loading and error pattern as renameGroup; the outcome comes back as a
     * group_quit action in onHandleGroupAction.
     */
    private void quitGroup() {
        if (mGroupViewHelper == null || mGroup == null) {
            return;
        }

        if (loadingView == null) {
            loadingView = new LoadingView(mRootView.getContext());
        }

        if (isActivityEnable()) {
            loadingView.show(mRootView);
        }

        mGroupViewHelper.quitGroup(mGroup, new ChatTransportObserverImpl() {
            @Override
            public boolean handle() {
                return false;
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }

                    }
                });
            }
        });
    }

    /**
     * Chooses the operation from the type field rather than from an argument; action is the
     * picker's first callback value and is passed on unchanged. An empty or null selection returns
     * before the loading view is shown. A founder change arrives through the other onSelectContact
     * overload and is not handled here.
     */
    private void onMemberChoiceResult(String action, List<String> memberList) {
        if (type == FriendChoiceFragment.TYPE_OP_ADD_MEMBER) {
            if (mGroup == null || memberList == null || memberList.size() <= 0) {
                return;
            }

            if (loadingView == null) {
                loadingView = new LoadingView(mRootView.getContext());
            }

            if (isActivityEnable()) {
                loadingView.show(mRootView);
            }

            mGroupViewHelper.addMembers(mGroup, action, memberList, new ChatTransportObserverImpl() {
                @Override
                public boolean handle() {
                    return false;
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.dismiss();
                            }

                        }
                    });
                }
            });
        } else if (type == FriendChoiceFragment.TYPE_OP_DELETE_MEMBER) {
            if (mGroup == null || memberList == null || memberList.size() <= 0) {
                return;
            }

            if (loadingView == null) {
                loadingView = new LoadingView(mRootView.getContext());
            }

            if (isActivityEnable()) {
                loadingView.show(mRootView);
            }

            mGroupViewHelper.deleteMembers(mGroup, action, memberList, new ChatTransportObserverImpl() {
                @Override
                public boolean handle() {
                    return false;
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    super.onError(errorCode, errorInfo);
                    ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.dismiss();
                            }

                        }
                    });
                }
            });
        }


    }

    /**
     * Example: with mChannelId "g1", a map whose group_arg_id is "g1" passes, while "g2", a
     * missing id or an empty map fails, so events for other groups are ignored.
     */
    private boolean checkGroupMap(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return false;
        }

        String groupId = map.get("group_arg_id");
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }

        if (groupId.equals(mChannelId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the burying-point switch is on, an error map whose message key has a translation shows
     * a toast and stops, before any group id check. Only maps for this channel reach the action
     * branches, and each branch except the kick case ends in a fresh queryData.
     */
    private void onHandleGroupAction(Map<String, String> map) {
        if (SwitchManager.get().isAdminPermissionBuryingPointEnable() && dealFailAction(map)) {
            return;
        }

        if (!checkGroupMap(map)) {
            return;
        }

        String groupId = map.get("group_arg_id");
        String actionName = map.get("action_name");
        // The pushed name is shown at once, and the re-query then brings mGroup and the member
        // grid up to date.
        if ("group_rename".equals(actionName)) {
            String groupName = map.get("group_arg_name");
            updateRenameGroupView(groupName);
            queryData();
        } else if ("group_invite".equals(actionName)) {
            // Redraws from the current mGroup first, once loaded. queryData then reloads it with
            // the invited members.
            if (mGroup != null) {
                updateMemberView();
            }
            queryData();
            // Refused and ineligible ids arrive as JSON string arrays and are parsed with a Gson
            // TypeToken for ArrayList<String>. The ineligible list stays empty unless its tips
            // switch is on, and the dialog is shown only when a parsed list has at least one id.
            // false selects the non-operator wording.
            if (SwitchManager.get().isBeInvitedEnable()) {
                String refuseIds = map.get("group_arg_refuse_ids");
                String ineligibleIds = map.get("group_arg_ineligible_ids");
                if (!TextUtils.isEmpty(refuseIds) || (SwitchManager.get().isIneligibleUserInvitedTipsEnable()
                        && !TextUtils.isEmpty(ineligibleIds))) {
                    Type listType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    List<String> refuseIdList = (List<String>) JSONHelper.fromJson(refuseIds, listType);
                    List<String> ineligibleIdList = new ArrayList<>();

                    if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                        ineligibleIdList = (List<String>) JSONHelper.fromJson(ineligibleIds, listType);
                    }

                    if ((refuseIdList != null && refuseIdList.size() > 0) ||
                            (SwitchManager.get().isIneligibleUserInvitedTipsEnable()
                                    && ineligibleIdList != null && ineligibleIdList.size() > 0)) {
                        if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                            showRefuseOrIneligibleUserDialog(refuseIdList, ineligibleIdList, false);
                        } else {
                            showRefuseUserDialog(refuseIdList, false);
                        }
                    }
                }
            }
        } else if ("group_quit".equals(actionName)) {
            // Pops two back stack entries before re-querying the group.
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            queryData();
        } else if ("modify_founder".equals(actionName)) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            queryData();
        } else if ("group_kick".equals(actionName)) {
            // With the kick-option switch on, every kick only refreshes the group; otherwise a
            // kick of the current user goes to the listener, and a kick of anyone else refreshes
            // the group.
            if (SwitchManager.get().isGroupKickMemberOptionEnable()) {
                queryData();
            } else {
                if (ChatUIHelper.isCurrentUser(map.get("group_arg_members"))) {
                    listener.onGroupKicked();
                } else {
                    queryData();
                }
            }
        }
    }

    /**
     * Uses ChatCommonManager's activity rather than getActivity and shows nothing when it is null;
     * isOp chooses between two title keys.
     */
    private void showRefuseUserDialog(List<String> refuseUserIds, boolean isOp) {
        final Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        String tip = LanguageManager.getLangKey(isOp ? "groupChat56" : "groupChat54");

        GroupRefuseInviteDialog dialog = new GroupRefuseInviteDialog(activity);
        dialog.setDialogTitle(tip);
        dialog.setRefuseUserIds(refuseUserIds);
        dialog.show();
    }

    /**
     * Same activity rule as showRefuseUserDialog, with one fixed title key and both id lists
     * passed to the dialog.
     */
    private void showRefuseOrIneligibleUserDialog(List<String> refuseUserIds, List<String> ineligibleUserIds, boolean isOp) {
        final Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        String tip = LanguageManager.getLangKey("chatDesc005");

        GroupRefuseInviteDialog dialog = new GroupRefuseInviteDialog(activity);
        dialog.setDialogTitle(tip);
        dialog.setRefuseUserIds(refuseUserIds);
        dialog.setIneligibleUserIds(ineligibleUserIds);
        dialog.show();
    }

    /**
     * Returns true only when errorMessage is present, is non-empty and has a non-empty
     * translation; a key with no translation returns false, so normal action handling goes on.
     */
    private boolean dealFailAction(Map<String, String> map) {
        if (map != null && map.containsKey("errorMessage")) {
            String key = map.get("errorMessage");
            if (!TextUtils.isEmpty(key)) {
                String value = LanguageManager.getLangKey(key);
                if (!TextUtils.isEmpty(value)) {
                    ToastUtil.showShortToastCenter(value);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the member ids passed to the picker, always leaving out the current user. When a
     * manager who is not the owner deletes, other managers and the owner are left out as well.
     * Example: owner A, current-user manager B, manager C and member D give only D. The parameter
     * shadows the type field, and every caller sets the field first, so the later callback sees
     * the same operation.
     */
    private void showMemberChoiceFragment(int type) {
        ArrayList<String> selectedList = new ArrayList<>();

        String currentUserId = UserManager.getInstance().getCurrentUserId();
        boolean isManagerOperateDelete = false;
        // True only for a delete where the current user is not the owner but matches one of the
        // group's managers by id.
        if (mGroup != null && !GroupHelper.isGroupOwnerNew(currentUserId, mGroup.getChannelId())
                && type == FriendChoiceFragment.TYPE_OP_DELETE_MEMBER
                && mGroup.getManagers() != null) {
            for (Object object : mGroup.getManagers()) {
                if (object != null && (object instanceof IFriend)) {
                    IFriend iFriend = (IFriend) object;
                    if (!TextUtils.isEmpty(iFriend.getFriendId()) && iFriend.getFriendId().equals(currentUserId)) {
                        isManagerOperateDelete = true;
                        break;
                    }
                }
            }
        }
        if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
            for (IFriendView friendView : mGroupViewHelper.getMembers(mGroup)) {
                if (friendView != null && friendView.getFriend() != null) {
                    String userId = friendView.getFriend().getFriendId();
                    if (TextUtils.isEmpty(userId)) {
                        continue;
                    }

                    //过滤管理员界面中在管理员列表中的人
                    if (UserManager.getInstance().isCurrentUser(userId)) {
                        continue;
                    } else {
                        if (isManagerOperateDelete && mGroup.getManagers() != null) {
                            boolean isContinue = false;
                            for (Object object : mGroup.getManagers()) {
                                if (object != null && (object instanceof IFriend)) {
                                    IFriend iFriend = (IFriend) object;
                                    if (!TextUtils.isEmpty(iFriend.getFriendId()) && (iFriend.getFriendId().equals(userId)
                                            || GroupHelper.isGroupOwnerNew(userId, mGroup.getChannelId()))) {
                                        isContinue = true;
                                        break;
                                    }
                                }
                            }
                            if (isContinue) {
                                continue;
                            }
                        }
                    }
                    selectedList.add(userId);
                }
            }
        }

        // The founder change uses a single-choice picker when the optimization switch is on;
        // otherwise the create/add/delete switch chooses between the two multi-choice pickers.
        // Each picker reports back to this fragment through onSelectContact.
        if (SwitchManager.get().isGroupOptimizationEnable() && type == FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER) {
            SingleChoiceFragment fragment = SingleChoiceFragment.newInstance(selectedList, type);
            fragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        } else if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
            NewFriendChoiceFragment fragment = NewFriendChoiceFragment.newInstance(selectedList, null, type);
            fragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        } else {
            FriendChoiceFragment fragment = FriendChoiceFragment.newInstance(selectedList, type, true);
            fragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        }
    }

    /**
     * A null channelType is stored as 0, the same default onFragmentCreate uses when it reads the
     * arguments.
     */
    public static ChatGroupInfoFragment2 newInstance(String channelId, ChannelType channelType) {
        ChatGroupInfoFragment2 fragment = new ChatGroupInfoFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        bundle.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnGroupKickedListener(OnGroupKickedListener listener) {
        this.listener = listener;
    }

    /**
     * Multi-select result from a picker; onMemberChoiceResult decides the operation from the type
     * field.
     */
    @Override
    public void onSelectContact(String workerId, ArrayList<String> selectedId) {
        onMemberChoiceResult(workerId, selectedId);
    }

    @Override
    public void onSelectContact(String newFounderId) {
        if (!SwitchManager.get().isModifyFounderEnable()) {
            return;
        }

        if (mGroup == null || TextUtils.isEmpty(newFounderId)) {
            return;
        }

        if (loadingView == null) {
            loadingView = new LoadingView(mRootView.getContext());
        }

        if (isActivityEnable()) {
            loadingView.show(mRootView);
        }

        mGroupViewHelper.modifyFounder(mGroup, mChannelId, newFounderId, new ChatTransportObserverImpl() {
            @Override
            public boolean handle() {
                return false;
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                super.onError(errorCode, errorInfo);
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }

                    }
                });
            }
        });
    }

    /**
     * The two id checks are independent. The manage row opens the manage screen when the
     * permission switch is on and otherwise goes to the founder picker; check-all opens the full
     * member list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_manage_group) {
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                ChatGroupManageFragment fragment = ChatGroupManageFragment.newInstance(mChannelId, mChannelType);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            } else if (SwitchManager.get().isModifyFounderEnable()) {
                type = FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER;
                showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER);
            }
        }
        if (v.getId() == R.id.cl_check_all) {
            GroupMemberFragment fragment = GroupMemberFragment.newInstance(mChannelId, mChannelType);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        }
    }

    /**
     * Sticky is saved with the current time from TimeManager, and mute is saved on the
     * conversation. Translate writes the preference and marks it as set by the user, and when it
     * is switched on while a BaseChatFragment is current, it calls that fragment's
     * autoMultiTranslate.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.tg_sticky_on_top) {
            if (iConversation != null) {
                iConversation.setTop(isChecked, TimeManager.getInstance().getCurrentTimeMS(), true);
            }
        }
        if (buttonView.getId() == R.id.tg_mute_notification) {
            if (iConversation != null) {
                iConversation.setNoDisturb(isChecked, true);
            }
        }
        if (buttonView.getId() == R.id.tg_translate) {
            SPUtil.setBoolean("auto_translate", isChecked);
            SPUtil.setBoolean("auto_translate_user_setting", true);

            Fragment fragment = ChatFragmentManager.get().getNowFragment();
            if ((fragment instanceof BaseChatFragment) && isChecked) {
                ((BaseChatFragment) fragment).autoMultiTranslate();
            }
        }
    }

    /**
     * Delivered on the main thread; a null event or an empty name leaves the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupNameEvent event) {
        if (event != null) {
            String newName = event.getName();
            if (!TextUtils.isEmpty(newName)) {
                updateRenameGroupViewNew(newName);
            }
        }
    }
}
