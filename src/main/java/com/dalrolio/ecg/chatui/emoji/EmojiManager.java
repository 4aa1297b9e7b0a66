/*
 * A lazily created singleton that gathers emoji groups from its providers and indexes the chat,
 * GIF and game-resource emojis by code. It joins all codes into one regex, which is used to find
 * emojis in text, to render them as images, and to test whether a message is only emojis. Paid GIF
 * state arrives through notifyDynamicEmojiState or reinstall; EmojiHelper applies it and re-sorts
 * the groups into the derived lists. Weakly held callbacks are then told to refresh the panel.
 * Separately, a per-user counter in SharedPreferences decides whether the emoji tip shows, and
 * setConfig must run first to load it.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.impl.ChatEmojiProvider;
import com.dalrolio.ecg.chatui.emoji.impl.ChatEmojiReplacerImpl;
import com.dalrolio.ecg.chatui.emoji.impl.GameResourceProvider;
import com.dalrolio.ecg.chatui.emoji.impl.GifEmojiProvider;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 表情管理
 */
public class EmojiManager {
    private static final String TAG = "EmojiManager";
    private static final EmojiReplacer DEFAULT_REPLACER = new ChatEmojiReplacerImpl();
    //去掉聊天内容中的所有空格:某些用户会在点击表情后在表情的前后添加空格
    private static final Pattern SPACE_REMOVAL = Pattern.compile("[\\s]");
    /**
     * SharedPreferences file name; the two prefixes below get the current user's id appended, so
     * each user has their own tip version and click count.
     */
    private static final String EMOJI_FILE = "emoji_file";
    private static final String EMOJI_VERSION = "emoji_version_";
    private static final String EMOJI_SHOW_TIME = "emoji_show_time_";

    /**
     * Compared for exact equality in isLike.
     */
    public static final String likeStr = "[awesomeBigger]";

    /**
     * Holder idiom: the JVM builds the instance once, the first time getInstance reads this class,
     * so construction is lazy and needs no explicit lock.
     */
    private static class Instance {
        public static final EmojiManager instance = new EmojiManager();
    }

    public static EmojiManager getInstance() {
        return Instance.instance;
    }

    /**
     * Keyed by emoji code and filled only in install, for CHAT, GIF and GAME_RESOURCE groups; when
     * two emojis share a code, the later provider's entry replaces the earlier one.
     */
    private Map<String, Emoji> emojiMap;
    /**
     * Every group from every provider, in provider order, including types that are not put in the
     * map or regex.
     */
    private List<EmojiGroup> emojis;
    /**
     * This list and the four below are output lists handed to EmojiHelper.sortEmojiStateList,
     * which is given emojis as its source.
     */
    private List<EmojiGroup> availableEmojis = new ArrayList<>();
    private List<EmojiGroup> staticEmojis = new ArrayList<>();
    private List<EmojiGroup> lockHavePropsEmojis = new ArrayList<>();
    private List<EmojiGroup> lockNoPropsEmojis = new ArrayList<>();
    private List<EmojiGroup> unlockEmojis = new ArrayList<>();
    private List<EmojiProvider> providers;
    private EmojiReplacer emojiReplacer;
    private Pattern emojiPattern;
    private String regex;
    private RecentEmoji recentEmoji;
    /**
     * Last non-empty state list received; reinstall reapplies it to the rebuilt groups instead of
     * querying again.
     */
    public List<EmojiState> emojiStateList;

    /**
     * Weak references, so a registered panel does not stay in memory through this singleton;
     * cleared entries are pruned only in removeOnReinstallCallback.
     */
    private List<WeakReference<OnReinstallCallback>> callbacks = new ArrayList<>();


    private WeakReference<EmojiReinstallListener> emojiReinstallListenerRef;

    /**
     * initEmojiProvider must run before install, which reads providers. ChatUIManager must already
     * hold a context, because RecentEmojiManager is built from it here.
     */
    private EmojiManager() {
        emojis = new ArrayList<>();
        emojiMap = new LinkedHashMap<String, Emoji>();
        providers = new ArrayList<>();
        emojiReplacer = new ChatEmojiReplacerImpl();
        recentEmoji = new RecentEmojiManager(ChatUIManager.get().getContext());
        initEmojiProvider();
        install();
    }

