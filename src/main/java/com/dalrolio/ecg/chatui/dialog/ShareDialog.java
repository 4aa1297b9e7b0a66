/*
 * Shows a confirmation panel for sharing to chosen friends or groups, with an optional title,
 * content text, button labels and a message input. Callers set it up through the chainable setters
 * and the two list setters before it is first created, because onCreate reads those fields only
 * once. During onCreate, initView looks up the views and adjusts them by dialog type, refreshView
 * copies in the texts and fills the recipient row, and initEvent sends button clicks to the
 * listener. A friend id that matches a special channel id gets that channel's icon and localized
 * title instead of a user lookup.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.channel.DefaultChannelInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

public class ShareDialog extends Dialog {

  /**
   * Kept for inflating recipient views and reading colors, since every inflate and color lookup
   * below goes through it.
   */
  private final Context context;
  private InputEditText inputEditText;
  private LinearLayout llSendPeople;
  private OuterStrokeTextView btnPositive;
  private OuterStrokeTextView btnNegative;
  private TextView tvTitle;
  private TextView tvContent;

  private String dialogTitle; // 标题
  private String dialogContent; // 内容
  private String positive;//按钮文案
  private int dialogType; // 弹窗类型
  private String negtive;//按钮文案
  /**
   * Holds ids from the caller; each one may be an ordinary user id or the id of a special channel,
   * and getDefaultChannelInfoById tells them apart.
   */
  private List<String> chosenFriendList;
  private List<IGroup> chosenGroupList;
  /**
   * May stay null; both click handlers check for null, so clicks then do nothing.
   */
  public OnButtonClickListener onButtonClickListener;

  public ShareDialog(Context context) {
    super(context, R.style.CustomDialog);
    this.context = context;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ecg_share_dialog);
    Window window = getWindow();
    // Removes the decor padding so the width set below is not reduced by the window's own insets.
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // The width is the real screen width times a fraction resource, and a different fraction is
    // used in landscape; for example, a 2400 px screen with a fraction of 0.4 would give 960 px.
    if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
      layoutParams.width =
          (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext()
              .getResources()
              .getFraction(R.fraction.landscape_chat_width, 1, 1));
    } else {
      layoutParams.width =(int)(UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext()
              .getResources()
              .getFraction(R.fraction.portraint_chat_width, 1, 1));
    }
    // Full height, pinned to the start edge by the gravity below, so the dialog shows as a side
    // panel rather than centered.
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);
    window.setGravity(Gravity.START);
    setCanceledOnTouchOutside(true);
    // Order matters: refreshView and initEvent both use the views that initView looks up, and
    // refreshView is not called again after onCreate, so setters called later have no visible
    // effect.
    initView();
    refreshView();
    initEvent();
  }

  private void initView() {
    llSendPeople = findViewById(R.id.ll_send_people);
    btnNegative = findViewById(R.id.btn_nagative);
    btnPositive = findViewById(R.id.btn_positive);
    tvTitle = findViewById(R.id.tv_new_group_title);
    tvContent = findViewById(R.id.tv_new_group_conent);
    inputEditText = findViewById(R.id.ecg_chatui_input_edit);
    inputEditText.setHint(LanguageManager.getLangKey("Messages_to_friends"));
    // These checks only ever make views visible and never hide them; since dialogType defaults to
    // 0, a caller that never sets it gets the new-group behavior.
    if (dialogType == DIALOG_TYPE_NEW_GROUP) {
      tvTitle.setVisibility(View.VISIBLE);
      tvContent.setVisibility(View.VISIBLE);
    }
    if (dialogType == DIALOG_TYPE_RENAME_GROUP) {
      tvTitle.setVisibility(View.VISIBLE);
      inputEditText.setVisibility(View.VISIBLE);
    }
    if (dialogType == DIALOG_TYPE_QUIT_GROUT) {
      tvContent.setVisibility(View.VISIBLE);
    }
    // Rename and quit use the green positive-button style; new-group keeps the style from the
    // layout.
    if (dialogType == DIALOG_TYPE_RENAME_GROUP || dialogType == DIALOG_TYPE_QUIT_GROUT) {
      btnPositive.setBackgroundResource(R.drawable.ecg_chatui_button_bg_green);
      btnPositive.setTextColor(context.getResources().getColor(
          R.color.ecg_new_group_dialog_ok_color));
      btnPositive.setOutlineColor(context.getResources().getColor(
          R.color.ecg_new_group_dialog_ok_stroke));
    }
    TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
    TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
  }

  private void initEvent() {
    btnPositive.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (null != onButtonClickListener) {
          onButtonClickListener.onPositiveClick();
        }
      }
    });
    btnNegative.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (null != onButtonClickListener) {
          onButtonClickListener.onNegtiveClick();
        }
      }
    });
  }

  private void refreshView() {
    // A non-empty title shows the title view whatever the dialog type; a null or empty string
    // leaves the text and visibility from the layout untouched.
    if (null != tvTitle && !TextUtils.isEmpty(dialogTitle)) {
      tvTitle.setText(dialogTitle);
      tvTitle.setVisibility(View.VISIBLE);
    }
    if (null != tvContent && !TextUtils.isEmpty(dialogContent)) {
      tvContent.setText(dialogContent);
    }
    if (null != btnPositive && !TextUtils.isEmpty(positive)) {
      btnPositive.setText(positive);
    }
    if (null != btnNegative && !TextUtils.isEmpty(negtive)) {
      btnNegative.setText(negtive);
    }
    // Recipients are added to the row only here, so the row fills once per creation.
    if (null != llSendPeople) {
      refreshAvatarView();
    }
  }

  /**
   * Friends are added first and groups after them, all into the same row. With the share-name
   * switch on, a list of exactly one entry gets an avatar with a name. For example, one friend and
   * three groups give a named friend view followed by three bare group avatars.
   */
  private void refreshAvatarView() {
    if (null != chosenFriendList && chosenFriendList.size() > 0) {
      if (SwitchManager.get().isShowShareNameOptEnable()) {
        if (chosenFriendList.size() == 1) {
          String fromId = chosenFriendList.get(0);
          // An empty id adds nothing, so a one-item list holding an empty id leaves the friend
          // part of the row empty.
          if (!TextUtils.isEmpty(fromId)) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.ecg_chatui_avatar_with_name_layout, null);
            AvatarView mAvatar =
                (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
            TextView mTitleTv = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_title);
            TypeFaceUtil.setTypeface(mTitleTv, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            llSendPeople.addView(view);
            // The view is attached before it is filled in; setTitleAndAvatar only sets text and
            // images on views that already exist.
            setTitleAndAvatar(fromId, mTitleTv, mAvatar, false);
          }
        } else if (chosenFriendList.size() > 1) {
          showMultiFriendList(chosenFriendList);
        }
      } else {
        showMultiFriendList(chosenFriendList);
      }
    }
    if (null != chosenGroupList && chosenGroupList.size() > 0) {
      if (SwitchManager.get().isShowShareNameOptEnable()) {
        if (chosenGroupList.size() == 1) {
          IGroup iGroup = chosenGroupList.get(0);
          if (null != iGroup) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.ecg_chatui_avatar_with_name_layout, null);
            AvatarView mAvatar =
                (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
            TextView mTitleTv = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_title);
            llSendPeople.addView(view);
            mTitleTv.setText(iGroup.getName());
            ChatUIManager.get().getAvatar().setAvatar(mAvatar, iGroup);
          }
        } else if (chosenGroupList.size() > 1) {
          showMultiGroupList(chosenGroupList);
        }
      } else {
        showMultiGroupList(chosenGroupList);
      }
    }
  }

  /**
   * Resolves fromId as a special channel first and falls back to a user lookup. When
   * ignoreSetTitle is true, mTitleTv is never touched, which lets the multi-avatar path pass null
   * for it.
   */
  private void setTitleAndAvatar(String fromId, TextView mTitleTv, AvatarView mAvatar,
      boolean ignoreSetTitle) {
    DefaultChannelInfo defaultChannelInfo = getDefaultChannelInfoById(fromId);
    if (null == defaultChannelInfo) {
      // If the user is not found, the avatar and title stay as they were inflated.
      UserInfo userInfo = UserManager.getInstance().getUser(fromId);
      if (null != userInfo) {
        IFriend friend = BaseFriend.wrap(userInfo);
        if (null != friend && !ignoreSetTitle) {
          mTitleTv.setText(friend.getAllianceAndUserName());
        }
        ChatUIManager.get().getAvatar().setAvatar(mAvatar, BaseFriend.wrap(userInfo));
      }
    } else {
      String title = "";
      // With the special-channel switch on, the config entry is looked up by the channel type's
      // value turned into a string. It can supply both the title and an icon URL, and the default
      // icon resource is passed along with that URL.
      if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {
        String fromContactType = defaultChannelInfo.type.value() + "";
        ChatConfig.ContChannelInfo chatConfig =
            ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(fromContactType);
        if (null != chatConfig) {
          title = chatConfig.getTitle();
        }
        if (null != mAvatar) {
          if (null != chatConfig && !TextUtils.isEmpty(chatConfig.getIconUrl())) {
            mAvatar.setAvatarUrlResource(chatConfig.getIconUrl(), defaultChannelInfo.resId);
          } else {
            mAvatar.setIconResource(defaultChannelInfo.resId);
          }
        }
      } else {
        if (null != mAvatar) {
          mAvatar.setIconResource(defaultChannelInfo.resId);
        }
      }
      // Falls back to the built-in title key when there is no config entry or its title is empty.
      if (TextUtils.isEmpty(title)) {
        title = defaultChannelInfo.titleKey;
      }
      if (!ignoreSetTitle && null != mTitleTv) {
        // The title is always passed through LanguageManager as a key, even when it came from
        // config.
        mTitleTv.setText(LanguageManager.getLangKey(title));
      }
    }
  }

  /**
   * Compares fromId with each special channel's id in a fixed order and returns a new descriptor
   * for the first match. It returns null for any other id, and the caller then treats that id as a
   * user. For several battlefield types, the battle-title switch picks a different title key.
   */
  private DefaultChannelInfo getDefaultChannelInfoById(String fromId) {
    if (ChannelHelper.getChannelId(ChannelType.COUNTRY).equals(fromId)) {
      return new DefaultChannelInfo("Country_Chat", ChannelType.COUNTRY,
              R.drawable.ecgnc_icon_world_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.ALLIANCE).equals(fromId)) {
      return new DefaultChannelInfo("Alliance_Chat", ChannelType.ALLIANCE,
              R.drawable.ecgnc_icon_alliance_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK).equals(fromId)) {
      return new DefaultChannelInfo("BattleField_Chat", ChannelType.BATTLEFIELD_KVK,
              R.drawable.ecgnc_icon_battlefield);
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS).equals(fromId)) {
      return new DefaultChannelInfo("Corps_Chat", ChannelType.BATTLEFIELD_CORPS, R.drawable.ecgnc_icon_alliance_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT).equals(fromId)) {
      return new DefaultChannelInfo(
              SwitchManager.get().isBattleTitleTipsOptEnable()? "tvtGameName" : "Tvt_Chat", ChannelType.BATTLEFIELD_TVT, R.drawable.ecgnc_icon_alliance_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC).equals(fromId)) {
      return new DefaultChannelInfo(
              SwitchManager.get().isBattleTitleTipsOptEnable() ? "dtcGameName" : "Dtc_Chat", ChannelType.BATTLEFIELD_DTC, R.drawable.ecgnc_icon_dtc_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW).equals(fromId)) {
      return new DefaultChannelInfo(
              SwitchManager.get().isBattleTitleTipsOptEnable() ? "qwGameName" : "Qw_Chat", ChannelType.BATTLEFIELD_QW,
              R.drawable.ecgnc_icon_kqz);
    } else if (ChannelHelper.getChannelId(ChannelType.TvTCreateRoom).equals(fromId)) {
      return new DefaultChannelInfo("TCRtext003", ChannelType.TvTCreateRoom,
              R.drawable.ecgnc_icon_create_room_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.MigrateServer).equals(fromId)) {
      return new DefaultChannelInfo("QF_Word_Season_Name", ChannelType.MigrateServer,
              R.drawable.ecgnc_icon_migrate_server_room_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP).equals(fromId)) {
      return new DefaultChannelInfo("Camp_Chat", ChannelType.BATTLEFIELD_CAMP,
              R.drawable.ecgnc_icon_alliance_chat);
    } else if (ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND)
            .equals(fromId)) {
      return new DefaultChannelInfo(SwitchManager.get().isBattleTitleTipsOptEnable() ? "bgtGameName" : "Bgt_chat", ChannelType.PLUNDER_LAND,
              R.drawable.ecgnc_icon_plunder_land);
    }
    return null;
  }

  /**
   * Adds one bare avatar per group with no name, and skips null entries.
   */
  private void showMultiGroupList(List<IGroup> chosenGroupList) {
    for (IGroup iGroup : chosenGroupList) {
      if (null != iGroup) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ecg_chatui_avatar_layout, null);
        AvatarView mAvatar =
                (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
        llSendPeople.addView(view);
        ChatUIManager.get().getAvatar().setAvatar(mAvatar, iGroup);
      }
    }
  }

  /**
   * Adds one bare avatar per non-empty id, with no name; setTitleAndAvatar is told to skip the
   * title, so null is passed for the text view.
   */
  private void showMultiFriendList(List<String> chosenFriendList) {
    for (String fromId : chosenFriendList) {
      if (!TextUtils.isEmpty(fromId)) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ecg_chatui_avatar_layout, null);
        AvatarView mAvatar =
                (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
        llSendPeople.addView(view);
        setTitleAndAvatar(fromId, null, mAvatar, true);
      }
    }
  }

  @Override public void show() {
    super.show();
  }

  public ShareDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
    return this;
  }

  /**
   * Returns null until onCreate has run initView.
   */
  public InputEditText getInputEditText() {
    return inputEditText;
  }

  public ShareDialog setDialogType(int dialogType) {
    this.dialogType = dialogType;
    return this;
  }

  public ShareDialog setDialogContent(String dialogContent) {
    this.dialogContent = dialogContent;
    return this;
  }

  public ShareDialog setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
    return this;
  }

  public ShareDialog setPositive(String positive) {
    this.positive = positive;
    return this;
  }

  public ShareDialog setNegative(String negtive) {
    this.negtive = negtive;
    return this;
  }

  /**
   * The list is stored as given, so changes the caller makes to it before creation are what gets
   * shown.
   */
  public void setChosenFriendList(ArrayList<String> friends) {
    this.chosenFriendList = friends;
  }

  public void setChosenGroupList(ArrayList<IGroup>  groups) {
    this.chosenGroupList = groups;
  }

  public interface OnButtonClickListener {
    void onPositiveClick();

    void onNegtiveClick();
  }

  /**
   * The type constants; 0 is also the value a new dialog starts with.
   */
  public static final int DIALOG_TYPE_NEW_GROUP = 0; // 创建群聊确认弹窗
  public static final int DIALOG_TYPE_RENAME_GROUP = 1; // 重命名群聊弹窗
  public static final int DIALOG_TYPE_QUIT_GROUT = 2; // 退出群聊确认弹窗
}
