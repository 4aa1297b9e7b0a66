/*
 * Recall entry: marks the message recalled in memory and writes that to the message database in
 * the background. Once the write ends, whether it succeeds or fails, it pushes the channel id to
 * the conversation subject and stops the voice if this audio message is playing. Without waiting
 * for the write, it also hands a RecallMessage to the current chat fragment when that fragment is
 * a BaseChatFragment.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Fragment;
import android.graphics.drawable.Drawable;

import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.impl.message.VoiceMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class RecallQuickAction extends BaseQuickAction {
    public RecallQuickAction(MessageItemView itemView,IMessage message){
        super(itemView,message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.RECALL;
    }

    @Override
    public String getTitle(){
        return LanguageManager.getLangKey("recall");
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_recall);
    }

    @Override
    public void doAction() {
        // The channel is looked up from the message's channel type value and channel id, so the
        // update targets that channel.
        ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(message.getChannelType().value(),message.getChannelId());
        // getMessage() must return a MessageInfo; recalled is set to 1 on that object before it is
        // written.
        MessageInfo messageInfo = (MessageInfo) message.getMessage();
        messageInfo.recalled = 1;
        // The write's result is delivered on the main thread because the callbacks notify the
        // conversation subject and control the voice player.
        ECKDBManager.getInstance().getMessageDB().asyncUpdateMessage(channelInfo, messageInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // Once the database write finishes, the channel id is pushed so the
                        // conversation refreshes. Any voice playing for a recalled audio message
                        // is then stopped.
                        ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(message.getChannelId());
                        if (message.getType() == IMessage.Type.AUDIO) {
                            // An audio message must be a VoiceMessage here. The player is stopped
                            // only if it is playing this exact message, so other playback
                            // continues.
                            VoiceMessage voiceMessage = (VoiceMessage) message;
                            VoicePlayer voicePlayer = VoicePlayer.getInstance();
                            if (voicePlayer.isPlaying(voiceMessage)) {
                                voicePlayer.stopVoice();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Memory already marks the message recalled, so the same follows.
                        onSuccess(false);
                    }
                });

        // This part runs straight after the write is started, not after it ends, so the fragment
        // can learn of the recall before the database row is updated. The RecallMessage carries
        // the app id, message id, channel id and channel type value.
        Fragment currentFragment = ChatFragmentManager.get().getNowFragment();
        if (currentFragment instanceof BaseChatFragment){
            BaseChatFragment chatFragment = (BaseChatFragment)currentFragment;
            chatFragment.recallMessage(new RecallMessage(ChatCommonManager.getInstance().getAppId(),message.getMessageId(),message.getChannelId(),message.getChannelType().value()));
        }
    }
}
