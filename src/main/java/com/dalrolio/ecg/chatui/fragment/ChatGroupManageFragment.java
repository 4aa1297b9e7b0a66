/*
 * Shows the management settings of one group channel: two toggles for who may add members and who
 * may rename the group, entries to admin and speech management, ownership transfer and a quit
 * button. The channel id and type come from the arguments built by newInstance, or from saved
 * state after recreation. initData subscribes to group events and then queries the group; a
 * successful query stores mGroup and syncs the toggles, and mGroup stays null until then. Toggle
 * taps send rule updates that revert the toggle on error. Quit and transfer show a shared loading
 * view, dismissed on error or by a group event for this channel, which also pops the back stack.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.model.RuleType;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.dialog.GroupBottomDialog;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements OnSelectContactListener so that the member choice fragments opened by
 * showMemberChoiceFragment report the chosen user back through onSelectContact.
 */
public class ChatGroupManageFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnSelectContactListener {
    private static final String TAG = "ChatGroupManageFragment";
    /**
     * channel_id
     */
    private String mChannelId;
    /**
     * May hold whatever ChannelType.fromInt returns for the stored int; onSaveInstanceState writes
     * 0 when it is null, the same default newInstance uses.
     */
    private ChannelType mChannelType;
    /**
     * 添加成员权限按钮
     */
    private ToggleButton tg_add_member;
    /**
     * 群名修改权限按钮
     */
    private ToggleButton tg_can_rename_group;
    private View mRootView;
    /**
     * Last member-choice operation requested; the code here only ever assigns
     * FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER to it.
     */
    private int type = 0;
    /**
     * Performs the group operations (quit, founder change, rule updates) and supplies the title
     * and member list derived from mGroup.
     */
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    /**
     * Null until the first successful querySingleGroup; later failed queries leave the previous
     * value in place.
     */
    private IGroup mGroup;
    /**
     * Created lazily on the first quit or transfer and reused, so the group event handler in
     * initData can dismiss whichever request showed it.
     */
    private LoadingView loadingView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_manage, container, false);
        return mRootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A fresh fragment reads the arguments from newInstance, while a recreated one reads the
        // values written by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");

            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate" + "-ChannelId: " + mChannelId + ", ChannelType: " + mChannelType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        // Stores the int form of the type so onFragmentCreate can rebuild it with
        // ChannelType.fromInt.
        outState.putInt("channel_type", mChannelType == null ? 0 : mChannelType.value());
    }

    @Override
    protected void initView(View view) {
        TextView tv_remove_or_add = view.findViewById(R.id.tv_remove_or_add);
        tg_add_member = view.findViewById(R.id.tg_add_member);
        TextView tv_can_rename_group = view.findViewById(R.id.tv_can_rename_group);
        tg_can_rename_group = view.findViewById(R.id.tg_can_rename_group);

        TextView tv_transfer_ownership = view.findViewById(R.id.tv_transfer_ownership);
        LinearLayout ll_transfer_ownership = view.findViewById(R.id.ll_transfer_ownership);
        TextView tv_change_admin = view.findViewById(R.id.tv_change_admin);
        LinearLayout ll_change_admin = view.findViewById(R.id.ll_change_admin);
        TextView tv_speech_manage = view.findViewById(R.id.tv_speech_manage);
        LinearLayout ll_speech_manage = view.findViewById(R.id.ll_speech_manage);

        OuterStrokeTextView ecgChatuichatGroupQuitButton = view.findViewById(R.id.ecg_chatuichat_group_quit_button);
        ecgChatuichatGroupQuitButton.setText(LanguageManager.getLangKey("groupChat26"));
        ecgChatuichatGroupQuitButton
                .setTextColor(getResources().getColor(R.color.ecg_new_group_dialog_discard_color));
        ll_change_admin.setOnClickListener(this);
        ll_speech_manage.setOnClickListener(this);

        // These listeners also fire when updateViews or an error callback calls setChecked;
        // onCheckedChanged filters those out with isPressed.
        tg_add_member.setOnCheckedChangeListener(this);
        tg_can_rename_group.setOnCheckedChangeListener(this);
        ll_transfer_ownership.setOnClickListener(this);
        ecgChatuichatGroupQuitButton.setOnClickListener(this);

        String canRenameGroupText = LanguageManager.getLangKey("groupChat07");
        String removeOrAddText = LanguageManager.getLangKey("groupChat06");
        String speechManageText = LanguageManager.getLangKey("groupChat10");
        String transferOwnership = LanguageManager.getLangKey("groupChat08");
        String changeAdmin = LanguageManager.getLangKey("groupChat12");

        tv_remove_or_add.setText(removeOrAddText);
        tv_can_rename_group.setText(canRenameGroupText);
        tv_transfer_ownership.setText(transferOwnership);
        tv_change_admin.setText(changeAdmin);
        tv_speech_manage.setText(speechManageText);

        TypeFaceUtil.setTypeface(tv_remove_or_add, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_can_rename_group, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_transfer_ownership, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_change_admin, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_speech_manage, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(ecgChatuichatGroupQuitButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

    }

    /**
     * Left empty; the group is loaded from initData through queryData instead.
     */
    @Override
    protected void onQueryData() {

    }

    @Override
    protected void initData() {
        // Group events arrive as string maps. They are observed on the main thread so the loading
        // view and fragment manager are touched from the UI thread, and the subscription is kept
        // in mDisposable together with the query's Disposable.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupMap) {
                        // The spinner is only dismissed for events that pass checkGroupMap, so an
                        // event for another group leaves the spinner of a pending quit or transfer.
                        if (loadingView != null && checkGroupMap(groupMap)) {
                            loadingView.dismiss();
                        }

                        // Runs for every event; onHandleGroupAction applies checkGroupMap again
                        // and ignores maps for other groups.
                        onHandleGroupAction(groupMap);
                    }
                }));

        queryData();
    }

    /**
     * Reacts only to events for this channel: a founder change pops this screen, and a quit pops
     * it and queries the group again. For example, {"group_arg_id": mChannelId, "action_name":
     * "group_quit"} pops once and calls queryData; any other action name does nothing.
     */
    private void onHandleGroupAction(Map<String, String> groupMap) {
        if (!checkGroupMap(groupMap)) {
            return;
        }
        String groupId = groupMap.get("group_arg_id");
        String action = groupMap.get("action_name");
        if ("modify_founder".equals(action)) {
            getFragmentManager().popBackStack();
        } else if ("group_quit".equals(action)) {
            getFragmentManager().popBackStack();
            queryData();
        }
    }

    /**
     * True only for a non-empty map whose "group_arg_id" is non-empty and equal to mChannelId. If
     * mChannelId is null, equals returns false, so no event is ever treated as matching.
     */
    private boolean checkGroupMap(Map<String, String> groupMap) {
        if (groupMap == null || groupMap.isEmpty()) {
            return false;
        }

        String groupId = groupMap.get("group_arg_id");
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        return groupId.equals(mChannelId);
    }

    /**
     * Loads the group once; the result is observed on the main thread because onSuccess updates
     * the toggles and the action bar.
     */
    private void queryData() {
        try {
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new SingleObserver<IGroup>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    mDisposable.add(d);
                                }

                                @Override
                                public void onSuccess(IGroup group) {
                                    updateGroup(group);
                                }

                                // Errors are logged, and mGroup keeps its last value, or stays
                                // null if no query has succeeded yet. quitGroup and
                                // onSelectContact do nothing while it is null.
                                @Override
                                public void onError(Throwable e) {
                                    SDKLog.e(TAG, "queryData-onError:" + e);
                                }
                            });
        } catch (Exception e) {
            SDKLog.e(TAG, "queryData" + "-e:" + e);
        }
    }

    /**
     * Ignores a null result or one with no inner group, keeping the previous mGroup; this keeps
     * updateViews from being reached with an empty group.
     */
    private void updateGroup(IGroup group) {
        if (group == null || group.getGroup() == null) {
            return;
        }

        mGroup = group;
        updateViews();
    }

    /**
     * The setChecked calls here are not user presses, so onCheckedChanged returns early and no
     * rule update is sent back to the server.
     */
    private void updateViews() {
        setTitle();
        tg_add_member.setChecked(mGroup.onlyOwnerAndAdminCanAddMembersEnable());
        tg_can_rename_group.setChecked(mGroup.onlyOwnerAndAdminCanRenameEnable());
    }

    /**
     * Sets the localized title, hides the user config channel entry, and paints the action bar
     * background. When the layout UI optimization switch is on, it also switches the action bar.
     */
    private void setTitle() {
        String actionbarText = LanguageManager.getLangKey("groupChat09");
        mActionbar.setCenterTitle(actionbarText);
        mActionbar.showUserConfigChannel(false);

        View viewById = mActionbar
                .findViewById(R.id.ecg_chatui_actionbar);
        viewById.setBackgroundColor(getResources().getColor(R.color.ecg_group_info_bg_color));

        if (mActionbar != null) {
            if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
                mActionbar.switchActionbar(true);
            }
        }
    }

    /**
     * Builds the argument bundle that onFragmentCreate reads on first creation; a null channelType
     * is stored as 0.
     */
    public static ChatGroupManageFragment newInstance(String channelId, ChannelType channelType) {
        ChatGroupManageFragment fragment = new ChatGroupManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        bundle.putInt("channel_type", null == channelType ? 0 : channelType.value());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each id is checked separately, but a view has one id, so at most one branch runs per click.
     * Admin and speech management open their own fragments for the same channel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_change_admin) {
            ChatGroupManageAdminFragment chatGroupAdminManage = ChatGroupManageAdminFragment.newInstance(mChannelId, mChannelType);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatGroupAdminManage);
        }
        if (v.getId() == R.id.ll_speech_manage) {
            SpeechManageFragment speechManageFragment = SpeechManageFragment.newInstance(mChannelId, mChannelType);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, speechManageFragment);
        }
        if (v.getId() == R.id.ll_transfer_ownership) {
            // 5: transfer ownership
            type = FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER;
            showMemberChoiceFragment(type);
        }
        if (v.getId() == R.id.ecg_chatuichat_group_quit_button) {
            onQuitGroupClick();
        }
    }

    /**
     * The owner flag from GroupHelper chooses the dialog's wording. Positive: an owner with
     * founder modification enabled is sent to pick a new owner, and anyone else gets nothing.
     * Negative: an owner with the subsequent-optimize switch gets a dissolve confirmation first,
     * and anyone else quits at once. The title call uses mGroup as it stands.
     */
    private void onQuitGroupClick() {
        boolean isGroupOwner = GroupHelper.isGroupOwner(mChannelId);

        GroupBottomDialog dialog = new GroupBottomDialog(getActivity());
        dialog.setIsGroupOwner(isGroupOwner, mGroupViewHelper.getTitle(mGroup).toString());
        dialog.setOnButtonClickListener(new GroupBottomDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isGroupOwner
                                && SwitchManager.get().isModifyFounderEnable()) {
                            type = FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER;
                            showMemberChoiceFragment(type);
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
    }

    /**
     * Second confirmation shown only to owners; only the positive button proceeds to quitGroup,
     * and the negative one just closes the dialog.
     */
    private void showConfirmDissolveDialog() {
        GroupBottomDialog dialog = new GroupBottomDialog(getActivity());
        dialog.setConfirmContent(LanguageManager.getLangKey("groupChat61"),
                LanguageManager.getLangKey("groupChat29"),
                LanguageManager.getLangKey("groupChat25"));
        dialog.setOnButtonClickListener(new GroupBottomDialog.OnButtonClickListener() {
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
     * Does nothing until a group has been loaded. The spinner is shown only while the activity is
     * usable. On error it is dismissed on the UI thread of the activity held by ChatCommonManager.
     * On success it waits for the "group_quit" event handled in initData.
     */
    private void quitGroup() {
        if (mGroupViewHelper != null && mGroup != null) {
            if (loadingView == null) {
                loadingView = new LoadingView(mRootView.getContext());
            }
            if (isActivityEnable()) {
                loadingView.show(mRootView);
            }
            mGroupViewHelper.quitGroup(mGroup, new ChatTransportObserverImpl() {
                @Override
                public void onError(int errCode, String errMessage) {
                    ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.dismiss();
                            }
                        }
                    });
                }

                @Override
                public boolean handle() {
                    return false;
                }
            });
        }
    }

    /**
     * Collects the friend ids of the current members, skipping null entries and empty ids, as the
     * candidate list. A founder change with group optimization enabled uses the single-choice
     * picker; every other case uses FriendChoiceFragment. Both register this fragment to receive
     * the selection.
     */
    private void showMemberChoiceFragment(int type) {
        ArrayList<String> list = new ArrayList<>();
        if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
            for (IFriendView member : mGroupViewHelper.getMembers(mGroup)) {
                if (member == null || member.getFriend() == null) {
                    continue;
                }

                String uuid = member.getFriend().getFriendId();
                if (!TextUtils.isEmpty(uuid)) {
                    list.add(uuid);
                }
            }
        }
        if (SwitchManager.get().isGroupOptimizationEnable()
                && type == FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER) {
            SingleChoiceFragment singleChoiceFragment = SingleChoiceFragment.newInstance(list, type);
            singleChoiceFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, singleChoiceFragment);
        } else {
            FriendChoiceFragment friendChoiceFragment = FriendChoiceFragment.newInstance(list, type, true);
            friendChoiceFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, friendChoiceFragment);
        }
    }

    /**
     * Called by the choice fragment with the chosen user. It returns early unless founder
     * modification is enabled, a group is loaded and the id is non-empty. It then shows the
     * spinner and requests the founder change; success is observed through the "modify_founder"
     * event, which pops this screen.
     */
    @Override
    public void onSelectContact(String toUserId) {
        if (!SwitchManager.get().isModifyFounderEnable() || mGroup == null
                || TextUtils.isEmpty(toUserId)) {
            return;
        }
        if (loadingView == null) {
            loadingView = new LoadingView(mRootView.getContext());
        }
        if (isActivityEnable()) {
            loadingView.show(mRootView);
        }
        mGroupViewHelper.modifyFounder(mGroup, mChannelId, toUserId, new ChatTransportObserverImpl() {
            @Override
            public void onError(int errCode, String errMessage) {
                // Unlike the quit callback, this one first runs the base error handling before
                // dismissing the spinner.
                super.onError(errCode, errMessage);
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                    }
                });

            }

            @Override
            public boolean handle() {
                return false;
            }
        });
    }

    /**
     * The multi-selection form of the callback is not used by this screen.
     */
    @Override
    public void onSelectContact(String groupName, ArrayList<String> list) {

    }

    /**
     * True only while the fragment is added and its activity exists and is neither finishing nor
     * destroyed; the spinner is shown only then.
     */
    private boolean isActivityEnable() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && isAdded();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // only react to user taps, not to programmatic setChecked
        if (!buttonView.isPressed()) {
            return;
        }
        // The ids are distinct, so each tap updates exactly one rule: the first toggle for adding
        // members, the second for renaming.
        if (buttonView.getId() == R.id.tg_add_member) {
            switchAddMemberRule(isChecked);
        }
        if (buttonView.getId() == R.id.tg_can_rename_group) {
            switchRenameRule(isChecked);
        }
    }

    /**
     * Sends a RuleInfo with -1 in every slot except the fourth, which carries the rename rule.
     * Checked maps to OWNER_ADMIN and unchecked to ALL. On error, the toggle is set back to the
     * opposite of the requested state on the UI thread; that setChecked is not a press, so it
     * triggers no second request.
     */
    private void switchRenameRule(boolean isOnlyOwnerAdminCanRename) {
        int updateRule = isOnlyOwnerAdminCanRename ? RuleType.OWNER_ADMIN.value() : RuleType.ALL.value();
        RuleInfo ruleInfo = new RuleInfo(-1, -1, -1, updateRule);
        mGroupViewHelper.updateRules(mGroup, ruleInfo, new ChatTransportObserverImpl() {
            @Override
            public void onError(int errCode, String errMessage) {
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tg_can_rename_group.setChecked(!isOnlyOwnerAdminCanRename);
                    }
                });

            }

            @Override
            public boolean handle() {
                return false;
            }
        });
    }

    /**
     * Same as switchRenameRule, but the rule travels in the second RuleInfo slot. A failure
     * reverts tg_add_member, for example from checked back to unchecked.
     */
    private void switchAddMemberRule(boolean isOnlyOwnerAdminCanAddMembers) {
        int updateRule = isOnlyOwnerAdminCanAddMembers ? RuleType.OWNER_ADMIN.value() : RuleType.ALL.value();
        RuleInfo ruleInfo = new RuleInfo(-1, updateRule, -1, -1);
        mGroupViewHelper.updateRules(mGroup, ruleInfo, new ChatTransportObserverImpl() {
            @Override
            public void onError(int errCode, String errMessage) {
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tg_add_member.setChecked(!isOnlyOwnerAdminCanAddMembers);
                    }
                });

            }

            @Override
            public boolean handle() {
                return false;
            }
        });
    }
}
