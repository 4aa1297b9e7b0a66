/*
 * Lists the users who voted for one option of a community vote, shown inside a parent dialog.
 * newInstance packs the option title and the voters into arguments, and onFragmentCreate copies
 * them into fields. initView then creates the list, and initData sets the texts and binds the
 * members, so this order is required. Voters are resolved to UserInfo through UserManager; entries
 * that cannot be resolved are dropped, and an empty-state text shows when none remain.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.community.model.VoteUser;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.CommunityVoteMemberAdapter;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class CommunityVoteMemberFragment extends BaseFragment {

    public static final String TAG = "CommunityVoteMemberFragment";
    private static final String KEY_OPTION_TITLE = "key_option_title";
    private static final String KEY_VOTE_USERS = "key_vote_users";

    private TextView mTitleView;
    private TextView mDescView;
    private TextView mEmptyView;
    private RecyclerView mMemberRecyclerView;
    private CommunityVoteMemberAdapter mMemberAdapter;
    private String mOptionTitle;
    /**
     * Final and created empty, so it is never null; parseArguments refills it from the arguments.
     */
    private final ArrayList<VoteUser> mVoteUsers = new ArrayList<>();

    public static CommunityVoteMemberFragment newInstance(String optionTitle,
                                                          ArrayList<VoteUser> voteUsers) {
        CommunityVoteMemberFragment fragment = new CommunityVoteMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPTION_TITLE, optionTitle);
        // Stored as a Serializable and read back with an unchecked cast in parseArguments.
        bundle.putSerializable(KEY_VOTE_USERS, voteUsers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_community_vote_member, viewGroup, false);
    }

    @Override
    protected void onQueryData() {
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        parseArguments();
    }

    @Override
    protected void initView(View root) {
        mTitleView = root.findViewById(R.id.ecg_chatui_community_vote_member_title);
        mDescView = root.findViewById(R.id.ecg_chatui_community_vote_member_desc);
        mMemberRecyclerView = root.findViewById(R.id.ecg_chatui_community_vote_member_list);
        mEmptyView = root.findViewById(R.id.ecg_chatui_community_vote_member_empty);
        mMemberRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMemberAdapter = new CommunityVoteMemberAdapter(new ArrayList<>());
        mMemberRecyclerView.setAdapter(mMemberAdapter);
        root.findViewById(R.id.ecg_chatui_community_vote_member_close).setOnClickListener(view -> closeDialog());
    }

    @Override
    protected void initData() {
        CommunityUiHelper.setTextForKey(mTitleView, "zmxt_community_58");
        mDescView.setText(formatLangText("zmxt_community_78", safeText(mOptionTitle)));
        CommunityUiHelper.setTextForKey(mEmptyView, "zmxt_community_79");
        bindMembers();
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // A missing title becomes "", so the description falls back to an empty argument.
        mOptionTitle = arguments.getString(KEY_OPTION_TITLE, "");
        ArrayList<VoteUser> voteUsers = (ArrayList<VoteUser>) arguments.getSerializable(KEY_VOTE_USERS);
        if (voteUsers != null) {
            // Replaces the current contents rather than appending, so parsing again does not
            // duplicate voters.
            mVoteUsers.clear();
            mVoteUsers.addAll(voteUsers);
        }
    }

    private void bindMembers() {
        // With no voters, the adapter gets an empty list and the empty text is shown.
        if (mVoteUsers == null || mVoteUsers.isEmpty()) {
            mMemberAdapter.setNewData(new ArrayList<>());
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        List<UserInfo> users = new ArrayList<>();
        for (VoteUser voteUser : mVoteUsers) {
            // Null entries and entries with an empty id are skipped, as are ids that UserManager
            // cannot resolve. Example: three voters with one unknown id give two rows, and the
            // empty text is hidden.
            if (voteUser == null || TextUtils.isEmpty(voteUser.getUserId())) {
                continue;
            }
            UserInfo userInfo = UserManager.getInstance().getUser(voteUser.getUserId());
            if (userInfo != null) {
                users.add(userInfo);
            }
        }
        mMemberAdapter.setNewData(users);
        // The empty text is also shown when voters exist but none could be resolved.
        mEmptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String safeText(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Uses the key itself when no translation exists, then replaces every "{0}". Example: a format
     * of "{0} votes" with "Yes" gives "Yes votes".
     */
    private String formatLangText(String key, String arg0) {
        String format = LanguageManager.getLangKey(key);
        if (TextUtils.isEmpty(format)) {
            format = key;
        }
        return format.replace("{0}", safeText(arg0));
    }

    /**
     * Closes only when the parent is a DialogFragment; otherwise the close tap does nothing. The
     * dismiss used also works after the state has been saved.
     */
    private void closeDialog() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DialogFragment) {
            ((DialogFragment) parentFragment).dismissAllowingStateLoss();
        }
    }
}
