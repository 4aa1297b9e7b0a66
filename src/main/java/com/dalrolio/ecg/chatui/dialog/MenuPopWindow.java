/*
 * Builds the chat screen's drop-down menu with four rows: the friend list, starting a new chat, an
 * auto-translate toggle and a toggle for accepting group invitations. The constructor sets each
 * row's visibility from region checks, server switches and the player's city level. It also
 * attaches handlers that persist settings, call the server or switch fragments through
 * ChatFragmentManager. showPopupWindow toggles the menu open or closed, positioned relative to a
 * parent view.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.FriendChoiceFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.NewFriendChoiceFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MenuPopWindow extends PopupWindow {

    private final static String TAG = "MenuPopWindow";

    private final ToggleButton tg_menu_invite;
    private ToggleButton mTgTranslate;

    public MenuPopWindow(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载菜单布局
        View view = inflater.inflate(R.layout.ecg_chatui_menu_popup, null);

        int menuPopWidth = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width);
        this.setContentView(view);
        this.setWidth(menuPopWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the window both focusable and outside-touchable lets a touch outside the menu
        // close it. The fully transparent ColorDrawable below gives the window a background that
        // draws nothing.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.PopupAnimation);
        LinearLayout ll_menu_user_list = (LinearLayout) view.findViewById(R.id.ll_menu_user_list);
        LinearLayout ll_menu_new_chat = (LinearLayout) view.findViewById(R.id.ll_menu_new_chat);
        LinearLayout ll_menu_translate = (LinearLayout) view.findViewById(R.id.ll_menu_translate);
        LinearLayout ll_menu_invite = (LinearLayout) view.findViewById(R.id.ll_menu_invite);

        TextView tv_menu_user_list = (TextView) view.findViewById(R.id.tv_menu_user_list);
        TextView tv_menu_new_chat = (TextView) view.findViewById(R.id.tv_menu_new_chat);
        TextView tv_menu_translate = (TextView) view.findViewById(R.id.tv_menu_translate);
        TextView tv_menu_invite = (TextView) view.findViewById(R.id.tv_menu_invite);
        mTgTranslate = view.findViewById(R.id.tg_menu_translate);
        tg_menu_invite = view.findViewById(R.id.tg_menu_invite);

        String friendList = LanguageManager.getLangKey("132512");
        String newChat = LanguageManager.getLangKey("menu_new_group_chat");
        String translateText = LanguageManager.getLangKey("105326");
        String inviteText = LanguageManager.getLangKey("groupChat51");

        tv_menu_user_list.setText(friendList);
        tv_menu_new_chat.setText(newChat);
        tv_menu_translate.setText(translateText);
        tv_menu_invite.setText(inviteText);

        // The translate row is hidden in both mainland China modes and when the manual
        // auto-translate switch is on. Only in the remaining case does the toggle get a listener.
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
            //中国区 和 腾讯审核服要隐藏
            ll_menu_translate.setVisibility(View.GONE);
        }else {
            if(SwitchManager.get().isManualOpenAutoTranslateEnable()){
                ll_menu_translate.setVisibility(View.GONE);
            }else {
                // Each change stores the new auto_translate value and marks
                // auto_translate_user_setting as true. Turning the toggle on also starts
                // translating in the current fragment when that fragment is a BaseChatFragment.
                mTgTranslate.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    SPUtil.setBoolean("auto_translate", isChecked);
                    SPUtil.setBoolean("auto_translate_user_setting", true);
                    Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
                    if(nowFragment instanceof BaseChatFragment && isChecked){
                        ((BaseChatFragment) nowFragment).autoMultiTranslate();
                    }
                });
                // The listener is already attached at this point, so if restoring the stored value
                // changes the checked state, the listener fires. It rewrites both flags and, when
                // the value is true, triggers autoMultiTranslate.
                mTgTranslate.setChecked(SPUtil.getBoolean("auto_translate"));
            }
        }

        if(SwitchManager.get().isBeInvitedEnable()){
            ll_menu_invite.setVisibility(View.VISIBLE);
            // A checked toggle means invitations are accepted, which is the inverse of the shared
            // static ChatMainFragment.refuseInviteGroup flag.
            tg_menu_invite.setChecked(!ChatMainFragment.refuseInviteGroup);
            tg_menu_invite.setOnCheckedChangeListener((buttonView, isChecked) ->  {
                // The value sent is computed from the flag before it is flipped below, so it
                // describes the new state. While refusing, a change sends "true"; while accepting,
                // it sends "false". The request is retried up to 3 times and a final error becomes
                // false. It runs on the io scheduler, and its result is observed on the main
                // thread and only logged.
                ChatApiManager.getInstance().getChatOp()
                        .userConfigurationSet(new UserConfigurationParams(
                                ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(), new UserConfigurationParams.Configurations((ChatMainFragment.refuseInviteGroup) ? "false":"true")
                        ))
                        .retry(3)
                        .onErrorReturnItem(false)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "invite-result:" + result);
                                }
                            }
                        });
                // The local flag flips at once, without waiting for the server reply. The toast
                // text is picked from the new value: groupChat52 when now refusing, groupChat53
                // when now accepting.
                ChatMainFragment.refuseInviteGroup = !ChatMainFragment.refuseInviteGroup;

                String tipText = LanguageManager.getLangKey(ChatMainFragment.refuseInviteGroup ?  "groupChat52" : "groupChat53");
                ToastUtil.showShortToastCenter(tipText);
            });
        }else {
            ll_menu_invite.setVisibility(View.GONE);
        }

        // Closes the menu first, then replaces the chat main fragment with FriendFragment.
        ll_menu_user_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 用户列表界面
                dismiss();
                FriendFragment friendFragment = FriendFragment.newInstance(1);
                ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                        ChatFragmentManager.get().getChatMainFragment(), friendFragment);
            }

        });
        ll_menu_new_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With the group-chat switch on, creating a chat also needs the game config to
                // allow group chat. A missing game context or config counts as not allowed and
                // shows the chatDesc001 toast. When allowed, the add/delete option switch decides
                // which selection screen opens. With the group-chat switch off, the
                // FriendChoiceFragment start-new screen opens without any config check.
                if(SwitchManager.get().isCanGroupChatEnable()){
                    GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                    boolean canCreate = false;
                    if(gameContext != null && gameContext.getConfig() != null){
                        canCreate = gameContext.getConfig().isCanGroupChat();
                    }
                    if(canCreate){
                        if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
                            NewFriendChoiceFragment friendChoiceFragment = NewFriendChoiceFragment.newInstance(null, null, NewFriendChoiceFragment.TYPE_OP_CREATE_GROUP);
                            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                                    ChatFragmentManager.get().getChatMainFragment(), friendChoiceFragment);
                        } else {
                            FriendChoiceFragment friendChoiceFragment = FriendChoiceFragment.newInstance(null, FriendChoiceFragment.TYPE_OP_START_NEW);
                            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                                    ChatFragmentManager.get().getChatMainFragment(), friendChoiceFragment);
                        }
                    }else {
                        ToastUtil.showShortToastCenter(
                                LanguageManager.getInstance().getDialogFromGame("chatDesc001")
                        );
                    }
                }else {
                    FriendChoiceFragment friendChoiceFragment = FriendChoiceFragment.newInstance(null, FriendChoiceFragment.TYPE_OP_START_NEW);
                    ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                            ChatFragmentManager.get().getChatMainFragment(), friendChoiceFragment);
                }
            }
        });

        TypeFaceUtil.setTypeface(tv_menu_user_list, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_menu_new_chat, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_menu_translate, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_menu_invite, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        // check city level
        if(!GameMethodDispatcher.getInstance().isReachCityLevel()){
            // This runs after the invite row was made visible above. Below the city level, these
            // three rows therefore stay hidden whatever the switches say. The translate row is not
            // affected.
            ll_menu_new_chat.setVisibility(View.GONE);
            ll_menu_user_list.setVisibility(View.GONE);
            ll_menu_invite.setVisibility(View.GONE);
        }

    }


    /**
     * 未显示时显示 popupWindow，已显示时关闭
     */
    public void showPopupWindow(View parent, Context context) {

        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow

            int tab_height =  context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_tab_height);
            int popup_marginTop = context.getResources().getDimensionPixelSize(R.dimen.ecg_menu_popup_marginTop);
            int location = UILibUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width);

            // Offsets are measured from the parent's bottom-left corner. x is the screen width
            // minus the menu width: a 1080 px screen and a 300 px menu give 780, so the menu's
            // right edge meets the screen edge when the parent starts at the left. y lifts the
            // menu by the tab height plus the top margin: 120 + 10 gives -130, which places it 130
            // px above the parent's bottom.
            this.showAsDropDown(parent,location,-(tab_height + popup_marginTop));


        } else {
            this.dismiss();
        }
    }
}
