/*
 * Static entry points for coordinate picking on the announcement send page. Requests for a new
 * picking session and parsing of the game's result are passed to CommunityCoordinatePickerManager.
 * The announcement extra object is turned into a JSON string and back through JSONHelper. The
 * class holds no state, and its private constructor prevents instances.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.community.model.CommunityAnnouncementContentExtra;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;

import java.util.List;

/**
 * 联盟公告发送页 - 选点助手。
 */
public final class CommunitySendCoordinateHelper {
    private CommunitySendCoordinateHelper() {
    }

    public static final String GAME_METHOD_SELECT_COORDINATE = "selectCommunityCoordinate";

    public interface OnCoordinatesSelectedListener {
        /**
         * 选点完成时回调。
         *
         * @param coordinates 选中的坐标列表
         */
        void onCoordinatesSelected(List<CommunityCoordinateSpanBean> coordinates);
    }

    /**
     * 启动一次新的选点会话。
     *
     * @deprecated 请改用 {@link CommunityCoordinatePickerManager#requestCoordinatesFromGame(String, OnCoordinatesSelectedListener)}。
     */
    @Deprecated
    public static void requestCoordinatesFromGame(String announcementId, OnCoordinatesSelectedListener listener) {
        // The call goes to the manager's singleton, so any state for the session is kept there and
        // not in this helper.
        CommunityCoordinatePickerManager.getInstance().requestCoordinatesFromGame(announcementId, listener);
    }

    /** 解析游戏返回的选点结果，实现由 {@link CommunityCoordinatePickerManager} 提供。 */
    public static List<CommunityCoordinateSpanBean> parseGameCoordinateResult(String json) {
        // The JSON is handed unchanged to the manager's internal parser, which decides what empty
        // or malformed input yields.
        return CommunityCoordinatePickerManager.parseGameCoordinateResultInternal(json);
    }

    /** extra -> JSON 字符串； */
    public static String toExtStr(CommunityAnnouncementContentExtra extra) {
        // A null extra yields null, not a JSON text, so callers storing the result must accept a
        // missing value.
        return extra == null ? null : JSONHelper.toJson(extra);
    }

    /** extra <- JSON 字符串； */
    public static CommunityAnnouncementContentExtra fromExtStr(String extStr) {
        // Null and "" both return null without calling the parser; any other text goes to
        // JSONHelper.fromJson as a CommunityAnnouncementContentExtra.
        return TextUtils.isEmpty(extStr) ? null : JSONHelper.fromJson(extStr, CommunityAnnouncementContentExtra.class);
    }
}
