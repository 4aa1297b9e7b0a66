/*
 * Holds the post type codes and the page size constant, and builds the list of post types on
 * offer: text and vote always, plus calendar only while SwitchManager's alliance calendar switch
 * is on.
 */
package com.dalrolio.ecg.chat.community;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunityUtils {
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int POST_TYPE_CALENDAR = 3;
    public static final int POST_TYPE_TEXT = 1;
    public static final int POST_TYPE_VOTE = 2;

    private CommunityUtils() {
        // 静态工具类，禁止实例化
    }

    /**
     * Built fresh on each call, so the switch is read at call time; the returned list is
     * read-only.
     */
    public static List<Integer> getPostTypeList() {
        List<Integer> list = new ArrayList<>();
        list.add(POST_TYPE_TEXT);
        list.add(POST_TYPE_VOTE);
        if(SwitchManager.get().isAllianceCalendarEnable()){
            list.add(POST_TYPE_CALENDAR);
        }
        return Collections.unmodifiableList(list);
    }
}
