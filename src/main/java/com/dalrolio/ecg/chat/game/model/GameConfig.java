/*
 * Holds one game's boolean feature switches, such as private chat, alliance, red packets, voice,
 * half screen, reply, group chat and message pinning. The no-argument constructor supplies a
 * default set. The eleven-argument constructor fixes forceInit, languageEnable and globalEnable to
 * false. Both end in the fourteen-argument constructor, which assigns every field. fromJson builds
 * an instance from a JSON string and returns null instead of throwing, so the caller must supply a
 * fallback. Every flag except forceInit has a setter, so a built config can still be changed;
 * forceInit is final and has none.
 */
package com.dalrolio.ecg.chat.game.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;

/**
 * 各个游戏的差异配置信息
 */
public class GameConfig {
    /**
     * 是否在推送中开启受最后一条消息的读取状态影响
     */
    private boolean notifyLastMessageEnable;
    /**
     * 是否开启私聊功能
     */
    private boolean mateEnable;
    /**
     * 是否强制初始化
     */
    private final boolean forceInit;
    /**
     * 是否开启联盟功能
     */
    private boolean allianceEnable;
    /**
     * 是否开启语言界面
     */
    private boolean languageEnable;
    /**
     * 是否开启全局聊天界面按钮
     */
    private boolean globalEnable = false;
    /**
     * 是否开启聊天界面的红包按钮
     */
    private boolean redPackageEnable;
    /**
     * 是否显示红包提示
     */
    private boolean isShowRedPackageTips;
    /**
     * 是否开启聊天语音功能
     */
    private boolean isVoiceEnable;
    /**
     * oneStoreTips功能
     */
    private boolean oneStoreTipsEnable;
    /**
     * 聊天界面半屏功能
     */
    private boolean isHalfScreenEnable;
    /**
     * 是否开启android的回复功能
     */
    private boolean isAndroidReplyInfoEnable;
    /**
     * 是否可以创建群组功能
     */
    private boolean isCanGroupChat;
    /**
     * 是否开启置顶功能
     */
    private boolean messageTopEnable;


    /**
     * 默认配置信息
     */
    public GameConfig() {
        // The positional defaults go to the eleven-argument constructor: notify-last-message, mate
        // and alliance on; red package, red-package tips, voice, oneStore tips and half screen
        // off; Android reply, group chat and message pinning on. That constructor then adds
        // forceInit, languageEnable and globalEnable as false.
        this(true, true, true, false, false, false, false, false, true, true, true);
    }

    /**
     * 未传入的 forceInit、languageEnable、globalEnable 默认为 false
     */
    public GameConfig(boolean notifyLastMessageEnable, boolean mateEnable, boolean allianceEnable,
                      boolean redPackageEnable, boolean showRedPackageTips, boolean isVoiceEnable,
                      boolean oneStoreTipsEnable, boolean isHalfScreenEnable, boolean isAndroidReplyInfoEnable, boolean isCanGroupChat,
                      boolean messageTopEnable) {
        // Inserts false at the forceInit slot (third) and at languageEnable and globalEnable
        // (fifth and sixth), so the same flag sits at a different position in each constructor.
        // Because every argument is boolean, a misplaced value still compiles.
        this(notifyLastMessageEnable, mateEnable, false, allianceEnable, false, false,
                redPackageEnable, showRedPackageTips, isVoiceEnable, oneStoreTipsEnable, isHalfScreenEnable,
                isAndroidReplyInfoEnable, isCanGroupChat, messageTopEnable);
    }

