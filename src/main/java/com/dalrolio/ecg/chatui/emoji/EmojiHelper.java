/*
 * Static helpers for the emoji panel. They attach server-side states to GIF groups, sort groups
 * into display buckets, apply a saved GIF order, and save a new order after a drag.
 * wrapEmojiStateList should run before sortEmojiStateList, because the lockNoProps bucket only
 * takes groups that carry a state. moveGifEmoj writes the "gif_expression_order" preference, and
 * sortEmojiStateList reads it when the drag switch is on. getEmojisSize and moveGifEmoj work on
 * EmojiManager's shared lists.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmojiGroup;

import java.util.ArrayList;
import java.util.List;

public class EmojiHelper {
    /**
     * 组装GIF表情列表EmojiGroup的EmojiState
     *
     * @param emojiStateList 获取GIF表情状态信息列表
     * @param emojis         EmojiGroup列表
     */
    public static void wrapEmojiStateList(List<EmojiState> emojiStateList, List<EmojiGroup> emojis) {
        // Returns early on null or empty input, before the reset below, so the states already on
        // the groups are kept.
        if (emojiStateList == null || emojiStateList.size() <= 0 || emojis == null || emojis.size() <= 0) {
            return;
        }

        // Clears every GIF group's state first, so a group missing from the new state list ends up
        // with null state.
        for (EmojiGroup group : emojis) {
            if (group instanceof GifEmojiGroup) {
                ((GifEmojiGroup) group).setEmojiState(null);
            }
        }

        for (EmojiState state : emojiStateList) {
            for (EmojiGroup group : emojis) {
                // Matches by non-empty id. The break gives the state to the first matching GIF
                // group only. A non-GIF group with the same id is skipped and the search
                // continues. If two states share an id, the later one overwrites the earlier.
                if (!TextUtils.isEmpty(state.getId()) && !TextUtils.isEmpty(group.getGroupId()) && state.getId().equals(group.getGroupId()) && group instanceof GifEmojiGroup) {
                    ((GifEmojiGroup) group).setEmojiState(state);
                    break;
                }
            }
        }
    }

    /**
     * 对GIF表情状态进行分类排序(在线更新GIF状态后可调用)
     *
     * @param emojis              EmojiGroup列表
     * @param availableEmojis     所有有效表情列表(包括：chat, unlock, lockHaveProps, lockNoProps)
     * @param staticEmojis        static(chat)表情列表
     * @param unlockEmojis        unlock表情列表
     * @param lockHavePropsEmojis lockHaveProps表情列表
     * @param lockNoPropsEmojis   lockNoProps表情列表
     */
    public static void sortEmojiStateList(List<EmojiGroup> emojis, List<EmojiGroup> availableEmojis, List<EmojiGroup> staticEmojis, List<EmojiGroup> unlockEmojis, List<EmojiGroup> lockHavePropsEmojis, List<EmojiGroup> lockNoPropsEmojis) {
        // A replacement list made here is local only, so a caller that passes null never sees that
        // bucket. Callers must pass non-null lists to get the results.
        if (availableEmojis == null) {
            availableEmojis = new ArrayList<EmojiGroup>();
        }
        if (staticEmojis == null) {
            staticEmojis = new ArrayList<EmojiGroup>();
        }
        if (unlockEmojis == null) {
            unlockEmojis = new ArrayList<EmojiGroup>();
        }
        if (lockHavePropsEmojis == null) {
            lockHavePropsEmojis = new ArrayList<EmojiGroup>();
        }
        if (lockNoPropsEmojis == null) {
            lockNoPropsEmojis = new ArrayList<EmojiGroup>();
        }

        // Clears the caller's lists so that repeated calls rebuild the buckets instead of
        // appending to them.
        availableEmojis.clear();
        staticEmojis.clear();
        unlockEmojis.clear();
        lockHavePropsEmojis.clear();
        lockNoPropsEmojis.clear();

        if (emojis != null && emojis.size() > 0) {
            for (EmojiGroup group : emojis) {
                // Groups that are neither CHAT nor GIF, and GIF-typed groups that are not
                // GifEmojiGroup, go into no bucket.
                if (group.getType() == Emoji.Type.CHAT) {
                    staticEmojis.add(group);
                } else if (group.getType() == Emoji.Type.GIF && group instanceof GifEmojiGroup) {
                    GifEmojiGroup gifGroup = (GifEmojiGroup) group;
                    // The condition reduces to "permanent or unlocked". Because the branches are
                    // checked in order, a locked group with props goes to lockHaveProps. A locked
                    // group without props goes to lockNoProps only if it has a state; otherwise it
                    // is dropped.
                    if (gifGroup.isPermanentGif() || (!gifGroup.isPermanentGif() && gifGroup.isUnlock())) {
                        // 永久解锁或已解锁
                        unlockEmojis.add(gifGroup);
                    } else if (!gifGroup.isUnlock() && gifGroup.isHaveProps()) {
                        // 没有解锁&&持有道具
                        lockHavePropsEmojis.add(gifGroup);
                    } else if (gifGroup.getEmojiState() != null && !gifGroup.isUnlock() && !gifGroup.isHaveProps()) {
                        // 后台有状态&&没有解锁&&没持有道具
                        lockNoPropsEmojis.add(gifGroup);
                    }
                    // 没有取到后台状态信息的不显示出来
                }
            }
        }

        // The final order is static, then unlocked (possibly reordered), then locked with props,
        // then locked without props.
        availableEmojis.addAll(staticEmojis);
        // 处理 unlockEmojis 顺序
        if (SwitchManager.get().isGifExpressionDragEnable()) {
            String[] orderArray = null;
            String gifOrder = SPUtil.getString("gif_expression_order", null);
            if (!TextUtils.isEmpty(gifOrder)) {
                orderArray = gifOrder.split(",");
            }
            if (orderArray != null && orderArray.length > 0) {
                List<EmojiGroup> unlockTop = new ArrayList<EmojiGroup>();
                // Saved ids are walked from last to first, and each match is inserted at the front
                // of unlockTop, so unlockTop follows the saved order. For unlocked [A,B,C,D] and
                // saved "C,A", the result is [C,A,B,D]. Unsaved groups keep their relative order
                // after the saved ones, and saved ids with no group are ignored.
                for (int i = orderArray.length - 1; i >= 0; i--) {
                    String id = orderArray[i];
                    // Scans backwards so that remove(j) shifts only indexes already visited. Every
                    // group with a matching id is moved, not just the first.
                    for (int j = unlockEmojis.size() - 1; j >= 0; j--) {
                        EmojiGroup g = unlockEmojis.get(j);
                        if (!TextUtils.isEmpty(id) && id.equals(g.getGroupId())) {
                            unlockTop.add(0, g);
                            unlockEmojis.remove(j);
                        }
                    }
                }
                unlockEmojis.addAll(0, unlockTop);
            }
        }
        availableEmojis.addAll(unlockEmojis);
        availableEmojis.addAll(lockHavePropsEmojis);
        availableEmojis.addAll(lockNoPropsEmojis);
    }

    /**
     * The count of available groups, plus one slot when the recent-emoji tab is supported.
     */
    public static int getEmojisSize() {
        EmojiManager emojiManager = EmojiManager.getInstance();
        int size = 0;
        List<EmojiGroup> availableEmojis = emojiManager.getAvailableEmojis();
        if (availableEmojis != null) {
            size = availableEmojis.size();
        }
        if (emojiManager.isSupportRecentEmoji()) {
            size++;
        }
        return size;
    }

    /**
     * Moves a tab in emoTabs, then repeats the move in EmojiManager's unlock list by subtracting
     * the static-group count from both indexes. With 3 static groups, tab move 4→6 becomes unlock
     * move 1→3. A move that falls outside the unlock range changes only emoTabs and saves nothing.
     */
    public static void moveGifEmoj(List<EmojiGroup> emoTabs, int fromEmojiIndex, int toEmojiIndex) {
        if (emoTabs == null) {
            return;
        }

        if (fromEmojiIndex >= 0 && fromEmojiIndex < emoTabs.size() && toEmojiIndex >= 0 && toEmojiIndex < emoTabs.size()) {
            // Remove, then insert at the target: [a,b,c,d] moved from 0 to 2 becomes [b,c,a,d].
            emoTabs.add(toEmojiIndex, emoTabs.remove(fromEmojiIndex));
            List<EmojiGroup> unlockEmojis = EmojiManager.getInstance().getUnlockEmojis();
            List<EmojiGroup> staticEmojis = EmojiManager.getInstance().getStaticEmojis();
            if (unlockEmojis != null) {
                int staticemSize = 0;
                if (staticEmojis != null) {
                    staticemSize = staticEmojis.size();
                }
                int fromIndex = fromEmojiIndex - staticemSize;
                int toIndex = toEmojiIndex - staticemSize;
                if (fromIndex >= 0 && toIndex >= 0 && fromIndex < unlockEmojis.size() && toIndex < unlockEmojis.size()) {
                    unlockEmojis.add(toIndex, unlockEmojis.remove(fromIndex));
                    // Saves the unlock order as comma-joined group ids, the format
                    // sortEmojiStateList splits.
                    StringBuilder sb = new StringBuilder();
                    for (EmojiGroup group : unlockEmojis) {
                        sb.append(group.getGroupId()).append(",");
                    }
                    // The range check above guarantees at least one group, so there is a trailing
                    // comma to strip.
                    sb.replace(sb.lastIndexOf(","), sb.length(), "");
                    SPUtil.setString("gif_expression_order", sb.toString());
                }
            }
        }

    }
}
