/*
 * Mute entry for a message's sender, active only while the mute switch is on. doAction checks the
 * switch and the sender's friend id, then showMuteDialog asks for a reason and shows the
 * configured duration. The positive button dismisses the dialog and calls requestMute. The server
 * response is handled on the main thread, and a result code of 1 leads to showMuteTips with a
 * localized message.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.MuteDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MuteQuickAction extends BaseQuickAction {

    private static final String TAG = "MuteQuickAction";
    public MuteQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.MUTE;
    }

    /**
     * Every space becomes a line break so the entry stacks its words, e.g. "Mute user" becomes
     * "Mute\nuser"; an empty or null title is returned unchanged.
     */
    @Override
    public String getTitle(){
        String title = LanguageManager.getLangKey("105475");
        if(!TextUtils.isEmpty(title)){
            title = title.replace(" ","\n");
        }
        return title;
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_ban);
    }

    @Override
    public void doAction() {
        // Returns without any dialog when the switch is off, the message or sender is missing, or
        // the sender's friend id is empty.
        if (!SwitchManager.get().isMuteEnable()){
            return;
        }

        if (message == null || message.getSender() == null) {
            return;
        }

        IFriend mute = message.getSender();
        String devId = mute.getFriendId();
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        showMuteDialog(message,mute);
    }


    private void showMuteDialog(final IMessage message, final IFriend mute) {
        // The switch is checked again here because this method builds the dialog and can be
        // reached only through doAction's checks passing at that moment.
        if (!SwitchManager.get().isMuteEnable()){
            return;
        }
        Activity activity = ChatCommonManager.getInstance().getActivity();

        if (activity == null || activity.isFinishing()){
            return;
        }
        String ok = LanguageManager.getLangKey("confirm");

        final MuteDialog dialog = new MuteDialog(activity);
        // The duration is the config's mute time, or 0 when the config manager or its config is
        // missing. The same value is shown in the text as hours and sent in the request.
        final long duration = ChatApiManager.getInstance().getConfigManager() != null
                && ChatApiManager.getInstance().getConfigManager().getConfig() != null
                ? ChatApiManager.getInstance().getConfigManager().getConfig().getMuteTime() : 0;
        String dialogMessage = LanguageManager.getInstance().getDialogFromGame("muteInstructions01");
        // The "muteInstructions01" template gets the sender's name and the hour count filled in.
        dialogMessage = LanguageManager.getLangByDialogStr(dialogMessage, mute.getName(), TimeManager.getInstance().getHour(duration));
        SpannableString span = new SpannableString(dialogMessage);
        // Only the first occurrence of the name is bolded: for a name "Ann" found at index 10, the
        // span covers 10 to 13. If the filled text lacks the name, no span is set.
        if (dialogMessage.contains(mute.getName())) {
            int start = dialogMessage.indexOf(mute.getName());
            int end = start + mute.getName().length();
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        dialog.setDialogTitle(LanguageManager.getInstance().getDialogFromGame("muteInstructions03"))
                .setDialogContent(span)
                .setPositive(ok)
                .setOnButtonClickListener(new MuteDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // A typed reason is required. An empty entry keeps the dialog open and
                        // shows the "muteInstructions04" toast instead of sending.
                        InputEditText inputEditText = dialog.getInputEditText();
                        if (inputEditText == null || inputEditText.getText() == null) {
                            return;
                        }
                        String msg = inputEditText.getText().toString();
                        if (!TextUtils.isEmpty(msg)) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The request carries the app id, the sender's friend id, the
                            // duration, the reason, a text summary of the message from
                            // getMsgContent, the current user id and the message's server time.
                            requestMute(ChatCommonManager.getInstance().getAppId(), mute.getFriendId(),
                                    duration, msg,getMsgContent(message),
                                    UserManager.getInstance().getCurrentUserId(),message.getServerTime());
                        } else {
                            ToastUtil.showShortToastCenter(LanguageManager.getInstance()
                                    .getDialogFromGame("muteInstructions04"));
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).show();

    }

    /**
     * Text gives its content, an image its photo URL and audio its media URL. GIF and share
     * messages send a fixed Chinese label instead of their data. Any other type, or missing
     * extras, leaves an empty string.
     */
    private String getMsgContent(IMessage message) {
        String content = "";
        if (IMessage.Type.TEXT == message.getType()){
            content = message.getContent();
        }else if (IMessage.Type.IMAGE == message.getType()){
            if (message != null && message.getAppExtra() != null && message.getAppExtra().getPhotoInfo() != null){
                content = message.getAppExtra().getPhotoInfo().getPhotoUrl();
            }
        }else if (IMessage.Type.AUDIO == message.getType()){
            if (message != null && message.getAppExtra() != null){
                content = message.getAppExtra().getMediaUrl();
            }
        }else if (IMessage.Type.GIF == message.getType()){
            content = "游戏内GIF表情";
        }else if (IMessage.Type.SHARE == message.getType()){
            content = "战报或位置分享";
        }
        return content;
    }

    private void requestMute(String appId, String muteDeviceId, long muteTime, String muteReason,
                             String messageContent,String currentUserId,long sendServerTime){
        // Up to three retries follow a failure; a final error becomes a new MuteResult, so the
        // consumer always gets a result and shows tips only when its code is 1.
        ChatApiManager.getInstance().getChatOp().mute(new MuteParam(appId, muteDeviceId,muteTime,muteReason,messageContent,currentUserId,sendServerTime))
                .retry(3)
                .onErrorReturnItem(new MuteResult())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // 转换到主线程
                .subscribe(new Consumer<MuteResult>() {
                    @Override
                    public void accept(MuteResult result) throws Exception {
                        // The raw result is logged only when debug logging is on.
                        if (SDKLog.isDebugLoggable()){
                            SDKLog.d(TAG, "mute-result:" + result);
                        }

                        // code 1 means the mute succeeded
                        if (result != null &&
                                result.getCode() == 1) {
                            // respKey is used as a language key, not as display text: showMuteTips
                            // looks it up, so the server response chooses which localized message
                            // appears.
                            String respKey = result.getRespKey();
                            showMuteTips(respKey,LanguageManager.getLangKey("confirm"));
                        }
                    }
                });
    }

    private void showMuteTips(String tipsValue, String txtPositiveBtn) {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        // Without a live activity no tips dialog is shown, and the result then appears only in the
        // debug log.
        if (activity == null || activity.isFinishing()){
            return;
        }

        // An empty key falls back to "muteInstructions05"; otherwise the key itself is looked up
        // among the game dialog texts.
        String remindValue = TextUtils.isEmpty(tipsValue) ? LanguageManager
                .getInstance().getDialogFromGame("muteInstructions05") : LanguageManager
                .getInstance().getDialogFromGame(tipsValue);
        String dialogTitle = LanguageManager.getInstance().getDialogFromGame("muteInstructions03");
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setDialogTitle(dialogTitle)
                .setSinglePositive(txtPositiveBtn)
                .setDialogType(3)
                .setDialogContent(remindValue)
                .setOnSingleButtonClickListener(new CommonDialog.OnSingleButtonClickListener() {
                    @Override
                    public void onSinglePositiveClick() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }
}
