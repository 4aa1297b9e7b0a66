/*
 * Lists the user's chat groups and serves two modes chosen by the fromPage argument: a normal page
 * where tapping a group opens its chat or a red package or lucky card flow, and a share or forward
 * page where taps pick target groups. Group data is loaded by onQueryData on an IO thread,
 * optionally sorted newest first by COMPARATOR, and handed to GroupListAdapter. In share mode the
 * action bar button set up in checkConfirmBtnEnable and handled in onShare switches between single
 * and multiple choice. A confirm dialog from showSendShareDialog then leads to sendShareMessage,
 * which sends to every chosen group and closes or steps back depending on fromPage.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.PermissionType;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupListAdapter;
import com.dalrolio.ecg.chatui.dialog.ShareDialog;
import com.dalrolio.ecg.chatui.dialog.SimpleShareDialog;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class GroupListFragment extends BaseFragment {
    private static final String TAG = "GroupListActivity";


    private RecyclerView mRecyclerView;
    private GroupListAdapter mAdapter;
    /**
     * Page code read from the arguments; FriendListViewHelper turns it into the normal, game share
     * or app forward branches used throughout.
     */
    private int fromPage = 0;
    private String content;
    private int showType;
    private String extra;
    private int gameType;
    private String gameExtra;
    private TextView mEmptyView;
    private boolean isSupportMultiple = true;
    /**
     * When false, a game share that reaches a non-empty last channel id opens that group's chat
     * after the fragment closes.
     */
    private boolean isBackGame = true;
    /**
     * Upper bound on chosen groups in multiple mode, read from config in initView before any click
     * can use it.
     */
    private int maxSelectCount;
    /**
     * True while the share button has switched the list into multiple choice; only onShare changes
     * it.
     */
    private boolean isMultiple = false;
    private String mark;

    /**
     * Messages to forward as a batch; when non-empty, sendShareMessage sends these instead of
     * content, showType, extra, gameType and gameExtra.
     */
    private List<MessageInfo> messageInfoList;

    @Override
    public void initData() {

    }

    @Override
    protected void initView(View view) {
        // maxSelectCount must be loaded before the click listener, because both the tap guard and
        // isReachMaxCount compare against it.
        maxSelectCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectChannelCount();
        mActionbar.setTitle(LanguageManager.getLangKey("132515"));
        mActionbar.showUserConfigChannel(false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_new_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyView = (TextView) view.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        mEmptyView.setText(LanguageManager.getLangKey("empty_chatGroup"));
        // The adapter flag and the share button are both on only for non-normal pages, so choice
        // UI appears only when sharing or forwarding.
        mAdapter = new GroupListAdapter(!FriendListViewHelper.isFromNormalPage(fromPage));
        mRecyclerView.setAdapter(mAdapter);
        mActionbar.setShareEnable(!FriendListViewHelper.isFromNormalPage(fromPage));
        if (SwitchManager.get().isShowCreateEnable() && FriendListViewHelper.isFromNormalPage(fromPage)) {
            mActionbar.setCreateEnable(true);
        }
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
        // Sets the initial button label; with isSupportMultiple false it also hides the button.
        checkConfirmBtnEnable();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 判断城市等级
                if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatSetting001",
                            GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel() + ""));
                    return;
                }
                // 无发言权限时弹出提示
                if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                    IGroup group = mAdapter.getItem(position);
                    // Each link is null-checked, so a group missing channel or permission info is
                    // let through; only an explicit send status equal to PermissionType.NO stops
                    // the tap.
                    if (group != null && group.getChannelInfo() != null && group.getChannelInfo().getPermissionInfo() != null
                            && group.getChannelInfo().getPermissionInfo().getSendStatus() == PermissionType.NO.value()) {
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("groupChat36"));
                        return;
                    }
                }
                if (FriendListViewHelper.isFromNormalPage(fromPage)) {
                    IGroup item = mAdapter.getItem(position);
                    if (item == null || item.getGroup() == null) {
                        return;
                    }

                    // Red package and lucky card flows need both their switch on and a matching
                    // showType; any other combination falls through to opening the chat.
                    if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                        List<String> uidList = null;
                        // Member ids are only available when the group object is a
                        // ChannelInfoWrapper; otherwise uidList stays null and is passed on as
                        // null.
                        if (item.getGroup() instanceof ChannelInfoWrapper) {
                            ChannelInfoWrapper channelInfoWrapper = (ChannelInfoWrapper) item.getGroup();
                            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                                uidList = channelInfoWrapper.channelInfo.getMembers();
                            }
                        }
                        // A missing channel type is sent as an empty string instead of failing.
                        FriendListViewHelper.jumpSendRedPackage(item.getChannelType() != null ?
                                item.getChannelType().toString() : "", item.getChannelId(), uidList, item.getName());
                    } else if (SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                        List<String> uidList = null;
                        if (item.getGroup() instanceof ChannelInfoWrapper) {
                            ChannelInfoWrapper channelInfoWrapper = (ChannelInfoWrapper) item.getGroup();
                            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                                uidList = channelInfoWrapper.channelInfo.getMembers();
                            }
                        }
                        FriendListViewHelper.jumpAndNotifyGameChannelType(item.getChannelType() != null ?
                                        item.getChannelType().toString() : "",
                                item.getChannelId(), uidList, item.getName(), mark,
                                gameType);
                    } else {
                        showChatActivity(item.getChannelId(), item.getChannelType());
                    }
                } else {
                    if (isMultiple) {
                        // With maxSelectCount 5 and five groups already chosen, tapping a sixth
                        // unchosen group does nothing, while tapping a chosen one still goes on to
                        // unselect it.
                        if (!mAdapter.isChoice(mAdapter.getItem(position)) && mAdapter.getChoiceList().size() >= maxSelectCount) {
                            return;
                        } else {
                            mAdapter.choiceItem(position, isReachMaxCount(position));
                        }
                    } else {
                        // Single choice clears earlier picks first, so the dialog always sees
                        // exactly the tapped group.
                        mAdapter.clearChoiceMapCache();
                        mAdapter.choiceItem(position, isReachMaxCount(position));
                        showSendShareDialog();
                    }
                }
            }
        });
        mAdapter.setOnFriendChosenListener(new GroupListAdapter.OnGroupChosenListener() {
            @Override
            public void OnGroupChosen(IGroup friend, boolean isChosen) {
                // Keeps the button label's count, such as the send text followed by (3), in step
                // with each pick.
                checkConfirmBtnEnable();
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Saved state is used only when it holds "frompage"; otherwise everything comes from the
        // arguments set by newInstance, which must therefore be present.
        if (savedInstanceState == null || !savedInstanceState.containsKey("frompage")) {
            fromPage = getArguments().getInt("frompage");
            content = getArguments().getString("content");
            showType = getArguments().getInt("showType");
            extra = getArguments().getString("extra");
            gameType = getArguments().getInt("gameType");
            mark = getArguments().getString("mark");
            gameExtra = getArguments().getString("gameExtra");
            isSupportMultiple = getArguments().getBoolean("isSupportMultiple");
            isBackGame = getArguments().getBoolean("isBackGame");
            // Unchecked cast of the Serializable stored by the list overload of newInstance; the
            // other overloads store none, so this is null for them.
            messageInfoList = (List<MessageInfo>) getArguments().getSerializable("shareMessageList");
        } else {
            fromPage = savedInstanceState.getInt("frompage");
            content = savedInstanceState.getString("content");
            showType = savedInstanceState.getInt("showType");
            extra = savedInstanceState.getString("extra");
            gameType = savedInstanceState.getInt("gameType");
            mark = savedInstanceState.getString("mark");
            gameExtra = savedInstanceState.getString("gameExtra");
            // Unlike the other values, these two flags are always taken from the arguments, even
            // when restoring from saved state.
            isSupportMultiple = getArguments().getBoolean("isSupportMultiple");
            isBackGame = getArguments().getBoolean("isBackGame");
            messageInfoList = (List<MessageInfo>) savedInstanceState.getSerializable("shareMessageList");
        }
    }

    /**
     * Predicts the chosen count after this tap: one less if the item is already chosen, one more
     * if not, then compares with the limit. With limit 5 and 4 chosen, tapping a new group gives 5
     * and returns true; tapping a chosen one gives 3 and returns false.
     */
    private boolean isReachMaxCount(int position) {
        if ((mAdapter.getChoiceList().size() + (mAdapter.isChoice(mAdapter.getItem(position)) ? -1 : 1)) >=
                maxSelectCount) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the share button label from isMultiple and the current choices; it runs after each
     * mode change and each pick.
     */
    private void checkConfirmBtnEnable() {
        TextView shareBtn = mActionbar.getShareBtn();
        shareBtn.setAlpha(0.88f);

        if (isMultiple) {
            ArrayList<String> choiceList = mAdapter.getChoiceList();
            // In multiple mode an empty choice shows the single choice label, telling the user
            // that pressing again returns to single mode, as onShare does.
            if (choiceList != null && choiceList.size() > 0) {
                shareBtn.setText(LanguageManager.getLangKey("send") + "(" + choiceList.size() + ")");
            } else {
                shareBtn.setText(LanguageManager.getLangKey("single_choose"));
            }
        } else {
            shareBtn.setText(LanguageManager.getLangKey("Multiple"));
        }
        // Visibility is only ever set to GONE here, so a fragment created without multiple support
        // never shows the button.
        if (!isSupportMultiple) {
            shareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShare() {
        super.onShare();
        ArrayList<String> choiceList = mAdapter.getChoiceList();
        if (isMultiple) {
            if (choiceList == null || choiceList.size() <= 0) {
                isMultiple = false;
            } else {
                showSendShareDialog();
            }
        } else {
            isMultiple = true;
            choiceList.clear();
        }
        // The adapter is told the mode after every press, so its choice display matches
        // isMultiple.
        mAdapter.setIsMultiple(isMultiple);
        checkConfirmBtnEnable();
    }

    private void showSendShareDialog() {

        // The witch card share uses a confirm-only dialog naming the first chosen group; every
        // other type uses the editable ShareDialog.
        if (SwitchManager.get().isWitchCardEnable() && showType == MessageShowType.WITCHCARD) {
            SimpleShareDialog dialog = new SimpleShareDialog(getActivity());
            String dialogTitle = LanguageManager.getLangKey("activityWitchBrewExchangePopupTitle");
            String positive = LanguageManager.getLangKey("activityWitchBrewExchangePopupConfirm");
            String negative = LanguageManager
                    .getLangKey("cancel_btn_label");
            ArrayList<String> channelIdList = mAdapter.getChoiceList();
            // An empty choice list yields an empty id, so the lookup below simply finds nothing.
            String channelId = channelIdList.isEmpty() ? "" : channelIdList.get(0);
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance()
                    .getChannelInfoWrapper(channelId,
                            ChannelType.GROUP);
            String groupName = "";
            // Any failure in the name lookup, such as a missing wrapper or channel info, leaves
            // groupName empty instead of stopping the dialog.
            try {
                groupName = channelInfoWrapper.channelInfo.getGroupName();
            } catch (Exception e) {

            }
            String dialogContent = LanguageManager
                    .getLangKey("activityWitchBrewExchangePopupDesc", groupName);
            dialog.setDialogTitle(dialogTitle).setDialogContent(dialogContent).setPositive(positive)
                    .setNegative(negative).setOnButtonClickListener(new SimpleShareDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    // The witch card path sends no typed text, and sendShareMessage also skips the
                    // text message for this show type.
                    sendShareMessage("");
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            String title = LanguageManager.getLangKey("send_to");
            String positive = LanguageManager.getLangKey("send");
            String negative = LanguageManager.getLangKey("cancel_btn_label");
            ShareDialog dialog = new ShareDialog(getActivity());
            dialog.setChosenGroupList(mAdapter.getChoiceGroupList());
            // With the forward option switch on, the preview comes from FriendViewHelper using
            // every share field and the forwarded list; otherwise it is derived from content
            // alone, with type 2 for game shares and 1 for the rest.
            String sendContent = SwitchManager.get().isForwardMessageOpEnable() ? FriendViewHelper
                    .getShareOrForwardContent(content, showType, extra, gameType, gameExtra, messageInfoList)
                    : ((showType == MessageShowType.GAMESHARE ? MessageExtraSpan.getContentByType(content, 2) : MessageExtraSpan
                    .getContentByType(content, 1)));
            dialog.setDialogTitle(title)
                    .setPositive(positive)
                    .setDialogContent(sendContent)
                    .setNegative(negative)
                    .setDialogType(1)
                    .setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {

                        @Override
                        public void onPositiveClick() {
                            // The user's typed note is read at click time, not from the preview
                            // text built above.
                            String sendContent = dialog.getInputEditText().getText().toString();
                            // When the text is over the limit the dialog stays open and nothing is
                            // sent, so the user can shorten it.
                            if (ChatUIHelper.isMsgCountLimit(sendContent)) {
                                return;
                            }
                            dialog.dismiss();
                            sendShareMessage(sendContent);
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Sends to each chosen group in list order, then leaves the page in the way fromPage requires.
     */
    private void sendShareMessage(String text) {
        ArrayList<String> choiceList = mAdapter.getChoiceList();
        String lastChannelId = null;
        if (choiceList != null && choiceList.size() > 0) {
            for (String channelId : choiceList) {
                // lastChannelId is set before the empty check, so it is simply the final list
                // entry; the isEmpty test further down keeps an empty final id from opening a
                // chat.
                lastChannelId = channelId;
                if (TextUtils.isEmpty(channelId)) {
                    continue;
                }
                if (messageInfoList != null && messageInfoList.size() > 0) {
                    for (MessageInfo messageInfo : messageInfoList) {
                        // Each forwarded message keeps its own show type, extra and game fields;
                        // the typed note follows as one plain message per group.
                        ChatSDKManager.sendMessage(ChannelType.GROUP.value(), channelId, messageInfo.getContent(),
                                messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType()
                                , messageInfo.getGameExtra());
                    }
                    ChatSDKManager.sendMessage(ChannelType.GROUP.value(), channelId, text, null);
                } else {
                    ChatSDKManager.sendMessage(ChannelType.GROUP.value(), channelId, content, showType, extra, gameType,
                            gameExtra);
                    // For the witch card type only the card itself is sent, with no text message
                    // after it.
                    if (showType != MessageShowType.WITCHCARD) {
                        ChatSDKManager.sendMessage(ChannelType.GROUP.value(), channelId, text, null);
                    }
                }
            }
        }
        if (FriendListViewHelper.isFromGameShare(fromPage)) {
            // Game shares always close the page; chat is opened afterwards only when isBackGame is
            // false.
            onClose();
            if (!isBackGame && !TextUtils.isEmpty(lastChannelId)) {
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.GROUP.value()
                        , lastChannelId, true, 1f);
            }
        } else if (FriendListViewHelper.isFromAppForward(fromPage)) {
            // Two back steps are taken for app forwards, popping two levels of the fragment stack.
            onBack();
            onBack();
        }
    }

    // 按最后一条消息的时间排序群组
    Comparator<IGroup> COMPARATOR = new Comparator<IGroup>() {

        @Override
        public int compare(IGroup o1, IGroup o2) {
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else {    // 根据消息时间进行排序
                if (o2 == null) {
                    return -1;
                } else { // 根据最后一条消息进行比较
                    return compareLastMessage(o1, o2);
                }
            }
        }

        private int compareLastMessage(IGroup o1, IGroup o2) {
            MessageInfo m1 = o1.getChannelInfo() == null ? null : o1.getChannelInfo().getLastMessage();
            MessageInfo m2 = o2.getChannelInfo() == null ? null : o2.getChannelInfo().getLastMessage();
            return compareMessageTime(m1, m2);
        }

        // Newer first: with times 200 and 100 the first argument returns -1 and goes ahead; equal
        // times return 0, so a stable sort keeps their input order.
        private int compareMessageTime(MessageInfo o1, MessageInfo o2) {
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (o2 == null) {
                    return -1;
                } else if (getTime(o1) > getTime(o2)) {
                    return -1;
                } else if (getTime(o1) == getTime(o2)) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    };

    @Override
    protected void onQueryData() {
        queryGroupList();
    }

    /**
     * The query runs on an IO thread and its result is delivered on the main thread, where
     * updateGroupList touches views.
     */
    private void queryGroupList() {
        ChatApiManager.getInstance().getGroupManager().querySingleGroupList().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new SingleObserver<IGroupList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to mDisposable lets whatever clears that
                        // container cancel a query still in flight.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IGroupList groupList) {
                        updateGroupList(groupList);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * A null result changes nothing; a null or empty list hides the RecyclerView and shows the
     * empty tip without clearing adapter data.
     */
    private void updateGroupList(IGroupList groupList) {
        if (groupList != null) {
            List<IGroup> list = groupList.getGroupList();
            if (list != null && list.size() > 0) {
                // 根据最新消息进行排序
                if (SwitchManager.get().isGroupsSortEnable()) {
                    // Sorting happens in place on the returned list, and only when the group sort
                    // switch is on; otherwise server order is kept.
                    Collections.sort(list, COMPARATOR);
                }
                mAdapter.replaceData(list);
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prefers the server time when it is positive, else falls back to the local send time. A
     * message with server time 0 and local time 150 therefore ranks above one with server time
     * 100. A null message counts as 0.
     */
    public long getTime(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return 0L;
        }
        if (messageInfo.getServerTime() > 0) {
            return messageInfo.getServerTime();
        } else {
            return messageInfo.getSendLocalTime();
        }
    }

    private void showChatActivity(String channelId, ChannelType type) {
        ChatFragment fragment = ChatFragment.newInstance(channelId, type);
        // Shows the group's chat through ChatFragmentManager, passing this fragment as the one
        // being switched from.
        ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
    }

    public static GroupListFragment newInstance(int fromPage, String content, int showType, String extra, int gameType,
                                                String gameExtra, boolean isSupportMultiple, boolean isBackGame) {
        // Delegates with an empty mark, so mark is an empty string rather than null.
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, "");
    }

    public static GroupListFragment newInstance(int fromPage, String content, int showType, String extra, int gameType,
                                                String gameExtra, boolean isSupportMultiple, boolean isBackGame, String mark) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("frompage", fromPage);
        bundle.putString("content", content);
        bundle.putInt("showType", showType);
        bundle.putString("extra", extra);
        bundle.putInt("gameType", gameType);
        bundle.putString("gameExtra", gameExtra);
        bundle.putBoolean("isSupportMultiple", isSupportMultiple);
        bundle.putBoolean("isBackGame", isBackGame);
        bundle.putString("mark", mark);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null for a null or empty list, so callers must check the result. Only frompage and
     * the list are stored, so when read back showType and gameType are 0, the strings are null and
     * isSupportMultiple is false, which hides the share button.
     */
    public static GroupListFragment newInstance(int fromPage, List<MessageInfo> messageInfoList) {
        if (messageInfoList != null && messageInfoList.size() > 0) {
            GroupListFragment fragment = new GroupListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareMessageList", (Serializable) messageInfoList);
            bundle.putInt("frompage", fromPage);
            fragment.setArguments(bundle);
            return fragment;
        } else {
            return null;
        }
    }
}
