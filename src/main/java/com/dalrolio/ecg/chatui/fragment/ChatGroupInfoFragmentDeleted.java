/*
 * Shows the info screen of one group chat: a member preview grid, the group name, a no-disturb
 * toggle, quit, add or delete members, and founder transfer. onFragmentCreate reads the channel id
 * and type, initView binds the rows and registers with EventBus, and initData subscribes to the
 * group manager's action stream and loads the group through queryData, whose result updateGroup
 * stores in mGroup and renders. User actions open dialogs or chooser fragments, whose picks return
 * through the onSelectContact overloads and call into mGroupViewHelper. Those request observers
 * only react to errors, so the visible outcome of a successful request comes back as a map on the
 * group stream, handled by onHandleGroupAction. The type field carries the pending chooser
 * operation from onClick to onMemberChoiceResult.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

/**
 * 群聊信息
 *
 */
@Skinable
public class ChatGroupInfoFragmentDeleted extends BaseFragment implements OnSelectContactListener,View.OnClickListener{
    private static final String TAG = "ChatGroupInfoFragment";
    GroupMemberAdapter mMemberAdapter;
    /**
     * Serves both as the grid's column count and as the cap on preview cells: at most four real
     * members plus one "more" cell.
     */
    private static final int MAX_MEMBER = 5;
    RecyclerView mMemberView;
    GridLayoutManager mMemberManager;
    private TextView mNameView;
    private LinearLayout mEditNameView;
    private OuterStrokeTextView mQuitView;
    private TextView tvChangeName, tvNoPrompt,tvAddMember,tvDeleteMember,tvModifyFounder;
    private String mChannelId;
    private ChannelType mChannelType ;
    /**
     * Stays null until querySingleGroup succeeds with a group whose inner getGroup() is non-null,
     * so the action handlers check it before calling the helper.
     */
    private IGroup mGroup;
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    private LinearLayout mNoDisturbView,mReduceMember,mAddMember,mModifyFounder;
    /**
     * Looked up once in initData; while it is null, clicks on the no-disturb row do nothing.
     */
    private IConversation iConversation;
    private ImageView ivNoDisturb;
    private LoadingView loadingView;
    private View mRootView;
    private View mAddMemberDivider,mDeleteMemberDivider, mModifyFounderDivider;
    /**
     * Set by onClick to the chooser operation that was opened, and read later by
     * onMemberChoiceResult to decide between adding and deleting the returned members.
     */
    private int type=0;
    private boolean isAddMember;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_info, container, false);
        return mRootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A fresh fragment reads the channel from the arguments written by newInstance, and a
        // recreated one reads the keys written in onSaveInstanceState; a missing type in the
        // arguments falls back to 0.
        Bundle bundle = null;
        if (savedInstanceState == null) {
            bundle = getArguments();
            mChannelId = bundle.getString("channel_id");
            mChannelType = ChannelType.fromInt(bundle.getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-ChannelId: " + mChannelId +
                    ", ChannelType: " + mChannelType);
        }
    }

    @Override
    protected void initView(View rootView) {
        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
        mNameView = rootView.findViewById(R.id.ecg_chatui_chat_group_name);
        initMemberRecyclerView(rootView);
        initEditNameView(rootView);
        initQuitView(rootView);

        mAddMember = (LinearLayout) rootView.findViewById(R.id.ll_add_member);
        mReduceMember = (LinearLayout) rootView.findViewById(R.id.ll_delete_member);
        mModifyFounder = (LinearLayout) rootView.findViewById(R.id.ll_modity_founder);

        tvChangeName = (TextView) rootView.findViewById(R.id.tv_change_name);
        tvNoPrompt = (TextView) rootView.findViewById(R.id.tv_no_prompt);
        tvAddMember = (TextView) rootView.findViewById(R.id.tv_add_member);
        tvDeleteMember = (TextView) rootView.findViewById(R.id.tv_delete_member);
        tvModifyFounder = (TextView) rootView.findViewById(R.id.tv_modity_founder);
        ivNoDisturb = (ImageView) rootView.findViewById(R.id.iv_no_disturb);
        mAddMemberDivider = rootView.findViewById(R.id.add_member_divider);
        mModifyFounderDivider = rootView.findViewById(R.id.modity_founder_divider);
        mDeleteMemberDivider = rootView.findViewById(R.id.delete_member_divider);
        mAddMember.setOnClickListener(this);
        mReduceMember.setOnClickListener(this);
        mModifyFounder.setOnClickListener(this);
        // The group-tips entry in the action bar appears only when the group-chat switch is on,
        // the same switch that later gates adding members in onClick.
        if (SwitchManager.get().isCanGroupChatEnable()){
            mActionbar.setGroupTipsEnable(true);//群聊说明
        }
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()){
            mActionbar.switchActionbar(true);
        }
        // Every label comes from LanguageManager keys rather than fixed text, so the displayed
        // wording follows the current language.
        String group_add_memeber = LanguageManager.getLangKey("group_add_member");
        String group_delete_memeber = LanguageManager.getLangKey("group_delete_member");
        String changeNameString = LanguageManager.getLangKey("105507");
        String titleString = LanguageManager.getLangKey("105508");
        String modifyFounderString = LanguageManager.getLangKey("105511");
        tvChangeName.setText(changeNameString);
        tvNoPrompt.setText(titleString);
        tvAddMember.setText(group_add_memeber);
        tvDeleteMember.setText(group_delete_memeber);
        tvModifyFounder.setText(modifyFounderString);
        TypeFaceUtil.setTypeface(tvChangeName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvNoPrompt, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvAddMember, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvDeleteMember, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvModifyFounder, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        // Registration lets onEvent receive UpdateGroupNameEvent; it must stay paired with the
        // unregister in onDestroyView, or the bus would keep calling into a fragment whose views
        // are gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than later means no rename event reaches
        // updateRenameGroupViewNew after the views are destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // The group stream emits maps describing group actions such as renames, invites, quits and
        // kicks. The loading view is dismissed before checkGroupMap runs, so a map for any group
        // hides the spinner, and this is also the only path that hides it after a request that did
        // not fail.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> groupMap) throws Exception {
                if (loadingView != null){
                    loadingView.dismiss();
                }
                onHandleGroupAction(groupMap);
            }
        }));
        // Starts the asynchronous group load; the conversation lookup below is synchronous and
        // only affects the no-disturb icon.
        queryData();
        iConversation = ConversationHelper.queryConversation(mChannelId, mChannelType);
        // The icon is only switched on here, to reflect a conversation that is already muted.
        if (iConversation != null && iConversation.isNoDisturb()){
            ivNoDisturb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deliberately empty: loading happens in queryData, which initData and the kick handler call
     * directly.
     */
    @Override
    protected void onQueryData() {
    }

    private void queryData() {
        // The try block only catches exceptions raised while building the chain; errors during the
        // query arrive in onError instead.
        try {
            ChatApiManager.getInstance().getGroupManager()
                    .querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Adding the disposable to mDisposable lets it be disposed together
                            // with the group-stream subscription from initData.
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup group) {
                            updateGroup(group);
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "queryData-onError:" + e);
                        }
                    });
        }catch (Exception e){
            SDKLog.e(TAG,"queryData-e:"+e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        // The type is saved as its int value and turned back into a ChannelType with fromInt in
        // onFragmentCreate.
        outState.putInt("channel_type", mChannelType.value());
    }

    private void initMemberRecyclerView(View rootView) {
        mMemberView = rootView.findViewById(R.id.ecg_chatui_chat_group_member_list);
        // With MAX_MEMBER columns and at most MAX_MEMBER cells from updateMemberView, the preview
        // always fits in a single row.
        mMemberManager = new GridLayoutManager(getActivity(), MAX_MEMBER);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter(mChannelType,mChannelId);
        mMemberAdapter.setNameVisibility(false);
        mMemberView.setAdapter(mMemberAdapter);
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IFriendView itemView = (IFriendView) adapter.getItem(position);
                // Only the trailing "more" cell opens the full member list for this channel; a
                // click on a regular member cell is just logged.
                if (itemView instanceof BaseFriendItem.MoreMemberItem) {
                    GroupMemberFragment fragment = GroupMemberFragment.newInstance(mChannelId, mChannelType);
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), ChatGroupInfoFragmentDeleted.this, fragment);
                } else {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                }

            }
        });
    }

    private void initEditNameView(View rootView) {
        mEditNameView = rootView.findViewById(R.id.ll_eidt_name);
        mNoDisturbView = rootView.findViewById(R.id.ll_no_prompt);
        mEditNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch picks between a separate rename page, which receives the current
                // member ids, and the inline rename dialog.
                if (SwitchManager.get().isChangeGroupNameEnable()){
                    // 跳转至群聊改名独立页面
                    ArrayList<String> members = new ArrayList<>();
                    // Null items, members without a friend object and empty ids are skipped, so
                    // the list holds only usable ids; showMemberChoiceFragment builds the same
                    // list.
                    if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null){
                        for (IFriendView item : mGroupViewHelper.getMembers(mGroup)){
                            if (item != null && item.getFriend() != null ){
                                String selectUserId = item.getFriend().getFriendId();
                                if (!TextUtils.isEmpty(selectUserId)){
                                    members.add(selectUserId);
                                }
                            }
                        }
                    }
                    ChangeGroupNameFragment fragment = ChangeGroupNameFragment.newInstance(members,mChannelId,mChannelType);
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), ChatGroupInfoFragmentDeleted.this, fragment);
                }else {
                    // 直接显示改名dialog
                    showRenameGroupDialogNew();
                }
            }
        });
        mNoDisturbView.setVisibility(View.VISIBLE);
        mNoDisturbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iConversation == null){
                    return;
                }
                // The new value is the inverse of the current state; the icon is updated first and
                // the change is then written with setNoDisturb.
                boolean pushEnable = !iConversation.isNoDisturb();
                if (pushEnable){
                    ivNoDisturb.setVisibility(View.VISIBLE);
                }else {
                    ivNoDisturb.setVisibility(View.GONE);
                }
                iConversation.setNoDisturb(pushEnable,true);
            }
        });
    }

    private void initQuitView(View rootView) {
        mQuitView = rootView.findViewById(R.id.ecg_chatuichat_group_quit_button);
        mQuitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitGroupDialogNew();
            }
        });
        TypeFaceUtil.setTypeface(mQuitView , TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    private void updateGroup(IGroup group) {
        // A null group, or one whose getGroup() is null, is ignored, leaving mGroup and the views
        // as they were.
        if (group != null && group.getGroup() != null) {
            this.mGroup = group;
            updateViews();
        }
    }

    private void updateViews() {
        updateMemberView();
        mNameView.setText(mGroupViewHelper.getTitle(mGroup));

        // Quit is hidden when not allowed, but the add, delete and rename rows are only ever set
        // to VISIBLE here and never back, so they keep whatever visibility they had when
        // permission is absent.
        if (mGroup.quitEnable()){
            mQuitView.setText(LanguageManager.getLangKey("105344"));
        }else {
            mQuitView.setVisibility(View.GONE);
        }
        if (mGroup.addMemberEnable()){
            mAddMember.setVisibility(View.VISIBLE);
            mAddMemberDivider.setVisibility(View.VISIBLE);
        }
        if (mGroup.deleteMemberEnable()){
            mReduceMember.setVisibility(View.VISIBLE);
            mDeleteMemberDivider.setVisibility(View.VISIBLE);
        }

        if (mGroup.renameEnable()){
            mEditNameView.setVisibility(View.VISIBLE);
        }
        // The founder row and its divider need both the global switch and the group's own
        // permission; in every other case both are hidden.
        if (SwitchManager.get().isModifyFounderEnable()){
            if (mGroup.modifyFounderEnable()){
                mModifyFounder.setVisibility(View.VISIBLE);
                mModifyFounderDivider.setVisibility(View.VISIBLE);
            }else {
                mModifyFounder.setVisibility(View.GONE);
                mModifyFounderDivider.setVisibility(View.GONE);
            }
        }else {
            mModifyFounder.setVisibility(View.GONE);
            mModifyFounderDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Example: 7 members give the first 4 plus a MoreMemberItem, 5 cells in all; 4 members give 4
     * cells with no "more"; 5 members also give 4 plus "more", because only four real slots are
     * shown.
     */
    private void updateMemberView() {
        List<IFriendView> itemViews = mGroupViewHelper.getMembers(mGroup);
        List<IFriendView> memberList = new ArrayList<>(MAX_MEMBER);
        // The end index Math.min(size, MAX_MEMBER - 1) keeps subList in range when the group has
        // fewer than four members.
        memberList.addAll(itemViews.subList(0, Math.min(itemViews.size(), MAX_MEMBER - 1)));
        if (itemViews.size() > MAX_MEMBER - 1) {
            memberList.add(new BaseFriendItem.MoreMemberItem());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "memberList.size:"+memberList.size());
        }
        // setNewData swaps in the whole list, so each call fully rebuilds the preview from mGroup.
        mMemberAdapter.setNewData(memberList);
    }

    /**
     * Only the name label changes here; updateRenameGroupViewNew also updates the action bar
     * title.
     */
    private void updateRenameGroupView(String name) {
        mNameView.setText(name);
    }

    private void showRenameGroupDialog() {
        // Any text, including spaces only, is passed to renameGroup, which drops only an empty
        // string.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);
        builder.setTitle(LanguageManager.getLangKey("110001"));
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                renameGroup(mGroup, name);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void showRenameGroupDialogNew() {
        String titleStr = LanguageManager.getLangKey("110001");
        String confirmStr = LanguageManager.getLangKey("confirm");
        String cancelStr =  LanguageManager.getLangKey("cancel_btn_label");
        CommonDialog dialog = new CommonDialog(getActivity());
        // type 1: dialog with an input field
        dialog.setDialogTitle(titleStr).setPositive(confirmStr).setNegative(cancelStr)
                .setDialogType(CommonDialog.DIALOG_TYPE_RENAME_GROUP).setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                // A blank or whitespace-only name returns without dismissing, so the dialog stays
                // open; otherwise the untrimmed text is sent.
                String name = dialog.getInputEditText().getText().toString();
                if (TextUtils.isEmpty(name.trim())){
                    return;
                }
                renameGroup(mGroup, name);
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * Returns early for a null group or an empty name. The spinner is created lazily on the root
     * view's context and shown only while the activity and fragment are usable; a failure hides it
     * on the UI thread through the activity held by ChatCommonManager.
     */
    private void renameGroup(IGroup group, String name) {
        if (mGroupViewHelper == null || group == null || TextUtils.isEmpty(name)){
            return;
        }
        if (loadingView == null) {
            loadingView = new LoadingView(mRootView.getContext());
        }
        if (isActivityEnable()) {
            loadingView.show(mRootView);
        }
        mGroupViewHelper.renameGroup(group, name, new ChatTransportObserverImpl(){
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
    private boolean isActivityEnable(){
       // True only when the activity exists, is neither destroyed nor finishing, and this fragment
       // is added to it.
       return (getActivity() != null && !getActivity().isDestroyed()&&!getActivity().isFinishing())&&isAdded();
    }
    private void showQuitGroupDialog() {
        // Confirming calls quitGroup directly; cancelling just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);
        builder.setTitle(LanguageManager.getLangKey("105350"));
        builder.setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGroup();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
    private void showQuitGroupDialogNew() {
        // The message text uses the same language key as the title of showQuitGroupDialog.
        String message = LanguageManager.getLangKey("105350");
        String confirmStr = LanguageManager.getLangKey("confirm");
        String cancelStr =  LanguageManager.getLangKey("cancel_btn_label");
        CommonDialog dialog = new CommonDialog(getActivity());
        // type 2: text-only dialog
        dialog.setDialogContent(message).setPositive(confirmStr).setNegative(cancelStr)
                .setDialogType(CommonDialog.DIALOG_TYPE_QUIT_GROUT).setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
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
    /**
     * Same pattern as renameGroup: the group must be loaded, the spinner is shown when the
     * activity is usable, and only errors are handled here.
     */
    private void quitGroup() {
        if (mGroupViewHelper == null || mGroup == null){
            return;
        }
        if (loadingView == null) {
            loadingView = new LoadingView(mRootView.getContext());
        }
        if (isActivityEnable()) {
            loadingView.show(mRootView);
        }
        mGroupViewHelper.quitGroup(mGroup, new ChatTransportObserverImpl(){
            @Override
            public void onError(int errCode, String errMessage) {
                // The error callback may arrive off the main thread, so dismissal is posted to the
                // UI thread.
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
     * Called for multi-select results only; type decides whether the ids are added or deleted, and
     * a null or empty list, or a missing group, does nothing. groupName is passed through from the
     * chooser unchanged.
     */
    private void onMemberChoiceResult(String groupName,List<String> members) {
        if (type==FriendChoiceFragment.TYPE_OP_ADD_MEMBER){
            //增加成员
            if (mGroup != null && members != null && members.size() > 0) {
                if (loadingView==null){
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.addMembers(mGroup, groupName, members, new ChatTransportObserverImpl(){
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
        }else if (type==FriendChoiceFragment.TYPE_OP_DELETE_MEMBER){
            //删除成员
            if (mGroup != null && members != null && members.size() > 0) {
                if (loadingView==null){
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.deleteMembers(mGroup, groupName, members, new ChatTransportObserverImpl(){
                    @Override
                    public void onError(int errCode, String errMessage) {
                        // Unlike the add, rename and quit handlers, the delete and founder
                        // handlers run the base onError before dismissing the spinner.
                        super.onError(errCode, errMessage);
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView!=null){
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
    }
    /**
     * A map applies to this screen only when it is non-empty and its group_arg_id is non-empty and
     * equals mChannelId; for example an id of "A" while showing channel "B" returns false.
     */
    private boolean checkGroupMap(Map<String, String> groupMap) {
        if (groupMap != null && !groupMap.isEmpty()) {
            String id = groupMap.get("group_arg_id");
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            return id.equals(mChannelId);
        }
        return false;
    }
    private void onHandleGroupAction(Map<String, String> groupMap) {
        if (!this.checkGroupMap(groupMap)) {
            return;
        }
        String groupId = groupMap.get("group_arg_id");
        String action = groupMap.get("action_name");
        // Each action name selects one UI reaction; maps with unknown action names are ignored.
        if ("group_rename".equals(action)) {
            updateRenameGroupView(groupMap.get("group_arg_name"));
        } else if ("group_invite".equals(action)) {
            // The grid is rebuilt from the mGroup already held, without a new query.
            updateMemberView();
        } else if ("group_quit".equals(action)) {
            //退群后，需要直接跳转到首页
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }else if ("modify_founder".equals(action)){
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }else if ("group_kick".equals(action)){
            // If the kicked-members value refers to the current user, the host is told through the
            // listener; otherwise the group is queried again so the preview drops the removed
            // members.
            String members = groupMap.get("group_arg_members");
            if (ChatUIHelper.isCurrentUser(members)){
             listener.onGroupKicked();
            }else{
                queryData();
            }
        }
    }

    /**
     * Collects the current member ids and hands them to the chooser, registering this fragment as
     * the callback so picks arrive in the onSelectContact overloads.
     */
    private void showMemberChoiceFragment(int type) {
        ArrayList<String> members = new ArrayList<>();
        if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null){
            for (IFriendView item : mGroupViewHelper.getMembers(mGroup)){
                if (item != null && item.getFriend() != null ){
                    String selectUserId = item.getFriend().getFriendId();
                    if (!TextUtils.isEmpty(selectUserId)){
                        members.add(selectUserId);
                    }
                }
            }
        }
        // With the optimization switch on, founder transfer uses the single-choice chooser and its
        // single-id callback; in every other case FriendChoiceFragment is opened.
        if (SwitchManager.get().isGroupOptimizationEnable()){
            if (type == FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER){
                SingleChoiceFragment fragment = SingleChoiceFragment.newInstance(members, type);
                fragment.setCallBackSelectContact(this);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            }else {
                FriendChoiceFragment fragment = FriendChoiceFragment.newInstance(members, type);
                fragment.setCallBackSelectContact(this);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            }
        }else {
            FriendChoiceFragment fragment = FriendChoiceFragment.newInstance(members, type);
            fragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        }

    }


    /**
     * A null channel type is stored as 0, the same default that onFragmentCreate uses when reading
     * the arguments.
     */
    public static ChatGroupInfoFragmentDeleted newInstance(String channelId, ChannelType channelType) {
        ChatGroupInfoFragmentDeleted fragment = new ChatGroupInfoFragmentDeleted();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        bundle.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Set by the host; invoked from onHandleGroupAction when the current user is among the kicked
     * members.
     */
    OnGroupKickedListener listener;
    public void setOnGroupKickedListener(OnGroupKickedListener listener){
        this.listener = listener;
    }
    @Override
    public void onSelectContact(String groupName, ArrayList<String> selectedMember) {
        // Multi-select result from FriendChoiceFragment; the stored type decides what happens to
        // it.
        onMemberChoiceResult(groupName,selectedMember);
    }

    @Override
    public void onSelectContact(String selectedMember) {
        // Founder transfer goes ahead only with the switch on, a loaded group and a non-empty
        // member id; mChannelId is passed alongside the group.
        if (SwitchManager.get().isModifyFounderEnable()){
            if (mGroup != null && !TextUtils.isEmpty(selectedMember)) {
                if (loadingView==null){
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.modifyFounder(mGroup,mChannelId,selectedMember, new ChatTransportObserverImpl(){
                    @Override
                    public void onError(int errCode, String errMessage) {
                        super.onError(errCode, errMessage);
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView!=null){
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

    }

    @Override
    public void onClick(View v) {
        // Adding requires the group's permission; with the group-chat switch on, the game config
        // must also allow group chat, and a missing game context or config counts as not allowed
        // and shows a toast.
        if (v.getId() == R.id.ll_add_member) {
            if (mGroup.addMemberEnable()) {
                type = FriendChoiceFragment.TYPE_OP_ADD_MEMBER;
                if (SwitchManager.get().isCanGroupChatEnable()) {
                    GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                    boolean isCanGroupChat = false;
                    if (gameContext != null && gameContext.getConfig() != null) {
                        isCanGroupChat = gameContext.getConfig().isCanGroupChat();
                    }
                    if (isCanGroupChat) {
                        showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_ADD_MEMBER);
                    } else {
                        ToastUtil.showShortToastCenter(LanguageManager.getInstance().getDialogFromGame("chatDesc001"));
                    }
                } else {
                    showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_ADD_MEMBER);
                }
            }
        }
        // Deleting sets the type and opens the chooser with no permission check here, so it relies
        // on the row's visibility.
        if (v.getId() == R.id.ll_delete_member) {
            type = FriendChoiceFragment.TYPE_OP_DELETE_MEMBER;
            showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_DELETE_MEMBER);
        }
        // Founder transfer is opened only with its switch on; otherwise the click does nothing.
        if (v.getId() == R.id.ll_modity_founder){
            if (SwitchManager.get().isModifyFounderEnable()){
                type = FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER;
                showMemberChoiceFragment(FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER);
            }

        }
    }

    /**
     * Example: the name "Team" with 3 members and the member-count switch on gives the action-bar
     * title "Team(3)"; with the switch off, or a null or empty member list, the title is just
     * "Team".
     */
    private void updateRenameGroupViewNew(String name) {
        if (mNameView != null){
            mNameView.setText(name);
        }
        if (null != mActionbar) {
            String result = "";
            if (mGroup != null) {
                List members = mGroup.getMembers();
                if (SwitchManager.get().isGroupMemberCountLimitEnable() && members != null && members.size() > 0) {
                    result =  "(" +members.size() +")";
                }
            }
            mActionbar.setCenterTitle(name+result);
        }
    }

    /**
     * Runs on the main thread; a null event or an empty name is ignored, so the title is never
     * cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupNameEvent event) {
        if (event == null || TextUtils.isEmpty(event.getName())){
            return;
        }
        updateRenameGroupViewNew(event.getName());
    }
}
