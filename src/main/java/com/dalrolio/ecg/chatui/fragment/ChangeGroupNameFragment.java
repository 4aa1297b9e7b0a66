/*
 * Shows a screen for renaming a group channel and lists the friends whose ids were passed in as
 * its participants. The channel id and type come from the arguments on first creation and from the
 * saved state after recreation. queryData loads the group in the background, and updateGroup
 * stores it and prefills the name field. A text watcher enables or greys out the confirm button
 * depending on whether the field holds non-blank text. Pressing confirm calls renameGroup, which
 * shows a loading view and calls GroupViewHelper. On success it shows a toast, posts
 * UpdateGroupNameEvent and goes back.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.FriendManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.ChangeGroupNameAdapter;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import skin.support.annotation.Skinable;

@Skinable
public class ChangeGroupNameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the ArrayList of friend ids that become the participant list; newInstance
     * writes it and init reads it back.
     */
    private static final String KEY_PASS_LIST = "pass_list";
    private static final String TAG = "ChangeGroupNameFragment";
    private TextView mChoiceButton;
    private ChangeGroupNameAdapter mAdapter;
    private EditText etNewGroupName;
    private TextView tvNewGroup;
    private TextView tvNewGroupParticipants;
    private RecyclerView mRecyclerView;
    private ArrayList<String> friendIdList;
    private String mChannelId;
    private ChannelType mChannelType;
    /**
     * Stays null until queryData delivers a group, and renameGroup does nothing while it is null.
     */
    private IGroup mGroup;
    /**
     * Only read when the subsequent-optimize switch is on; with the switch off, the watcher
     * changes the button's own clickability instead.
     */
    private boolean btnCanClick = false; // 群聊按钮是否可点击
    /**
     * Created on the first rename attempt and reused for later attempts.
     */
    private LoadingView loadingView;
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_change_group_name, container, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as newInstance's arguments, so onFragmentCreate reads either bundle
        // the same way; a null type is stored as 0.
        outState.putString("channel_id", mChannelId);
        outState.putInt("channel_type", mChannelType == null ? 0 : mChannelType.value());
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A fresh start reads the arguments, and a recreation reads what onSaveInstanceState
        // wrote.
        if(savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type",0));
        }else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"onFragmentCreate-ChannelId: "+mChannelId+", ChannelType: "+mChannelType) ;
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
    }

    @Override
    protected void onQueryData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView(View rootView) {
        // init adds the text watcher that uses mChoiceButton, and initButtonView binds that
        // button, so both must run before the user can type.
        init(rootView);
        initButtonView(rootView);
        initActionbar();
    }

    @Override
    protected void initData() {
        queryData();
    }

    private void initActionbar() {
        if (mActionbar != null) {
            mActionbar.setCenterTitle(LanguageManager.getLangKey("groupChat02"));
            mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
            // The close view serves as the confirm icon and starts dimmed to 0.3 alpha and
            // disabled.
            mActionbar.getmIvClose().setAlpha(0.3f);  // 设置初始状态为不可点击
            mActionbar.setCloseEnable(false); // 设置按钮不可点击
            mActionbar.showUserConfigChannel(false);
            if(SwitchManager.get().isAndroidLayoutUiOptEnable()){
                mActionbar.switchActionbar(true);
            }
        }
    }

    /**
     * Returns without feedback for a null group or an empty name, so confirming before queryData
     * has delivered a group does nothing. The loading view is anchored to the recycler view and is
     * shown only while the activity is usable. Both callbacks post to the UI thread through the
     * common manager's activity before touching views.
     */
    private void renameGroup(final IGroup group, final String name) {
        if (mGroupViewHelper == null || group == null || TextUtils.isEmpty(name)) {
            return;
        }
        if (loadingView == null) {
            loadingView = new LoadingView(mRecyclerView.getContext());
        }
        if (isActivityEnable()) {
            loadingView.show(mRecyclerView);
        }
        mGroupViewHelper.renameGroup(group, name, new ChatTransportObserverImpl() {
            @Override
            public void onError(int errCode, String errMessage) {
                // A failure only dismisses the loading view, which leaves the screen open so the
                // user can try again.
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null){
                            loadingView.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onReceiveServerData(Map<String, Object> result) {
                super.onReceiveServerData(result);
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null){
                            loadingView.dismiss();
                        }
                        // 重命名成功提示
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105436"));
                        // ChatFragment's handler for this event sets the new name as its actionbar
                        // title; the event is posted before onBack leaves this screen.
                        EventBus.getDefault().post(new UpdateGroupNameEvent(name));
                        ChangeGroupNameFragment.this.onBack();
                    }
                });

            }

            @Override
            public boolean handle() {
                return true;
            }
        });
    }

    private void queryData() {
        try {
            // The query runs on the io scheduler and delivers on the main thread. The subscription
            // goes into mDisposable. Query errors are logged, which leaves mGroup null. The catch
            // only sees exceptions thrown while the chain is being built.
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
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
                            SDKLog.e(TAG, "queryData-onError:" + e);
                        }
                    });
        }catch (Exception e){
            SDKLog.e(TAG,"queryData-e:"+e) ;
        }
    }

    /**
     * Ignores a result with no underlying group. Setting the text fires the watcher added in init,
     * so a non-blank title also turns the confirm button on.
     */
    private void updateGroup(IGroup group) {
        if (group == null || group.getGroup() == null) {
            return;
        }
        mGroup = group;
        if (etNewGroupName != null) {
            etNewGroupName.setText(mGroupViewHelper.getTitle(group));
        }
    }

    private void init(View rootView) {
        // 获取recyclerview
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.ecg_recyclerview_new_group);

        etNewGroupName = (EditText) rootView.findViewById(R.id.et_new_group_name);
        tvNewGroup = (TextView) rootView.findViewById(R.id.tv_new_group);

        tvNewGroupParticipants = (TextView) rootView.findViewById(R.id.tv_new_group_participants);

        // 设置线性布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 创建适配器
        mAdapter  = new ChangeGroupNameAdapter(ChannelType.DEFAULT);
        mRecyclerView.setAdapter(mAdapter);

        // Each id is resolved synchronously through FriendManager and wrapped for the adapter. A
        // missing list gives an empty adapter and leaves the participant count text unset.
        friendIdList = (ArrayList<String>)getArguments().getSerializable(KEY_PASS_LIST);
        int size = friendIdList == null? 0 : friendIdList.size();
        List<IFriendView> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            list.add(BaseFriendItem.wrap(FriendManager.querySingleFriendSync(friendIdList.get(i))));
        }
        // 给适配器添加数据
        mAdapter.setNewData(list);

        // 设置群成员数
        if (friendIdList != null && friendIdList.size() > 0) {
            // For example, three ids give "3 " followed by the localized participants label.
            tvNewGroupParticipants.setText(friendIdList.size() + " " + LanguageManager.getLangKey("new_group_chat_participants"));
        }

        // 设置标题文本加粗
        TypeFaceUtil.setTypeface(tvNewGroup, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        tvNewGroup.setText(LanguageManager.getLangKey("105521"));
        etNewGroupName.setHint(LanguageManager.getLangKey("name_new_group_hint"));
        // 给群名称EditText添加文本改变监听事件
        etNewGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed here, so a name made only of spaces counts as empty and
                // greys out the button.
                if (editable != null && editable.toString().trim().length() > 0) {
                    // EditText输入非空时，确认按钮可点击，同时按钮背景颜色变深
                    if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                        btnCanClick = true;
                    } else {
                        mChoiceButton.setClickable(true);
                    }
                    mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_normal));
                } else {
                    // EditText输入为空时，确认按钮不可点击，同时按钮背景颜色变浅
                    if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                        btnCanClick = false;
                    } else {
                        mChoiceButton.setClickable(false);
                    }
                    mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
                }
            }
        });
    }

    private void initButtonView(View rootView) {
        FrameLayout choiceButtonLayout = (FrameLayout) rootView.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        mChoiceButton = (TextView) rootView.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        choiceButtonLayout.setVisibility(View.VISIBLE);

        // 确认按钮点击重命名监听
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, the button stays clickable and a toast explains the blank
                // name; with it off, setClickable(false) already blocks the click.
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    if (!btnCanClick) {
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("groupChat58"));
                        return;
                    }
                }
                if (etNewGroupName != null && etNewGroupName.getText() != null) {
                    // The untrimmed text is sent, so any leading or trailing spaces become part of
                    // the new name.
                    String newGroupName = etNewGroupName.getText().toString();
                    renameGroup(mGroup, newGroupName);
                }
            }
        });

        mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
        TypeFaceUtil.setTypeface(mChoiceButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * True only for an attached activity that is neither destroyed nor finishing, while this
     * fragment is added; renameGroup checks it before showing the loading view.
     */
    private boolean isActivityEnable() {
        return this.getActivity()!=null
                && !this.getActivity().isDestroyed()
                && !this.getActivity().isFinishing()
                && this.isAdded();
    }

    /**
     * Builds the arguments read by onFragmentCreate and init; a null channel type is stored as 0
     * and later passed to ChannelType.fromInt.
     */
    public static ChangeGroupNameFragment newInstance(ArrayList<String> friendIdList, String channelId, ChannelType channelType) {
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PASS_LIST, friendIdList);
        args.putString("channel_id", channelId);
        args.putInt("channel_type", channelType == null ? 0 : channelType.value());
        ChangeGroupNameFragment fragment = new ChangeGroupNameFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
