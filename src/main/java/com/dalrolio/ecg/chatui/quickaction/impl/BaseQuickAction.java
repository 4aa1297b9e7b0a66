/*
 * Shared base for the message quick actions. It keeps the message view and message each action
 * works on, supplies a null icon by default, and offers a centred confirmation dialog. Its static
 * wrap maps a QuickActionType to a concrete action, and QuickActionFactory builds every menu entry
 * through it.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.quickaction.IQuickAction;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public abstract class BaseQuickAction implements IQuickAction {
    /**
     * Set once in the constructor and read directly by the subclasses.
     */
    protected MessageItemView itemView;
    protected IMessage message;
    public BaseQuickAction(MessageItemView itemView,IMessage message){
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public Drawable getIcon(){
        return null;
    }

    /**
     * Returns null for any type not listed, and for TOP unless the message is text or image,
     * because that case falls out of the switch to the final return. The type must be non-null,
     * since switching on a null enum throws. SHIELD and TOP read the message, so the message must
     * be non-null for those two types.
     */
    public static IQuickAction wrap(MessageItemView itemView, IMessage message, QuickActionType quickActionType) {
        switch (quickActionType){
            case COPY:

                return new CopyQuickAction(itemView,message);
            case BAN:
                return new BanQuickAction(itemView,message,true);
            case UNBAN:
                return new BanQuickAction(itemView,message,false);
            case SHIELD: {
                // The shield entry toggles. A sender who is already shielded gets a
                // ShieldQuickAction built with false; an unshielded sender, or a null sender, gets
                // one built with true.
                boolean isShield = false;
                if (message.getSender()!=null){
                    isShield = ChatApiManager.getInstance().getChatOp().isShieldFriend(message.getSender().getFriendId());
                }
                return new ShieldQuickAction(itemView,message,isShield == false);
            }
            case UNSHIELD:
                return new ShieldQuickAction(itemView,message,false);
            case REPORT_PHOTO:
                return new ReportPhotoQuickAction(itemView,message);
            case REPORT_MESSAGE:
                return new ReportMessageQuickAction(itemView,message);
            case RECALL:
                return new RecallQuickAction(itemView,message);
            case SAVE_PICTURE:
                return new SavePictureQuickAction(itemView,message);
            case FORWARD:
                return new ForwardQuickAction(itemView,message);
            case MUTILPLE_FORWARD:
                return new SelectQuickAction(itemView,message);
            case REPLY:{
                return new ReplyQuickAction(itemView,message);
            }
            case MUTE:
                return new MuteQuickAction(itemView,message);
            case TOP:{
                // only text and image messages can be pinned
                if (message.getType() == IMessage.Type.TEXT|| message.getType() == IMessage.Type.IMAGE){
                    return new TopQuickAction(itemView,message);
                }
            }
        }
        return null;
    }

    public void showDialog(String msg, String positiveStr, DialogInterface.OnClickListener positiveListener,
                           String negativeStr, DialogInterface.OnClickListener negativeListener) {
        // The dialog is attached to the activity held by ChatCommonManager; with no activity, or
        // one that is finishing, nothing is shown and neither listener can run.
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing())return;
        Dialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(positiveStr, positiveListener)
                .setNegativeButton(negativeStr, negativeListener).create();
        dialog.show();

        // The window is sized after show(). Its width is eight ninths of the screen in integer
        // math, so a 1080 px screen gives 1080*8/9 = 960 px, and the dialog is centred.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = UILibUtils.getScreenWidth(activity)*8/9;
            dialog.getWindow().setAttributes(lp);
        }
    }
}
