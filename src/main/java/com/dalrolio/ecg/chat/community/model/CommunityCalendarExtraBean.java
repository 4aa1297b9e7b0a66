/*
 * Serializable extra data for a calendar post: title, visibility flag, member list, start time,
 * duration and schedule status. It also keeps a title translation stored as one "lang#text"
 * string. setContentTitleTranslate writes that string, getTranslatedContentTitle returns the part
 * after the first "#", and copyTitleTranslate takes the string over from another bean.
 */
package com.dalrolio.ecg.chat.community.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CommunityCalendarExtraBean implements Serializable {

    private static final long serialVersionUID = 4729183364510287741L;
    /**
     * 日程可见范围
     * 1 所有人
     */
    public static final int ALL_MEMBERS = 1;

    /**
     * 未开启
     */
    public static final int SCHEDULE_STATUS_NOT_STARTED = 1;
    /**
     * 进行中
     */
    public static final int SCHEDULE_STATUS_ONGOING = 2;
    /**
     * 已结束
     */
    public static final int SCHEDULE_STATUS_ENDED = 3;

    private String contentTitle;


    /**
     * 标题翻译结果，格式 语言简码#翻译结果
     */
    private String contentTitleTranslateResult;

    /**
     * 日程可见范围
     */
    private int isAllMembers;

    private List<String> members;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 活动持续时间
     */
    private long duration;
    /**
     * 日程状态
     */
    private int scheduleStatus;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }


    private static final String LANGUAGE_SPLIT_KEY = "#";

    /**
     * Both the language and the text must be non-empty; otherwise nothing changes and false is
     * returned. For example, ("en","Raid") stores "en#Raid".
     */
    public boolean setContentTitleTranslate(String lang,String translateText){
        if(!TextUtils.isEmpty(translateText) && !TextUtils.isEmpty(lang)){
            contentTitleTranslateResult = lang + LANGUAGE_SPLIT_KEY + translateText;
            return true;
        }else{
            return false;
        }
    }

    /**
     * The split is at the first "#", so a "#" inside the text survives: "en#A#B" returns "A#B".
     * The result is null when nothing is stored or there is no "#", and "en#" returns "".
     */
    public String getTranslatedContentTitle(){
        if(!TextUtils.isEmpty(contentTitleTranslateResult) && contentTitleTranslateResult.contains(LANGUAGE_SPLIT_KEY)){
            return contentTitleTranslateResult.substring(contentTitleTranslateResult.indexOf(LANGUAGE_SPLIT_KEY) + 1);
        }
        return null;
    }

    /**
     * A stored value such as "en#" counts as not translated because its text part is empty.
     */
    public boolean isContentTitleTranslated(){
        return !TextUtils.isEmpty(getTranslatedContentTitle());
    }


    /**
     * The raw string is copied, language prefix included. A null source leaves the current value
     * alone, but a source with no translation clears this one to null.
     */
    public void copyTitleTranslate(CommunityCalendarExtraBean translatedExtraBean){
        if(translatedExtraBean == null){
            return;
        }
        contentTitleTranslateResult = translatedExtraBean.contentTitleTranslateResult;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public int getIsAllMembers() {
        return isAllMembers;
    }

    public void setIsAllMembers(int isAllMembers) {
        this.isAllMembers = isAllMembers;
    }

    /**
     * Only the value 1 counts; 0, the default for a new bean, and any other value give false.
     */
    public boolean isAllMembers() {
        return isAllMembers == ALL_MEMBERS;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }
}