    /**
     * 注入配置
     *
     * @param emojiVersion
     * @param emojiShowTimes
     */
    public void setConfig(int emojiVersion, int emojiShowTimes) {
        this.emojiVersion = emojiVersion;
        this.emojiShowTimes = emojiShowTimes == 0 ? 1 : emojiShowTimes + 1;
        initEmojiVersion(emojiVersion, emojiShowTimes);
    }

    private int emojiVersion;

    private int emojiShowTimes;

    /**
     * Version last stored for the current user, loaded by initEmojiVersion.
     */
    private int currentVersion;

    /**
     * Tip clicks counted since currentVersion was stored.
     */
    private int currenShowTimes;

    /**
     * 是否展示表情tip
     */
    public boolean isShowEmojiTip() {
        return currentVersion <= emojiVersion && currenShowTimes < emojiShowTimes;
    }

    /**
     * 当点击表情时，保存点击次数
     */
    public void onEmojiClick() {
        if (!isShowEmojiTip()) {
            return;
        }
        currenShowTimes++;
        saveEmojiVersion(currentVersion, currenShowTimes);
    }

    /**
     * 安装表情
     */
    private synchronized void install() {
        StringBuilder builder = new StringBuilder();
        for (EmojiProvider provider : providers) {
            List<EmojiGroup> groups = provider.getEmojis();
            for (EmojiGroup emoArray : groups) {
                emojis.add(emoArray);
                if (emoArray.getType() == Emoji.Type.CHAT
                        || emoArray.getType() == Emoji.Type.GIF
                        || emoArray.getType() == Emoji.Type.GAME_RESOURCE) {
                    List<?> childDatas = emoArray.getEmojis();
                    for (Object o : childDatas) {
                        if (o instanceof Emoji) {
                            Emoji emoji = (Emoji) o;
                            builder.append(formatRegExp(emoji.getUnicode()));
                            builder.append("|");
                            emojiMap.put(emoji.getUnicode(), emoji);
                        }
                    }
                }
            }
        }
        //表情列表-按规则排序
        EmojiHelper.sortEmojiStateList(emojis,availableEmojis, staticEmojis,unlockEmojis, lockHavePropsEmojis, lockNoPropsEmojis);

        // Drops the trailing "|". When no code was added, emojiPattern stays null, and
        // findAllEmojis and isOnlyEmojis then return their empty results.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            regex = builder.toString();
            emojiPattern = Pattern.compile(regex);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "emoji patter regex: " + regex);
            }
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "emoji patter regex is null.");
            }
        }

    }

    /**
     * 重新安装表情包
     */
    public synchronized void reinstall() {
        release();
        install();
        if (SwitchManager.get().isPaidGifEnable()) {
            if (emojiStateList != null && emojiStateList.size() > 0) {
                EmojiHelper.wrapEmojiStateList(emojiStateList, emojis);
                EmojiHelper.sortEmojiStateList(emojis, availableEmojis, staticEmojis,unlockEmojis, lockHavePropsEmojis, lockNoPropsEmojis);
            }else {
                //如果本地没有 主动向应用层去拉取
                UnityManager.get().getAPI().queryDynamicEmojiState();
            }
        }
        refreshEmojiPanel();
        EmojiReinstallListener reinstallListener = emojiReinstallListenerRef != null ? emojiReinstallListenerRef.get() : null;
        if (reinstallListener != null) {
            reinstallListener.onEmojiReinstallCompleted();
        }
    }

    /**
     * 添加表情重新安装回调
     */
    public void addOnReinstallCallback(OnReinstallCallback callback) {
        WeakReference<OnReinstallCallback> weakRef = new WeakReference<>(callback);
        callbacks.add(weakRef);
    }

    /**
     * Walks backwards so that removing an entry does not skip the one after it. Matches by
     * identity and also drops entries whose referent has been collected.
     */
    public void removeOnReinstallCallback(OnReinstallCallback ref) {
        if (callbacks != null) {
            //reversed traversal
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                WeakReference<OnReinstallCallback> callbackRef = callbacks.get(i);
                if (callbackRef.get() != null) {
                    if (callbackRef.get() == ref) {
                        callbacks.remove(callbackRef);
                    }
                } else {
                    callbacks.remove(callbackRef);
                }
            }
        }
    }

    /**
     * Called by refreshEmojiPanel, after a reinstall or a state update.
     */
    public interface OnReinstallCallback {
        void onReinstallCompleted();
    }

    /**
     * A null argument is ignored rather than clearing the listener; use
     * removeEmojiReinstallListener for that. Only one listener is kept, and a new one replaces the
     * old.
     */
    public void setEmojiReinstallListenerRef(EmojiReinstallListener listener) {
        if (listener != null) {
            emojiReinstallListenerRef = new WeakReference<>(listener);
        }
    }

    public void removeEmojiReinstallListener() {
        if (emojiReinstallListenerRef != null) {
            emojiReinstallListenerRef = null;
        }
    }

    /**
     * Provider order sets the group order and the regex order. An exception stops later providers
     * from being added but keeps those already added. The lucky-wheel switch is read only once,
     * when the singleton is built.
     */
    private void initEmojiProvider() {
        try {
            providers.add(new ChatEmojiProvider());
            providers.add(new GifEmojiProvider());

            if (SwitchManager.get().isLuckyWheelEnable()) {
                providers.add(new GameResourceProvider());
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initEmojiProvider err:", e);
            }
        }
    }

    public List<EmojiGroup> getEmojis() {
        return emojis;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<EmojiGroup> getAvailableEmojis() {
        if (availableEmojis == null) {
            availableEmojis = new ArrayList<>();
        }
        return availableEmojis;
    }

    public RecentEmoji getRecentEmoji() {
        return recentEmoji;
    }

    /**
     * 是否支持最近表情功能
     */
    public boolean isSupportRecentEmoji() {
        return !SwitchManager.get().isDisableRecentEmoji();
    }

    public boolean isEmojiEnable() {
        return !SwitchManager.get().isDisableEmoji();
    }

    /**
     * This overload and the three below route to emojiReplacer, with null paddings where none is
     * given. They must not be called after destroy, which sets emojiReplacer to null.
     */
    public void replaceWithImages(Context context, SpannableStringBuilder text, float emojiSize, float layoutHeight) {
        replaceWithImages(context, text, emojiSize, layoutHeight, null);
    }

    public void replaceWithImages(Context context, SpannableStringBuilder text, float emojiSize, float layoutHeight, final RectF paddings) {
        emojiReplacer.replaceWithImages(context, text, emojiSize, layoutHeight, paddings, DEFAULT_REPLACER);
    }

    public void replaceWithImages(Context context, Spannable text, float emojiSize, float layoutHeight) {
        replaceWithImages(context, text, emojiSize, layoutHeight, null);
    }

    public void replaceWithImages(Context context, Spannable text, float emojiSize, float layoutHeight, final RectF paddings) {
        emojiReplacer.replaceWithImages(context, text, emojiSize, layoutHeight, paddings, DEFAULT_REPLACER);
    }

    /**
     * Null when no code was registered, or after release or destroy.
     */
    public Pattern getEmojiPattern() {
        return emojiPattern;
    }

    /**
     * Ranges run from match start to match end, exclusive. For example, "hi[a]" with code "[a]"
     * yields 2 to 5. A match whose text is missing from the map is skipped. The local list shadows
     * the field of the same name.
     */
    public List<EmojiRange> findAllEmojis(CharSequence text) {
        List<EmojiRange> emojis = new ArrayList<>();
        if (emojiPattern == null || TextUtils.isEmpty(text))
            return emojis;
        Matcher matcher = emojiPattern.matcher(text);
        while (matcher.find()) {
            CharSequence emojiText = text.subSequence(matcher.start(), matcher.end());
            Emoji emoji = findEmoji(emojiText);
            if (emoji != null) {
                emojis.add(new EmojiRange(matcher.start(), matcher.end(), emoji));
            }

        }
        return emojis;
    }

    protected Emoji findEmoji(CharSequence emojiText) {
        return emojiMap.get(emojiText.toString());
    }

    /**
     * Returns -1 when the code is unknown.
     */
    public int findEmojiRes(CharSequence emojiText) {
        Emoji emoji = emojiMap.get(emojiText.toString());
        if (emoji != null) {
            return emoji.getResId();
        }
        return -1;
    }

    /**
     * The image file, from a downloaded expression pack, of the emoji with this name (its code
     * without the brackets, as a GIF message's content is passed); null when there is none.
     */
    public String findEmojiLocalPath(CharSequence emojiText) {
        Emoji emoji = emojiMap.get("[" + emojiText + "]");
        return emoji != null ? emoji.getLocalPath() : null;
    }

    /**
     * The singleton stays in place, so later getInstance calls return this emptied instance until
     * reinstall rebuilds the groups; emojiReplacer is not restored by reinstall.
     */
    public synchronized void destroy() {
        release();
        emojiReplacer = null;
    }

    /**
     * Leaves the sorted lists, emojiStateList and the callbacks as they are.
     */
    private synchronized void release() {
        emojis.clear();
        emojiMap.clear();
        emojiPattern = null;
    }

    /**
     * A stored version at or above the configured one keeps the stored click count. A lower one is
     * replaced: for example, stored 2 and configured 3 sets version 3 with count 0 and persists
     * it. Any exception, such as no current friend, is logged, and the fields keep whatever was
     * read before it.
     */
    private void initEmojiVersion(int emojiVersion, int emojiShowTimes) {
        try {
            String userId = ChatApiManager.getInstance().getFriendManager().getCurrentFriend().getFriendId();
            SharedPreferences sharedPreferences = ChatUIManager.get().getContext().getSharedPreferences(EMOJI_FILE, Context.MODE_PRIVATE);
            currentVersion = sharedPreferences.getInt(EMOJI_VERSION + userId, 0);
            currenShowTimes = sharedPreferences.getInt(EMOJI_SHOW_TIME + userId, 0);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "currentVersion:" + currentVersion + ", currenShowTimes:" + currenShowTimes + ", emojiVersion:" + emojiVersion + ", emojiShowTimes:" + emojiShowTimes);
            }
            if (currentVersion >= emojiVersion) {
                return;
            }
            currentVersion = emojiVersion;
            currenShowTimes = 0;
            saveEmojiVersion(emojiVersion, currenShowTimes);
        } catch (Exception e) {
            SDKLog.e(TAG, "initEmojiVersion err:", e);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void saveEmojiVersion(int emojiVersion, int emojiShowTimes) {
        try {
            String userId = ChatApiManager.getInstance().getFriendManager().getCurrentFriendId();
            SharedPreferences sharedPreferences = ChatUIManager.get().getContext().getSharedPreferences(EMOJI_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(EMOJI_VERSION + userId, emojiVersion);
            editor.putInt(EMOJI_SHOW_TIME + userId, emojiShowTimes);
            editor.apply();
        } catch (Exception e) {
            SDKLog.e(TAG, "saveEmojiVersion err:", e);
        }
    }

    /**
     * 输入表情
     *
     * @param editText
     * @param emoji
     */
    public static void input(EditText editText, Emoji emoji) {
        if (emoji == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emoji.getUnicode());
        } else {
            //Unselected
            if (start == end) {
                //Set emoji in the cursor position
                editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode(), 0, emoji.getUnicode().length());
            } else {
                //selected
                //Replace the selected text with the emoji
                editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode(), 0, emoji.getUnicode().length());
            }
        }
    }

    /**
     * Regex finds never overlap, so the summed match lengths equal the stripped length only when
     * matches cover every character. For example, "[a] [b]" strips to "[a][b]", with 6 against 3
     * plus 3, which gives true; "[a]x" gives 4 against 3. Text that is exactly one GIF code
     * returns false, while several GIF codes together are not found as one key and stay true. Any
     * exception returns false.
     */
    public static boolean isOnlyEmojis(CharSequence content) {
        boolean onlyEmojis = false;
        try {

            if (!EmojiManager.getInstance().isEmojiEnable()) {
                return false;
            }

            if (TextUtils.isEmpty(content)) {
                return false;
            }

            //去掉所有空格
            String spaceRemovalContent = SPACE_REMOVAL.matcher(content).replaceAll(Matcher.quoteReplacement(""));
            final Pattern emojiPattern = EmojiManager.getInstance().getEmojiPattern();
            if (emojiPattern == null) {
                return false;
            }

            // Compares the length of the text with whitespace removed against its match length,
            // so whitespace around the emojis is ignored.
            int contentLength = spaceRemovalContent.length();
            int emojiLength = 0;
            Matcher matcher = emojiPattern.matcher(spaceRemovalContent);
            while (matcher.find()) {
                emojiLength += matcher.end() - matcher.start();
            }
            onlyEmojis = contentLength == emojiLength;

            //判断只有一个动态表情时
            if (onlyEmojis) {
                Emoji emoji = EmojiManager.getInstance().findEmoji(spaceRemovalContent);
                if (emoji != null && emoji.getType() == Emoji.Type.GIF) {
                    onlyEmojis = false;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isOnlyEmojis err:", e);
            return false;
        }
        return onlyEmojis;
    }

    /**
     * 判断是否为点赞表情
     *
     * @param content
     * @return
     */
    public static boolean isLike(CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return likeStr.equals(content);
    }

    /**
     * Backslashes are doubled first, so the backslashes added for the other characters are not
     * doubled again; for example, "[ok]" becomes "\[ok\]". Null or blank input is returned
     * unchanged.
     */
    private static String formatRegExp(String regExp) {
        if (isBlank(regExp)) {
            return regExp;
        }
        regExp = regExp.replace("\\", "\\\\").replace("*", "\\*").replace("+", "\\+").replace("|", "\\|")
                .replace("{", "\\{").replace("}", "\\}").replace("(", "\\(").replace(")", "\\)")
                .replace("^", "\\^").replace("$", "\\$").replace("[", "\\[").replace("]", "\\]")
                .replace("?", "\\?").replace(",", "\\,").replace(".", "\\.").replace("&", "\\&");
        return regExp;
    }

    /**
     * True for null, empty or all-whitespace input.
     */
    private static boolean isBlank(String str) {
        int strLen;
        if (str != null && (strLen = str.length()) != 0) {
            for (int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * The list is saved even when there are no groups yet, so a later reinstall can apply it. When
     * groups exist, the state is applied, they are re-sorted, and the panels are refreshed.
     */
    public void notifyDynamicEmojiState(List<EmojiState> emojiStateList) {
        //开关控制是否支持动态表情
        if (!SwitchManager.get().isPaidGifEnable() || emojiStateList == null || emojiStateList.size() <= 0) {
            return;
        }
        this.emojiStateList = emojiStateList;

        if (emojis == null || emojis.size() <= 0 || callbacks == null) {
            return;
        }

        //更新数据源
        EmojiHelper.wrapEmojiStateList(emojiStateList, emojis);

        //根据数据源排序emojiList中的表情
        EmojiHelper.sortEmojiStateList(emojis, availableEmojis, staticEmojis,unlockEmojis, lockHavePropsEmojis, lockNoPropsEmojis);

        refreshEmojiPanel();
    }

    /**
     * Collected references are skipped but not removed here. The list is walked with an enhanced
     * for loop, so a callback must not add or remove registrations from inside
     * onReinstallCompleted.
     */
    public void refreshEmojiPanel() {
        //刷新表情板
        if (callbacks != null && callbacks.size() > 0) {
            for (WeakReference<OnReinstallCallback> callbackRef : callbacks) {
                OnReinstallCallback callback = callbackRef != null ? callbackRef.get() : null;
                if (callback != null) {
                    callback.onReinstallCompleted();
                }
            }
        }
    }

    /**
     * This and getStaticEmojis return live lists filled by the sort in install, reinstall and
     * notifyDynamicEmojiState.
     */
    public List<EmojiGroup> getUnlockEmojis() {
        return unlockEmojis;
    }
    public List<EmojiGroup> getStaticEmojis() {
        return staticEmojis;
    }
}
