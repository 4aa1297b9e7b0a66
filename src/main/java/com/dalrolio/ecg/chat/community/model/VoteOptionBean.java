/*
 * Models one vote option: its id, its text, the users who picked it and an optional translation.
 * The vote count and the percentage both come from the size of userList. getHasVote scans userList
 * for the current user id from UserManager and caches a match in isVote. setTranslate packs a
 * translation into one 'language#text' string, and getTranslatedContent splits it back out for
 * getDisplayContent and isTranslated.
 */
package com.dalrolio.ecg.chat.community.model;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.user.UserManager;

import java.io.Serializable;
import java.util.List;

public class VoteOptionBean implements Serializable {

    /**
     * Reading splits at the first '#', so a '#' inside the translated text is kept: 'en#a#b'
     * yields 'a#b'.
     */
    private static final String LANGUAGE_SPLIT_KEY = "#";

    private static final long serialVersionUID = -3995337213088852091L;

    /**
     * 选项Id
     */
    private Integer id;
    /**
     * 选项内容
     */
    private String content;
    /**
     * 投票人员
     */
    private List<VoteUser> userList;

    /**
     * 原始语言
     */
    private String originalLanguage;

    /**
     * 翻译结果, 格式为 '目标语言#翻译内容'
     */
    private String translateResult;

    /**
     * 是否投票了
     */
    private boolean isVote;

    /**
     * 返回投票选项描述文字
     */
    public String getVoteOptionDes() {
        return getVoteOptionDes(false);
    }

    /**
     * 返回投票选项描述文字
     *
     * @param translated 是否使用翻译过后的内容
     */
    public String getVoteOptionDes(boolean translated) {
        // For example, id 2 and content 'Yes' give '2.Yes'; a null id is printed as 'null.' by
        // string concatenation.
        return id + "." + getDisplayContent(translated);
    }

    /**
     * 返回投票人数 文本
     */
    public String getVoteNumS() {
        return String.valueOf(getVoteNum());
    }

    /**
     * 返回投票人数
     */
    private int getVoteNum() {
        // A null userList counts as zero votes rather than throwing.
        return userList == null ? 0 : userList.size();
    }


    /**
     * 返回投票百分比
     *
     * @param votersCount 总投票人数
     * @return 最大100%
     */
    public int getVoteProgress(Integer votersCount) {
        // A null, zero or negative total returns 100 instead of dividing by it.
        if (votersCount == null || votersCount <= 0) {
            return 100;
        }
        // Float division and then truncation: 1 voter out of 3 gives 33.33, which becomes 33.
        final int probablePer = (int) (getVoteNum() / votersCount.floatValue() * 100);
        // For example, 5 voters against a total of 4 gives 125, which is capped to 100.
        return Math.min(probablePer, 100);//取最小, 防止计算的百分比大于100
    }

    /**
     * 返回当前用户是否投过票, 在投票人员中找到当前用户时同时更新 isVote
     *
     * @return boolean
     */
    public boolean getHasVote() {
        // Once isVote is true the scan is skipped; a miss is not cached, so each call while isVote
        // is false scans the list again.
        if (!isVote && userList != null) {
            String userId = UserManager.getInstance().getCurrentUserId();
            for (VoteUser user : userList) {
                if (user != null && TextUtils.equals(user.getUserId(), userId)) {
                    isVote = true;
                    return true;
                }
            }
        }
        return isVote;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public List<VoteUser> getUserList() {
        return userList;
    }

    public void setUserList(List<VoteUser> userList) {
        this.userList = userList;
    }

    /**
     * 翻译结果
     *
     * @param originalLanguage 原始语言
     * @param translatedLanguage 翻译后的语言
     * @param translatedContent 翻译后的内容
     * @return 是否成功设置
     */
    public boolean setTranslate(String originalLanguage, String translatedLanguage, String translatedContent) {
        // An empty language or empty text returns false and leaves any earlier translation and
        // originalLanguage as they were.
        if (TextUtils.isEmpty(translatedContent) || TextUtils.isEmpty(translatedLanguage)) { // 翻译结果异常处理
            return false;
        }
        this.originalLanguage = originalLanguage;
        this.translateResult = (translatedLanguage + LANGUAGE_SPLIT_KEY + translatedContent);
        return true;
    }

    public String getTranslatedContent() {
        if (!TextUtils.isEmpty(translateResult) && translateResult.contains(LANGUAGE_SPLIT_KEY)) {
            // Everything after the first separator is returned; for 'fr#Oui' the result is 'Oui'.
            return translateResult.substring(translateResult.indexOf(LANGUAGE_SPLIT_KEY) + 1);
        }
        return null;
    }

    /**
     * 是否显示翻译的版本
     */
    public String getDisplayContent(boolean translated) {
        String translatedContent = getTranslatedContent();
        // Falls back to the original content when no translation is requested or when the stored
        // translation is empty.
        return (translated && !TextUtils.isEmpty(translatedContent)) ? translatedContent : content;
    }

    public boolean isTranslated() {
        return !TextUtils.isEmpty(getTranslatedContent());
    }
}
