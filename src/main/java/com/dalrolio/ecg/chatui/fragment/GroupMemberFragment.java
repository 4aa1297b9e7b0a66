/*
 * Shows the members of one group channel in a four-column grid and puts the member count in the
 * action bar title. The channel id, channel type and page selector come from the arguments that
 * newInstance builds, and the id and type are also saved and restored across recreation. initView
 * creates the grid and its adapter, and initData then starts an asynchronous group query. The
 * result passes through updateGroup to updateMemberView on the main thread, so mMemberAdapter and
 * mActionbar must already be set up when it arrives.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class GroupMemberFragment extends BaseFragment {

    /**
     * Used as the log tag for both SDKLog error calls below.
     */
    public static final String TAG = "GroupMemberActivity";

    /**
     * Identifies the group for the query in initData and is also handed to the adapter; it is
     * written to the saved state alongside mChannelType.
     */
    private String mChannelId;

    private ChannelType mChannelType;

    public static final String FROM_PAGE = "from_page";
    /**
     * Values stored under FROM_PAGE; they only take effect while the admin-member-list switch is
     * on.
     */
    public static final int PAGE_ADMIN = 1;
    public static final int PAGE_CAN_SPEAK = 2;
    /**
     * Zero, the default, matches neither page constant, so it selects the full member list.
     */
    private int fromPage = 0;

    private RecyclerView mMemberView;

    private GroupMemberAdapter mMemberAdapter;

    private GridLayoutManager mMemberManager;

    /**
     * Pulls the member, manager and can-speak lists out of an IGroup for updateMemberView.
     */
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_group_members, container, false);
    }


    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A null bundle means first creation, so everything is read from the arguments. After
        // recreation the id and type come from the values that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
            fromPage = getArguments().getInt(GroupMemberFragment.FROM_PAGE, 0);
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            // Bundle.getInt returns 0 when the key is absent, the same default the arguments
            // branch passes explicitly.
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
            // fromPage is not written by onSaveInstanceState, so even on recreation it is read
            // back from the arguments.
            fromPage = getArguments().getInt(GroupMemberFragment.FROM_PAGE);
        }
    }

    @Override
    protected void initView(View view) {
        // The action bar switch happens only when both the action bar exists and the layout option
        // is on.
        if (mActionbar != null && SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
            mActionbar.showUserConfigChannel(false);
        }
        initMemberRecyclerView(view);
        // This title stands until updateMemberView replaces it with one that carries the member
        // count.
        mActionbar.setTitle(LanguageManager.getLangKey("132515"));
    }

    @Override
    protected void initData() {

        // The query runs on the io scheduler and delivers on the main thread, where updateGroup
        // touches views. Its subscription goes into mDisposable. Query errors are logged, leaving
        // the placeholder title and an empty grid; exceptions thrown while building the chain
        // are logged too.
        try {

            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup group) {
                            updateGroup(group);
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "querySingleGroup-onError:" + e);
                        }
                    });
        } catch (Exception e) {
            SDKLog.e(TAG, "initData-e:" + e);
        }
    }

    @Override
    protected void onQueryData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        outState.putInt("channel_type", mChannelType.value());
    }

    private void initMemberRecyclerView(View view) {

        mMemberView = view.findViewById(R.id.ecg_chatui_group_members_list);

        // The second argument is the column count, so members fill rows of four.
        mMemberManager = new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);

        // The adapter is built with the channel's type and id; updateMemberView later fills it
        // through setNewData.
        mMemberAdapter = new GroupMemberAdapter(mChannelType, mChannelId);
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());

        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }


    private void updateGroup(IGroup group) {

        // A null group, or one whose getGroup() is null, is ignored, so the grid and the
        // placeholder title stay as they were.
        if (group != null && group.getGroup() != null) {
            updateMemberView(group);
        }
    }

    /**
     * fromPage selects the list only while the admin-member-list switch is on; otherwise every
     * page shows all members. The title count follows memberList, e.g. 12 entries append "(12)". A
     * null or empty list shows the bare title.
     */
    private void updateMemberView(IGroup group) {
        List memberList;
        if (SwitchManager.get().isAdminMemberListFixEnable()) {
            if (fromPage == PAGE_ADMIN) {
                //取管理员列表
                memberList = mGroupViewHelper.getManagers(group);
            } else if (fromPage == PAGE_CAN_SPEAK) {
                //取可发言列表
                memberList = mGroupViewHelper.getUsersCanSpeak(group);
            } else {
                memberList = mGroupViewHelper.getMembers(group);
            }
        } else {
            memberList = mGroupViewHelper.getMembers(group);
        }

        String title = LanguageManager.getLangKey("115672");
        if (memberList != null && !memberList.isEmpty()) {
            title += "(" + memberList.size() + ")";
        }
        mActionbar.setTitle(title);
        // With the switch off, memberList already came from getMembers, so the title count and the
        // list still match.
        if (SwitchManager.get().isAdminMemberListFixEnable()) {
            mMemberAdapter.setNewData(memberList);
        } else {
            mMemberAdapter.setNewData(mGroupViewHelper.getMembers(group));
        }
    }


    public static GroupMemberFragment newInstance(String channelId, ChannelType channelType) {
        // Passes page 0, which matches neither PAGE_ADMIN nor PAGE_CAN_SPEAK, so this fragment
        // lists all members.
        return newInstance(channelId, channelType, 0);
    }

    public static GroupMemberFragment newInstance(String channelId, ChannelType channelType, int fromPage) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        // A null type is stored as 0, the same value onFragmentCreate falls back to when the key
        // is missing.
        bundle.putInt("channel_type", channelType == null ? 0 : channelType.value());
        bundle.putInt(GroupMemberFragment.FROM_PAGE, fromPage);
        fragment.setArguments(bundle);
        return fragment;
    }

}
