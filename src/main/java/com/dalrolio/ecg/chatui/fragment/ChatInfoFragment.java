/*
 * Shows chat details for a single channel: a grid holding the channel's friend plus an add-member
 * tile, and a no-disturb toggle. The channel id and type are read from arguments or saved state in
 * onFragmentCreate and written back in onSaveInstanceState, and initView builds the grid adapter
 * from them, so they must be set first. initData loads the friend asynchronously into mFriendView,
 * looks up the conversation, and subscribes to group events, with subscriptions kept in
 * mDisposable. Tapping the add tile opens a friend picker; the chosen ids plus this channel id go
 * to createGroup, and a matching group_create event then switches to the new group's chat.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

/**
 * 聊天信息Fragment
 */
@Skinable
public class ChatInfoFragment extends BaseFragment implements OnSelectContactListener {
    private static final String TAG = "ChatInfoFragment";
    /**
     * Set in initData; while it is null, taps on the no-disturb row are ignored.
     */
    private IConversation iConversation;
    /**
     * Persisted under "channel_id"; also appended to the chosen member ids when a group is created
     * from this screen.
     */
    private String mChannelId;

    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;
    private RecyclerView mMemberView;
    private LinearLayout mMemberContainer;

    private final FriendViewHelper mHelper = new FriendViewHelper();
    private final FriendListViewHelper mFriendListHelper = new FriendListViewHelper();
    private ChannelType mChannelType;
    /**
     * The wrapped friend from initData; stays null if the lookup fails, in which case the picker
     * gets no used ids and isValidAndAddUser receives null.
     */
    private IFriendView mFriendView;

