package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.FriendManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.NewGroupMemberListAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.GroupRefuseInviteDialog;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

/**
 * @description: 创建新群组
 */
@Skinable
public class NewGroupChatFragment extends BaseFragment {

    private static final String TAG = "NewFriendActivity";
    private EditText etNewGroupName;
    private TextView mChoiceButton;
    private TextView tvNewGroup;
    private TextView tvNewGroupParticipants;
    private RecyclerView mRecyclerView;
    private static final String KEY_PASS_LIST = "pass_list";
    private NewGroupMemberListAdapter mAdapter;
    OnSelectContactListener listener;
    private LoadingView loadingView;
    private boolean isCreateNewGroupEnable;//是否能够创建群组按钮是否可点击
    private boolean btnCanClick = false;//按钮是否可点击
    private ArrayList<String> friendIdList;//新群组用户列表id集合



    public static NewGroupChatFragment newInstance(ArrayList<String> friendIdList) {
        NewGroupChatFragment fragment = new NewGroupChatFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PASS_LIST, friendIdList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_group, container, false);
    }

    @Override
    protected void initView(View view) {
        mActionbar.setCenterTitle(LanguageManager.getLangKey("new_group_chat"));
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_recyclerview_new_group);
        etNewGroupName = (EditText) view.findViewById(R.id.et_new_group_name);
        tvNewGroup = (TextView) view.findViewById(R.id.tv_new_group);
        tvNewGroupParticipants = (TextView) view.findViewById(R.id.tv_new_group_participants);
        mChoiceButton = (TextView) view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        TypeFaceUtil.setTypeface(mChoiceButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NewGroupMemberListAdapter(ChannelType.DEFAULT);
        mRecyclerView.setAdapter(mAdapter);
        // The list is stored by newInstance with putStringArrayList and read back as a
        // Serializable, which works because ArrayList is Serializable.
        Bundle bundle = getArguments();
        //取默认成员数据（选中状态）
        friendIdList = (ArrayList<String>) bundle.getSerializable(KEY_PASS_LIST);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        frameLayout.setVisibility(View.VISIBLE);
        //默认选中
        int size = friendIdList == null ? 0 : friendIdList.size();
        List<IFriendView> dataList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each friend is looked up synchronously, one query per id, while the view is being
            // built.
            dataList.add(BaseFriendItem.wrap(FriendManager.querySingleFriendSync(friendIdList.get(i))));
        }
        mAdapter.setNewData(dataList);
        if (null != friendIdList && friendIdList.size() > 0) {
            tvNewGroupParticipants.setText(friendIdList.size() + " "
                    + LanguageManager.getLangKey("new_group_chat_participants"));
        }
        TypeFaceUtil.setTypeface(tvNewGroupParticipants, TypeFaceUtil.getFontPath_ARIAL());
        tvNewGroup.setText(LanguageManager.getLangKey("105521"));
        TypeFaceUtil.setTypeface(tvNewGroup, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        etNewGroupName.setHint(LanguageManager.getLangKey("name_new_group_hint"));
        TypeFaceUtil.setTypeface(etNewGroupName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        etNewGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed first, so a name of only spaces keeps the button disabled.
                if (s != null && s.toString().trim().length() > 0) {
                    isCreateNewGroupEnable = true;
                    refreshBtn();
                } else {
                    isCreateNewGroupEnable = false;
                    refreshBtn();
                }
            }
        });
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are two gating modes. With the optimize switch on, the button stays
                // clickable and btnCanClick decides, showing a toast when it is false. With the
                // switch off, refreshBtn toggles setClickable instead and btnCanClick is never
                // updated.
                if (SwitchManager.get().isSubsequentOptimizeEnable() && !btnCanClick) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("groupChat58"));
                    return;
                }
                // Creation also needs a non-blank group name, which the text watcher tracks.
                if (isCreateNewGroupEnable) {
                    onChoiceResult(friendIdList);
                }
            }
        });

        // The first refresh runs before any text is typed, so the button starts grey and disabled
        // but already shows the member count.
        refreshBtn();
    }

    /**
     * 刷新创建新群组按钮的文本内容以及能否点击
     */
    private void refreshBtn() {
        // This guards against a call before the button is bound.
        if (null != mChoiceButton) {
            int addCount = friendIdList == null ? 0 : friendIdList.size();
            // The creator counts as a member alongside the invited friends, so 3 selected friends
            // give a memberCount of 4.
            int memberCount = addCount + 1;
            // Only one gate is updated per call, chosen by the switch. The colour and background
            // change in both modes.
            if (isCreateNewGroupEnable) {
                if(SwitchManager.get().isSubsequentOptimizeEnable()){
                    btnCanClick = true;
                }else {
                    mChoiceButton.setClickable(true);
                }
                // 设置字体颜色
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_can_click_color));
                //设置背景
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
            } else {
                if(SwitchManager.get().isSubsequentOptimizeEnable()){
                    btnCanClick = false;
                }else {
                    mChoiceButton.setClickable(false);
                }
                // 设置字体颜色
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_cant_click_color));
                //设置背景
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
            }
            mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + memberCount + "/" + getTotalCount() + ")");
        }
    }

    /**
     * The total also counts the creator, so with a configured group max of 50 the button reads
     * "(4/51)" for 3 selected friends.
     */
    private int getTotalCount() {
        return 1 + ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();
    }

    @Override
    protected void initData() {
        // The subscription is added to mDisposable. The loading view is dismissed on every group
        // event before it is dispatched, which is how a successful create clears the spinner.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupMap) throws Exception {
                        if (null != loadingView) {
                            loadingView.dismiss();
                        }
                        onHandleGroupAction(groupMap);
                    }
                }));
    }

    /**
     * group状态观察者的处理
     *
     * @param groupMap
     */
    private void onHandleGroupAction(Map<String, String> groupMap) {
        try {
            // Null or empty events are ignored.
            if (groupMap == null || groupMap.isEmpty()) {
                return;
            }
            final String channelId = groupMap.get("group_arg_id");
            final String action = groupMap.get("action_name");
            // When creation fails with this error message, the whole selected list is shown as
            // refusing, using the create-failure title.
            if (SwitchManager.get().isBeInvitedEnable() && "group_create_fail".equals(action)) {
                String errorMsg = groupMap.get("errorMessage");
                if (!TextUtils.isEmpty(errorMsg) && "groupChat56".equals(errorMsg)) {
                    //处理拒绝邀请对话框
                    showRefuseUserDialog(friendIdList, true);
                }
                if (null != loadingView) {
                    loadingView.dismiss();
                }
            }

            if (!TextUtils.isEmpty(channelId) && "group_create".equals(action)) {
                String creator = groupMap.get("group_arg_creator");
                // Create events for groups started by someone else are ignored, so only the
                // creator navigates away.
                if (!ChatApiManager.getInstance().getGroupManager().isCurrentCreator(creator)) {
                    return;
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onHandleGroupAction groupMap: " + JSONHelper.toJson(groupMap));
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onHandleGroupAction channelId: " + channelId + ", action: " + action + ", creator: " + creator);
                }
                // Two back stack entries are popped before the new chat is opened.
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                // A missing or non-numeric group type makes parseInt throw. The catch below logs
                // it, after both pops have already run.
                ChatFragment chatFragment = ChatFragment.newInstance(
                        channelId, ChannelType.fromInt(Integer.parseInt(groupMap.get("group_arg_type"))));
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatFragment);
                if (SwitchManager.get().isBeInvitedEnable()) {
                    // 通知邀请情况
                    String strRefuseUids = groupMap.get("group_arg_refuse_ids");
                    String strIneligibleUids = groupMap.get("group_arg_ineligible_ids");
                    // The ineligible ids only count when the ineligible-tips switch is on.
                    if (!TextUtils.isEmpty(strRefuseUids) || (SwitchManager.get().isIneligibleUserInvitedTipsEnable() && !TextUtils.isEmpty(strIneligibleUids))) {
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        List refuseList = (List) JSONHelper.fromJson(strRefuseUids, type);
                        // When that switch is off, this list stays empty.
                        List ineligibleList = new ArrayList<>();
                        if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                            ineligibleList = (List) JSONHelper.fromJson(strIneligibleUids, type);
                        }
                        if ((refuseList != null && refuseList.size() > 0) || (SwitchManager.get().isIneligibleUserInvitedTipsEnable() && ineligibleList != null && ineligibleList.size() > 0)) {
                            // With tips enabled, one dialog lists both refused and ineligible
                            // users. Otherwise only refused users are shown, with the
                            // invite-result title.
                            if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                                //处理拒绝和不合条件邀请者对话框
                                showRefuseOrIneligibleUserDialog(refuseList, ineligibleList, false);
                            } else {
                                //处理拒绝邀请对话框
                                showRefuseUserDialog(refuseList, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandleGroupAction", e);
        }
    }

    /**
     * 展示拒绝接受邀请的用户
     *
     * @param refuseUserIds
     * @param isCreateGroupFail
     */
    private void showRefuseUserDialog(List<String> refuseUserIds, boolean isCreateGroupFail) {
        // These dialogs attach to the SDK's current activity and are skipped when there is none.
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (null == activity) {
            return;
        }
        String title = isCreateGroupFail ? LanguageManager.getLangKey("groupChat56") : LanguageManager.getLangKey("groupChat54");
        GroupRefuseInviteDialog groupRefuseInviteDialog = new GroupRefuseInviteDialog(activity);
        groupRefuseInviteDialog.setDialogTitle(title);
        groupRefuseInviteDialog.setRefuseUserIds(refuseUserIds);
        groupRefuseInviteDialog.show();
    }

    /**
     * 展示拒绝邀请的和不合条件邀请的用户
     *
     * @param refuseUserIds
     * @param inEligibleUserIds
     */
    private void showRefuseOrIneligibleUserDialog(List<String> refuseUserIds, List<String> inEligibleUserIds, boolean isCreateGroupFail) {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (null == activity) {
            return;
        }
        String title = LanguageManager.getLangKey("chatDesc005");
        GroupRefuseInviteDialog groupRefuseInviteDialog = new GroupRefuseInviteDialog(activity);
        groupRefuseInviteDialog.setDialogTitle(title);
        groupRefuseInviteDialog.setRefuseUserIds(refuseUserIds);
        groupRefuseInviteDialog.setIneligibleUserIds(inEligibleUserIds);
        groupRefuseInviteDialog.show();
    }

    @Override
    protected void onQueryData() {

    }

    /**
     * Leaving asks for confirmation. Only the discard button goes on to the base back handling.
     */
    @Override
    protected void onBack() {
        final Activity activity = ChatCommonManager.getInstance().getActivity();
        if (null == activity) {
            return;
        }
        String content_top = LanguageManager.getLangKey("name_new_group_dialog_title");
        String content_medium = LanguageManager.getLangKey("name_new_group_dialog_content");
        String content_low_positive = LanguageManager.getLangKey("name_new_group_dialog_discard");
        String content_low_minus = LanguageManager.getLangKey("name_new_group_dialog_cancel");
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setDialogTitle(content_top).setDialogContent(content_medium).setPositive(content_low_positive).
                setNegative(content_low_minus).
                setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        NewGroupChatFragment.super.onBack();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
        // For mainland builds, the dialog content text is reset to the default typeface.
        boolean mainlandChina = ChatSDKManager.getInstance().isMainlandChina();
        boolean mainlandChinaTencent = ChatSDKManager.getInstance().isMainlandChinaTencent();
        if (mainlandChina || mainlandChinaTencent) {
            // This lookup runs after show() so the dialog's decor view already holds the content
            // view.
            TextView tvContent = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.tv_new_group_conent);
            tvContent.setTypeface(null);
        }
    }

    /**
     * 创建群组
     *
     * @param friendList
     */
    private void onChoiceResult(ArrayList<String> friendList) {
        // A null list does nothing: no callback and no group creation.
        if (null == friendList) {
            return;
        }
        // When a listener is set, the name and ids are handed to it and no group is created here.
        if (null != listener) {
            listener.onSelectContact(etNewGroupName.getText().toString(), friendList);
        } else {
            onMemberChoiceResult(friendList);
        }
    }

    /**
     * 以选中成员创建群组
     *
     * @param profiles
     */
    private void onMemberChoiceResult(final List<String> profiles) {
        // The loading view is created once and reused, and it is shown only while the host
        // activity is alive and attached.
        if (null == loadingView) {
            loadingView = new LoadingView(mRecyclerView.getContext());
        }
        if (isActivityEnable()) {
            loadingView.show(mRecyclerView);
        }
        // On success this observer does nothing. The spinner is dismissed through the group
        // subject subscribed in initData.
        ChatApiManager.getInstance().getGroupManager().createGroup(etNewGroupName.getText().toString(), profiles, new ChatTransportObserverImpl() {
            @Override
            public boolean handle() {
                return false;
            }

            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                super.onReceiveServerData(serverData);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                Log.e("mfy", "code = " + errCode + ",message = " + errMessage);
                // The error callback posts the dismiss to the main thread before touching the
                // view.
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingView) {
                            loadingView.dismiss();
                        }
                    }
                });
            }
        });
    }

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }

    /**
     * 判断Activity是否可用
     *
     * @return
     */
    private boolean isActivityEnable() {
        // All of these checks must pass before a view is shown over this fragment.
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && isAdded();
    }
}
