/*
 * Holds one community post of text, vote or calendar type, whose raw extStr JSON is decoded on
 * demand by parseExtra into the matching extra object; getCalendar and the translate paths trigger
 * that decoding when needed. translate() picks a target language, then sends calendar posts,
 * vote-option batches or the plain content to the translate API, and stores each result through
 * setTranslate as "language#text" in translateResult. getTranslatedLanguage and
 * getTranslatedContent split that string back apart. copyOtherValue moves translation state from
 * another instance onto this one. getVoteOverTime works out vote expiry from CommunityVoteBean's
 * resolved end time and caches it in doseVoteOverTime.
 */
package com.dalrolio.ecg.chat.community.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.helper.CommunityCalendarContentHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityClickExtraHelper;
import com.dalrolio.ecg.chat.community.helper.CommunitySendCoordinateHelper;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.translate.ITranslate;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.translate.model.TranslateData;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

import io.reactivex.Single;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityPostBean implements Serializable, Cloneable, ITranslate {
    private static final String TAG = "CommunityPostBean";

    /**
     * 有效
     */
    public static final int COMMUNITY_POST_STATUS_DEFAULT           = 1;
    /**
     * 删除
     */
    public static final int COMMUNITY_POST_STATUS_DELETE            = 2;
    /**
     * vote过期
     */
    public static final int COMMUNITY_POST_STATUS_VOTE_OVER_TIME    = 3;

    /**
     * 文本
     */
    public static final int POST_TYPE_TEXT                          = 1;
    /**
     * vote
     */
    public static final int POST_TYPE_VOTE                          = 2;
    /**
     * calendar
     */
    public static final int POST_TYPE_CALENDAR                      = 3;

    /**
     * titleType and contentType hold one of these two values, and each is passed with its raw
     * string to MessageExtraSpan.getContentByType, which turns the raw title or content into the
     * text shown.
     */
    public static final int TYPE_LANGUAGE_TEXT          = 1;
    public static final int TYPE_LANGUAGE_DIALOG_ID     = 2;

    /**
     * Separates target language from translated text in translateResult: "en" and "Hello" are
     * stored as "en#Hello". Readers split at the first '#', so a '#' inside the translated text
     * survives.
     */
    private static final String LANGUAGE_SPLIT_KEY              = "#";

    private static final long serialVersionUID                  = -5289119254146263490L;

    private String historyId;
    /**
     * Kept as the raw int; isTop() treats only the value 1 as pinned, and any other value as not
     * pinned.
     */
    private int isTop;
    private String announcementId;
    private String title;
    private int titleType;
    private String content;
    private int contentType;
    /**
     * Raw JSON whose shape depends on announcementType; parseExtra decodes it into textExtra, vote
     * or calendarExtra.
     */
    private String extStr;
    private String userId;
    private long createdTime;
    private long modifiedTime;
    private int suspensionStatus;
    private int status;
    private int announcementType;
    private int isOnlyR4OrR5;
    private int showType;
    private String gameEventId;
    private int gameEventType;
    private String sdkTypeParam;

    private String changeType;
    private String operatorId;
    /**
     * Cached expiry flag: once getVoteOverTime sets it to true, it is never recomputed, and only
     * setDoseVoteOverTime can clear it.
     */
    private boolean doseVoteOverTime;
    /**
     * When non-empty, getShowName shows this user in place of the author userId.
     */
    private String modifierId;
    
    /**
     * Either null or "targetLanguage#translatedText", as written by setTranslate.
     */
    private String translateResult;
    private String originalLanguage;
    private boolean showTranslate;
    private boolean translating;
    private CommunityAnnouncementContentExtra textExtra;
    private CommunityVoteBean vote;
    /**
     * 日历
     */
    private CommunityCalendarExtraBean calendarExtra;
    private int originServerId;  // 创建帖子的serverId
    private String allianceId;

    /**
     * Defaults give a valid plain-text post, so a bean whose type and status fields are never set
     * still reads as a valid text post.
     */
    public CommunityPostBean() {
        announcementType = POST_TYPE_TEXT;
        titleType = TYPE_LANGUAGE_TEXT;
        contentType = TYPE_LANGUAGE_TEXT;
        suspensionStatus = 0;
        status = COMMUNITY_POST_STATUS_DEFAULT;
        showType = 1;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public CommunityAnnouncementContentExtra getTextExtra() {
        return textExtra;
    }

    public void setTextExtra(CommunityAnnouncementContentExtra extra) {
        this.textExtra = extra;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public boolean isDoseVoteOverTime() {
        return doseVoteOverTime;
    }

    public void setDoseVoteOverTime(boolean doseVoteOverTime) {
        this.doseVoteOverTime = doseVoteOverTime;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public void setTop(int top) {
        isTop = top;
    }

    public String getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getSuspensionStatus() {
        return suspensionStatus;
    }

    public void setSuspensionStatus(int suspensionStatus) {
        this.suspensionStatus = suspensionStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * Uses modifiedTime only when it is positive: created 1000 and modified 0 gives 1000, while
     * modified 2000 gives 2000. getVoteEndTime also uses this value as the base for a vote's
     * duration.
     */
    public long getShowTime() {
        return modifiedTime > 0 ? modifiedTime : createdTime;
    }

    public String getExtStr() {
        return extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAnnouncementType() {
        return announcementType;
    }

    public void setAnnouncementType(int announcementType) {
        this.announcementType = announcementType;
    }

    public boolean isOnlyR4OrR5() {
        return isOnlyR4OrR5 == 1;
    }

    public void setIsOnlyR4OrR5(int isOnlyR4OrR5) {
        this.isOnlyR4OrR5 = isOnlyR4OrR5;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getGameEventId() {
        return gameEventId;
    }

    public void setGameEventId(String gameEventId) {
        this.gameEventId = gameEventId;
    }

    public int getGameEventType() {
        return gameEventType;
    }

    public void setGameEventType(int gameEventType) {
        this.gameEventType = gameEventType;
    }

    public String getSdkTypeParam() {
        return sdkTypeParam;
    }

    public void setSdkTypeParam(String sdkTypeParam) {
        this.sdkTypeParam = sdkTypeParam;
    }

    public String getTranslateResult() {
        return translateResult;
    }

    public void setTranslateResult(String translateResult) {
        this.translateResult = translateResult;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public boolean isShowTranslate() {
        return showTranslate;
    }

    public void setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
    }
    public boolean isTranslating() {
        return translating;
    }
    public void setTranslating(boolean translating) {
        this.translating = translating;
    }

    public CommunityVoteBean getVote() {
        return vote;
    }

    public void setVote(CommunityVoteBean vote) {
        this.vote = vote;
    }

    public CommunityCalendarExtraBean getCalendar() {
        // Decodes extStr lazily, only for calendar posts with non-empty extStr. If the JSON yields
        // null, the field stays null and every later call tries the parse again.
        if (this.calendarExtra == null && announcementType == POST_TYPE_CALENDAR && !TextUtils.isEmpty(extStr)) {
            parseExtra();
        }
        return calendarExtra;
    }

    public void setCalendar(CommunityCalendarExtraBean calendar) {
        this.calendarExtra = calendar;
    }

    public int getOriginServerId() {
        return originServerId;
    }

    public void setOriginServerId(int originServerId) {
        this.originServerId = originServerId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    /**
     * The last modifier, when known, takes the place of the author.
     */
    private String getShowUserId() {
        if (!TextUtils.isEmpty(modifierId)) {
            return modifierId;
        }
        return userId;
    }

    /**
     * Returns "" when there is no user id or UserManager has no cached user for it, so callers
     * never get null.
     */
    public String getShowName() {
        String showUserId = getShowUserId();
        if (TextUtils.isEmpty(showUserId)) return "";
        UserInfo userInfo = UserManager.getInstance().getUser(showUserId);
        if (userInfo == null) {
            return "";
        }
        return BaseFriend.wrap(userInfo).getName();
    }

    public String getShowTitle() {
        return MessageExtraSpan.getContentByType(title, titleType);
    }

    public String getSourceContent() {
        return MessageExtraSpan.getContentByType(content, contentType);
    }

    @Override
    public boolean isTranslated() {
        // A post counts as translated if any one of these holds: the content has a translation,
        // any vote option has one, or the calendar title has one.
        return !TextUtils.isEmpty(getTranslatedContent()) || hasTranslatedVoteOption() || hasTranslatedCalendarTitle();
    }

    public String getTranslatedLanguage() {
        // Returns null when nothing has been translated or the separator is missing; otherwise
        // returns the text before the first '#'.
        if (TextUtils.isEmpty(translateResult) || !translateResult.contains(LANGUAGE_SPLIT_KEY)) return null;
        return translateResult.substring(0, translateResult.indexOf(LANGUAGE_SPLIT_KEY));
    }

    /**
     * Returns true when any stored field changed, which tells the caller to refresh. The source
     * language is replaced only when it is non-empty and TranslateHelper.isSameLang says it
     * differs. The result is stored, and showTranslate switched on, only when both target and text
     * are non-empty. Any exception is logged and reported as false.
     */
    public boolean setTranslate(String sourceLanguage, String targetLanguage, String translateContent) {
        try {
            boolean bNeedRefresh = false;
            if (!TextUtils.isEmpty(sourceLanguage) && !TranslateHelper.isSameLang(sourceLanguage, this.originalLanguage)) {
                this.originalLanguage = sourceLanguage;
                bNeedRefresh = true;
            }

            if (!TextUtils.isEmpty(translateContent) && !TextUtils.isEmpty(targetLanguage)) {
                this.translateResult = targetLanguage + LANGUAGE_SPLIT_KEY + translateContent;
                showTranslate = true;
                bNeedRefresh = true;
            }
            return bNeedRefresh;
        } catch (Exception ex) {
            SDKLog.e(TAG, "setTranslate err:", ex);
        }
        return false;
    }

    @Override
    public String getTranslateTip() {
        return null;
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return false;
    }

    @Override
    public boolean isTranslateEnable() {
        return true;
    }

    @Override
    public Single<Boolean> translate() {
        if (!isTranslateEnable()) return Single.just(false);
        // The target is the system locale when the switch is on, otherwise the game language. An
        // empty language ends with false before any request is sent.
        String languageType = SwitchManager.get().isTranslateSystemLanguageEnable() ? LanguageManager.getInstance().getLocale(ChatCommonManager.getInstance().getContext()) : TranslateHelper.getGameLang();
        if (TextUtils.isEmpty(languageType)) {
            return Single.just(false);
        }

        // Calendar posts always take the calendar path, even when the vote-option switch is on.
        // With that switch on, every other post, including text posts, goes through the vote path,
        // which then sends only the content when there is no vote.
        if (announcementType == POST_TYPE_CALENDAR) {
            return translateWithCalendarTitle(languageType);
        }

        if (SwitchManager.get().isCommunityVoteTranslateOptionsEnable()) {
            // vote options 翻译
            return translateWithVoteOptions(languageType);
        }

        // Plain path: one request for the display content. A null response maps to false and
        // leaves the fields unchanged.
        String content = getSourceContent();
        return ChatApiManager.getInstance().getTranslate().translateText(content, languageType)
                .map(data -> {
                    if (data == null) return false;
                    return setTranslate(data.getSource(), languageType, data.getText());
                });
    }

    /**
     * Sends the content and the calendar's player title in one batch and maps the replies back by
     * position. With both present, reply 0 is the content and reply 1 is the title; with only the
     * title, reply 0 is the title.
     */
    private Single<Boolean> translateWithCalendarTitle(String languageType) {
        // getCalendar already parses calendar posts, so this runs only when that left
        // calendarExtra null, and it tries the parse again.
        if (getCalendar() == null) {
            parseExtra();
        }
        String content = getSourceContent();
        String playerTitle = CommunityCalendarContentHelper.getSourcePlayerTitle(this);
        List<String> texts = new ArrayList<>();
        boolean hasContent = !TextUtils.isEmpty(content);
        boolean hasPlayerTitle = !TextUtils.isEmpty(playerTitle);
        if (hasContent) {
            texts.add(content);
        }
        if (hasPlayerTitle) {
            texts.add(playerTitle);
        }
        // Empty strings are left out of the batch, so with neither text the method returns false
        // without a request.
        if (texts.isEmpty()) {
            return Single.just(false);
        }
        return ChatApiManager.getInstance().getTranslate().translateTexts(texts, languageType)
                .map(datas -> {
                    // All or nothing: a reply count that differs from the request, or any null or
                    // empty text, stores nothing and returns false.
                    if (datas == null || datas.size() != texts.size()) return false;
                    for (TranslateData data : datas) {
                        if (data == null || TextUtils.isEmpty(data.getText())) return false;
                    }
                    boolean bNeedRefresh = false;
                    int index = 0;
                    if (hasContent) {
                        TranslateData data = datas.get(index);
                        bNeedRefresh = setTranslate(data.getSource(), languageType, data.getText());
                        index += 1;
                    }
                    if (hasPlayerTitle) {
                        TranslateData data = datas.get(index);
                        CommunityCalendarExtraBean calendar = getCalendar();
                        // Makes an empty calendar when parsing gave none, so the title translation
                        // still has somewhere to be stored.
                        if (calendar == null) {
                            calendar = new CommunityCalendarExtraBean();
                            setCalendar(calendar);
                        }
                        // OR-ed in so that a refresh flagged by the content result is not lost.
                        bNeedRefresh |= calendar.setContentTitleTranslate(languageType, data.getText());
                    }
                    return bNeedRefresh;
                });
    }

    /**
     * getCalendar may parse extStr as a side effect.
     */
    private boolean hasTranslatedCalendarTitle() {
        CommunityCalendarExtraBean calendar = getCalendar();
        return calendar != null && calendar.isContentTitleTranslated();
    }

    /**
     * Stops at the first option that reports a translation; a null vote or null option list gives
     * false.
     */
    private boolean hasTranslatedVoteOption() {
        CommunityVoteBean voteBean = getVote();
        if (voteBean != null && voteBean.getOptions() != null) {
            for (VoteOptionBean voteOptionBean : voteBean.getOptions()) {
                if (voteOptionBean != null && voteOptionBean.isTranslated()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The content is always reply 0, even when empty. Options with empty text are skipped, and
     * voteOptions is kept parallel to texts starting at index 1. For options [A, "", B], texts is
     * [content, A, B], voteOptions is [A, B], reply 1 goes to A and reply 2 goes to B.
     */
    private Single<Boolean> translateWithVoteOptions(String languageType) {
        String content = getSourceContent();
        List<String> texts = new ArrayList<>();
        List<VoteOptionBean> voteOptions = new ArrayList<>();
        texts.add(content);
        // Parses the vote lazily, and only for vote posts that do not have one yet.
        if (announcementType == POST_TYPE_VOTE && getVote() == null) {
            parseExtra();
        }
        CommunityVoteBean vote = getVote();
        if (vote != null && vote.getOptions() != null) {
            for (VoteOptionBean option : vote.getOptions()) {
                if (option == null || TextUtils.isEmpty(option.getContent())) {
                    continue;
                }
                texts.add(option.getContent());
                voteOptions.add(option);
            }
        }
        if (texts.isEmpty()) {
            return Single.just(false);
        }
        return ChatApiManager.getInstance().getTranslate().translateTexts(texts, languageType)
                .map(datas -> {
                    // Same all-or-nothing rule as the calendar path: one bad reply drops the whole
                    // batch, options included.
                    if (datas == null || datas.size() != texts.size()) return false;
                    for (TranslateData data : datas) {
                        if (data == null || TextUtils.isEmpty(data.getText())) return false;
                    }
                    boolean bNeedRefresh = false;
                    TranslateData first = datas.get(0);
                    if (first != null && setTranslate(first.getSource(), languageType, first.getText())) {
                        bNeedRefresh = true;
                    }
                    int index = 1;
                    for (VoteOptionBean option : voteOptions) {
                        TranslateData data = datas.get(index++);
                        if (data != null && option.setTranslate(data.getSource(), languageType, data.getText())) {
                            bNeedRefresh = true;
                        }
                    }
                    return bNeedRefresh;
                });
    }

    @Override
    public String getTranslateMessage() {
        return getTranslatedContent();
    }

    @Override
    public String getOriginMessage() {
        return getSourceContent();
    }

    // translate content                
    /**
     * 获取翻译结果
     *
     * @return 翻译结果
     */
    public String getTranslatedContent() {
        // Returns the text after the first '#': "en#a#b" gives "a#b". Returns null when no
        // translation is stored.
        if (TextUtils.isEmpty(translateResult) || !translateResult.contains(LANGUAGE_SPLIT_KEY))
            return null;
        return translateResult.substring(translateResult.indexOf(LANGUAGE_SPLIT_KEY) + 1);
    }

    /**
     * Same shallow copy as clone(): vote, textExtra and calendarExtra stay shared with the
     * original.
     */
    public CommunityPostBean copyModel() {
        return clone();
    }

    /**
     * Carries translation state from another instance, such as an older copy of the same post,
     * onto this one. The calendar title translation is copied into this post's calendar, which is
     * created if missing. Vote option translations are not carried over. A null argument does
     * nothing.
     */
    public void copyOtherValue(CommunityPostBean communityPostBean) {
        if (communityPostBean == null) return;
        this.translateResult = communityPostBean.translateResult;
        this.originalLanguage = communityPostBean.originalLanguage;
        this.showTranslate = communityPostBean.showTranslate;
        this.translating = communityPostBean.translating;
        if (communityPostBean.getCalendar() != null) {
            CommunityCalendarExtraBean calendar = getCalendar();
            if (calendar == null) {
                calendar = new CommunityCalendarExtraBean();
                setCalendar(calendar);
            }
            calendar.copyTitleTranslate(communityPostBean.getCalendar());
        }
    }

    // Clone
    @Override
    public CommunityPostBean clone() {
        // Object.clone makes a field-by-field shallow copy. Since the class implements Cloneable,
        // the fallback to a fresh default bean runs only if that call throws.
        try {
            return (CommunityPostBean) super.clone();
        } catch (CloneNotSupportedException e) {
            SDKLog.e(TAG, "clone error", e);
        }
        return new CommunityPostBean();
    }

    /**
     * 解析extra字段信息
     */
    public void parseExtra() {
        // Does nothing when extStr is empty. Otherwise it overwrites only the field for the
        // current announcementType, leaving the other extras as they are; a failed decode leaves
        // that field null.
        if (!TextUtils.isEmpty(extStr)) {
            if (announcementType == POST_TYPE_TEXT) {
                textExtra = CommunitySendCoordinateHelper.fromExtStr(extStr);
                if (textExtra != null) {
                    // Hands the post and its decoded extra to
                    // CommunityClickExtraHelper.enrichClickExtraFromPost.
                    CommunityClickExtraHelper.enrichClickExtraFromPost(this, textExtra);
                }
            } else if (announcementType == POST_TYPE_VOTE) {
                vote = JSONHelper.fromJson(extStr, CommunityVoteBean.class);
                if (vote != null) {
                    // 根据选项的 hasVote 同步外层的投票状态
                    vote.getHasVote();
                    CommunityClickExtraHelper.enrichClickExtraFromPost(this, vote);
                }
            } else if (announcementType == POST_TYPE_CALENDAR) {
                calendarExtra = JSONHelper.fromJson(extStr, CommunityCalendarExtraBean.class);
            }
        }
    }

    /**
     * The vote is over when status is COMMUNITY_POST_STATUS_VOTE_OVER_TIME or the end time has
     * passed. A true result is cached; false is worked out again on every call, so a vote with end
     * time 0 and status 1 stays open and is checked again next time.
     */
    public boolean getVoteOverTime() {
        if (!doseVoteOverTime) {
            long endTime = getVoteEndTime();
            doseVoteOverTime = this.status == CommunityPostBean.COMMUNITY_POST_STATUS_VOTE_OVER_TIME
                    || isVoteExpired(endTime);
        }
        return doseVoteOverTime;
    }

    /**
     * Reads the vote field directly without calling parseExtra, so a vote post whose extStr has
     * not been parsed yet gives 0.
     */
    public long getVoteEndTime() {
        if (vote == null) return 0;
        return vote.getResolvedEndTime(getShowTime());
    }

    private boolean isVoteExpired(long endTime) {
        // An end time of 0 means unknown and never counts as expired; otherwise it is compared
        // with TimeManager's countdown clock for this vote.
        return endTime > 0 && endTime <= TimeManager.getInstance().getVoteCountdownNowMillis(vote);
    }

}