    /**
     * The no-disturb row; ivNoDisturb is the indicator that is visible while no-disturb is on.
     */
    private LinearLayout mNoDisturbView;
    private ImageView ivNoDisturb;
    private TextView tvNoPrompt;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend_chat_info, viewGroup, false);
    }

    @Override
    protected void onQueryData() {

    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A fresh fragment reads the Bundle built by newInstance; a recreated one reads what
        // onSaveInstanceState stored. A missing type falls back to 0 in both cases.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mConversationId:" + mChannelId);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mConversationType:" + mChannelType);
        }
    }

    @Override
    protected void initView(View root) {
        // The adapter built here takes mChannelId and mChannelType, so onFragmentCreate must
        // already have run.
        initMemberRecyclerView(root);
        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
        mNoDisturbView = root.findViewById(R.id.ll_no_prompt);
        ivNoDisturb = root.findViewById(R.id.iv_no_disturb);
        tvNoPrompt = root.findViewById(R.id.tv_no_prompt);
        tvNoPrompt.setText(LanguageManager.getLangKey("105508"));
        TypeFaceUtil.setTypeface(tvNoPrompt, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        mNoDisturbView.setVisibility(View.VISIBLE);
        mNoDisturbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iConversation == null) {
                    return;
                }
                // The new state is the inverse of the current flag. The indicator is updated
                // first, and then the flag is written to the conversation. Example: no-disturb off
                // gives noDisturb = true, the icon becomes visible, and setNoDisturb(true, true)
                // is called.
                boolean noDisturb = !iConversation.isNoDisturb();
                if (noDisturb) {
                    ivNoDisturb.setVisibility(View.VISIBLE);
                } else {
                    ivNoDisturb.setVisibility(View.GONE);
                }
                iConversation.setNoDisturb(noDisturb, true);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        // The int value is stored so that ChannelType.fromInt can rebuild the type when the
        // fragment is recreated.
        outState.putInt("channel_type", mChannelType.value());
    }

    private void initMemberRecyclerView(View root) {
        mMemberContainer = root.findViewById(R.id.ecg_chatui_chat_info_member_container);
        mMemberView = root.findViewById(R.id.ecg_chatui_chat_info_member_list);
        // Four columns; with the two items set in updateMemberView, the grid fills a single row.
        mMemberManager =
                new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);

        mMemberAdapter = new GroupMemberAdapter(mChannelType, mChannelId);

        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onItemClick position:" + position);
                }

                IFriendView viewItem = (IFriendView) adapter.getItem(position);
                // Only the add-member tile reacts. A tap on the friend tile is logged as an error
                // and ignored.
                if (viewItem == null || !(viewItem instanceof BaseFriendItem.AddMemberItem)) {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                    return;
                }

                // With this switch on, the picker opens only if the game config allows group chat
                // and the helper accepts mFriendView; a missing game context or config counts as
                // not allowed, and a localized toast is shown instead. With the switch off, the
                // picker always opens.
                if (SwitchManager.get().isCanGroupChatEnable()) {
                    GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                    boolean isCanGroupChat = false;
                    if (gameContext != null && gameContext.getConfig() != null)
                        isCanGroupChat = gameContext.getConfig().isCanGroupChat();
                    if (isCanGroupChat && mFriendListHelper.isValidAndAddUser(mFriendView)) {
                        showMemberChoiceFragment();
                    } else {
                        ToastUtil.showShortToastCenter(LanguageManager.getInstance().getDialogFromGame("chatDesc001"));
                    }
                } else {
                    showMemberChoiceFragment();
                }
            }
        });

    }

    @Override
    public void initData() {
        // The friend lookup runs on the io scheduler and delivers on the main thread. On error
        // it is logged, and the member grid is never filled or made visible.
        ChatApiManager.getInstance().getFriendManager().querySingleFriend(mChannelId, mChannelType)
                .map(new Function<IFriend, IFriendView>() {
                    @Override
                    public IFriendView apply(IFriend iFriend) throws Exception {
                        // Converts the friend model into the view item used by the member grid.
                        return BaseFriendItem.wrap(iFriend);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendView>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onSubscribe");
                        }
                        // Kept in mDisposable alongside the group-subject subscription added in
                        // addDisposable.
                        mDisposable.add(disposable);
                    }

                    @Override
                    public void onSuccess(IFriendView iFriendView) {
                        updateFriend(iFriendView);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(TAG, "initData querySingleFriend", throwable);
                    }
                });

        // Group events are subscribed even if the friend lookup later fails.
        addDisposable();

        // Looked up synchronously on the calling thread. This step only turns the indicator on;
        // the off case is left as the layout sets it.
        iConversation = ConversationHelper.queryConversation(mChannelId, mChannelType);
        if (iConversation != null && iConversation.isNoDisturb()) {
            ivNoDisturb.setVisibility(View.VISIBLE);
        }

    }

    private void addDisposable() {
        // Each map emitted by the group subject is handled on the main thread by
        // onHandleGroupAction.
        Disposable groupSubjectDisposable = ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupMap) throws Exception {
                        onHandleGroupAction(groupMap);
                    }
                });
        mDisposable.add(groupSubjectDisposable);
    }

    /**
     * Navigates only for a group_create event that has a non-empty group id and a creator who is
     * the current user. Other events, or an empty or null map, return early. Any exception,
     * including a bad type value, is logged and no navigation happens.
     */
    private void onHandleGroupAction(Map<String, String> groupMap) {
        try {
            if (groupMap == null || groupMap.isEmpty()) {
                return;
            }
            String groupId = groupMap.get("group_arg_id");
            String action = groupMap.get("action_name");
            if (TextUtils.isEmpty(groupId) || !"group_create".equals(action)) {
                return;
            }
            String creatorId = groupMap.get("group_arg_creator");
            if (!ChatApiManager.getInstance().getGroupManager().isCurrentCreator(creatorId)) {
                return;
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandleGroupAction groupMap:" + JSONHelper.toJson(groupMap));
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + action + ", creator:" + creatorId);
            }
            // group_arg_type is parsed as an int. If it is null or not a number, parseInt throws
            // and the catch below logs it. The back stack is popped twice before the new chat is
            // switched in.
            ChatFragment chatFragment = ChatFragment.newInstance(groupId, ChannelType.fromInt(Integer.parseInt(groupMap.get("group_arg_type"))));
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatFragment);
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandleGroupAction", e);
        }
    }

    private void updateFriend(IFriendView friendView) {
        // A null result is ignored, so any friend already shown stays in place.
        if (friendView == null) {
            return;
        }
        mFriendView = friendView;
        updateMemberView();
    }

    private void updateMemberView() {
        // The member container is shown only from here, so it stays hidden until the friend lookup
        // succeeds.
        mMemberContainer.setVisibility(View.VISIBLE);
        // Always exactly two items, the friend first and then the add tile, replacing any earlier
        // data.
        List<IFriendView> itemList = new ArrayList<>(2);
        itemList.add(mFriendView);
        itemList.add(new BaseFriendItem.AddMemberItem());
        mMemberAdapter.setNewData(itemList);
    }

    private void onMemberChoiceResult(String name, List<String> choiceMemberIds) {
        // An empty selection creates nothing.
        if (choiceMemberIds.size() < 1) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onMemberChoiceResult members:" + choiceMemberIds.size());
        }
        // Mutates the caller's list. Example: picking ["a", "b"] sends ["a", "b", mChannelId] to
        // createGroup. The new group is reported later through the group subject and handled in
        // onHandleGroupAction.
        choiceMemberIds.add(mChannelId);

        ChatApiManager.getInstance().getGroupManager().createGroup(name, choiceMemberIds, null);
    }

    private void showMemberChoiceFragment() {
        // Holds the current friend's id, if it is known and non-empty; it is passed to the picker
        // as an already used id.
        ArrayList<String> usedIds = new ArrayList<>();
        if (mFriendView != null && mFriendView.getFriend() != null) {
            String id = mFriendView.getFriend().getFriendId();
            if (!TextUtils.isEmpty(id)) {
                usedIds.add(id);
            }
        }
        // With this option on, NewFriendChoiceFragment is switched in from the chat main fragment
        // on the activity's fragment manager, and no callback is registered here, so its result
        // does not reach onSelectContact. Otherwise FriendChoiceFragment reports back through this
        // fragment's onSelectContact.
        if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
            NewFriendChoiceFragment friendChoiceFragment = NewFriendChoiceFragment.newInstance(usedIds,
                    null, NewFriendChoiceFragment.TYPE_OP_CREATE_GROUP);
            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), friendChoiceFragment);
        } else {
            FriendChoiceFragment friendChoiceFragment = FriendChoiceFragment.newInstance(usedIds, FriendChoiceFragment.TYPE_OP_START_NEW);
            friendChoiceFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, friendChoiceFragment);
        }

    }

    public static ChatInfoFragment newInstance(String channelId, ChannelType channelType) {
        ChatInfoFragment fragment = new ChatInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        // A null type is stored as 0, the same default onFragmentCreate uses.
        bundle.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSelectContact(String groupName, ArrayList<String> resultUserIds) {
        // Passes the picker's group name and selected ids to onMemberChoiceResult.
        onMemberChoiceResult(groupName, resultUserIds);
    }

    @Override
    public void onSelectContact(String friendId) {

    }
}