    /**
     * 完整的配置信息
     *
     * @param notifyLastMessageEnable
     * @param mateEnable
     * @param forceInit
     * @param allianceEnable
     * @param languageEnable
     * @param globalEnable
     * @param redPackageEnable
     * @param showRedPackageTips
     * @param isVoiceEnable
     * @param oneStoreTipsEnable
     * @param isHalfScreenEnable
     * @param isAndroidReplyInfoEnable
     * @param isCanGroupChat
     * @param messageTopEnable
     */
    public GameConfig(boolean notifyLastMessageEnable, boolean mateEnable,
                      boolean forceInit, boolean allianceEnable, boolean languageEnable, boolean globalEnable,
                      boolean redPackageEnable, boolean showRedPackageTips, boolean isVoiceEnable,
                      boolean oneStoreTipsEnable, boolean isHalfScreenEnable, boolean isAndroidReplyInfoEnable,
                      boolean isCanGroupChat, boolean messageTopEnable) {
        super();
        this.notifyLastMessageEnable = notifyLastMessageEnable;
        this.mateEnable = mateEnable;
        // forceInit is final and has no setter, so this class gives no way to change it after
        // construction.
        this.forceInit = forceInit;
        this.allianceEnable = allianceEnable;
        this.languageEnable = languageEnable;
        this.globalEnable = globalEnable;
        this.redPackageEnable = redPackageEnable;
        this.isShowRedPackageTips = showRedPackageTips;
        this.isVoiceEnable = isVoiceEnable;
        this.oneStoreTipsEnable = oneStoreTipsEnable;
        this.isHalfScreenEnable = isHalfScreenEnable;
        this.isAndroidReplyInfoEnable = isAndroidReplyInfoEnable;
        this.isCanGroupChat = isCanGroupChat;
        this.messageTopEnable = messageTopEnable;
    }

    public boolean isMessageTopEnable() {
        return messageTopEnable;
    }

    public void setMessageTopEnable(boolean messageTopEnable) {
        this.messageTopEnable = messageTopEnable;
    }

    public boolean isVoiceEnable() {
        return isVoiceEnable;
    }

    public void setVoiceEnable(boolean openVoice) {
        this.isVoiceEnable = openVoice;
    }

    public boolean isShowRedPackageTips() {
        return isShowRedPackageTips;
    }

    public void setShowRedPackageTips(boolean showRedPackageTips) {
        this.isShowRedPackageTips = showRedPackageTips;
    }

    public void setNotifyLastMessageEnable(boolean notifyLastMessageEnable) {
        this.notifyLastMessageEnable = notifyLastMessageEnable;
    }

    public void setMateEnable(boolean mateEnable) {
        this.mateEnable = mateEnable;
    }

    public void setLanguageEnable(boolean languageEnable) {
        this.languageEnable = languageEnable;
    }

    public void setAllianceEnable(boolean allianceEnable) {
        this.allianceEnable = allianceEnable;
    }

    public boolean isLanguageEnable() {
        return languageEnable;
    }

    public boolean isGlobalEnable() {
        return globalEnable;
    }

    public void setGlobalEnable(boolean globalEnable) {
        this.globalEnable = globalEnable;
    }

    public boolean isNotifyLastMessageEnable() {
        return notifyLastMessageEnable;
    }

    public boolean isMateEnable() {
        return mateEnable;
    }

    public boolean isAllianceEnable() {
        return allianceEnable;
    }

    public boolean isForceInit() {
        return forceInit;
    }

    public boolean isRedPackageEnable() {
        return redPackageEnable;
    }

    public void setRedPackageEnable(boolean enable) {
        this.redPackageEnable = enable;
    }

    public boolean isCanGroupChat() {
        return isCanGroupChat;
    }

    public void setCanGroupChat(boolean canGroupChat) {
        this.isCanGroupChat = canGroupChat;
    }

    public boolean isHalfScreenEnable() {
        return isHalfScreenEnable;
    }

    public void setHalfScreenEnable(boolean halfScreenEnable) {
        this.isHalfScreenEnable = halfScreenEnable;
    }

    public boolean isOneStoreTipsEnable() {
        return oneStoreTipsEnable;
    }

    public void setOneStoreTipsEnable(boolean enable) {
        this.oneStoreTipsEnable = enable;
    }

    /**
     * This accessor pair is named ReplyInfoEnable but reads and writes isAndroidReplyInfoEnable,
     * which the full constructor fills from its twelfth argument.
     */
    public boolean isReplyInfoEnable() {
        return isAndroidReplyInfoEnable;
    }

    public void setReplyInfoEnable(boolean isAndroidReplyInfoEnable) {
        this.isAndroidReplyInfoEnable = isAndroidReplyInfoEnable;
    }

    public static GameConfig fromJson(String json) {
        try {
            // Null and empty strings both count as empty here and return null without reaching the
            // parser.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return JSONHelper.fromJson(json, GameConfig.class);
        } catch (Exception e) {
            return null;
        }
    }
}
