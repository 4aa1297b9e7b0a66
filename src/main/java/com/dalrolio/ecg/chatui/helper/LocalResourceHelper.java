/*
 * Maps string names to bundled drawable resource ids, in two public static HashMaps filled once
 * when the class loads. A name that arrives as data, such as a share background or a red-packet
 * cover name, can then be turned into a local drawable with a plain map lookup, without a runtime
 * resource search. A name that is not registered gives null from get, so callers must handle that
 * case, for example with a fallback image. Adding a new image means adding a put line here with
 * the exact key the data will carry.
 */
package com.dalrolio.ecg.chatui.helper;

import com.lanvetor.chatui.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地资源缓存
 */
public class LocalResourceHelper {
    //分享消息的本地背景资源
    public static Map<String, Integer> sShareBgCache = new HashMap<>();

    //红包封面背景
    public static Map<String, Integer> sRedPkgCache = new HashMap<>();

    static {
        // For most entries the key is the same as the resource name, but lookups use the key
        // string, so the key is what callers must send.
        sShareBgCache.put("ecgnc_game_share_icon_invite", R.drawable.ecgnc_game_share_icon_invite);
        sShareBgCache.put("ecgnc_game_share_icon_right_battle", R.drawable.ecgnc_game_share_icon_right_battle);
        sShareBgCache.put("ecgnc_game_share_icon_right_coordinate", R.drawable.ecgnc_game_share_icon_right_coordinate);
        sShareBgCache.put("ecgnc_game_share_icon_right_team_build_up", R.drawable.ecgnc_game_share_icon_right_team_build_up);
        sShareBgCache.put("ecgnc_game_share_icon_right_team_configuration", R.drawable.ecgnc_game_share_icon_right_team_configuration);
        sShareBgCache.put("ecgnc_game_share_icon_qianggou", R.drawable.ecgnc_game_share_icon_qianggou);
        sShareBgCache.put("ecgnc_game_share_icon_invite_king_announcement", R.drawable.ecgnc_game_share_icon_invite_king_announcement);
        sShareBgCache.put("ecgnc_game_share_icon_lucky_turntable", R.drawable.ecgnc_game_share_icon_lucky_turntable);
        sShareBgCache.put("ecgnc_game_share_bubble_bottom", R.drawable.ecgnc_game_share_bubble_bottom);
        sShareBgCache.put("ecgnc_game_share_bubble_top_invite_king_announcement", R.drawable.ecgnc_game_share_bubble_top_invite_king_announcement);
        sShareBgCache.put("ecgnc_game_share_bubble_top_battle", R.drawable.ecgnc_game_share_bubble_top_battle);
        sShareBgCache.put("ecgnc_game_share_bubble_top_coordinate", R.drawable.ecgnc_game_share_bubble_top_coordinate);
        sShareBgCache.put("ecgnc_game_share_bubble_top_treasure", R.drawable.ecgnc_game_share_bubble_top_treasure);
        sShareBgCache.put("ecgnc_game_share_bubble_top_invite", R.drawable.ecgnc_game_share_bubble_top_invite);
        sShareBgCache.put("ecgnc_game_share_bubble_top_team_build_up", R.drawable.ecgnc_game_share_bubble_top_team_build_up);
        sShareBgCache.put("ecgnc_game_share_bubble_top_team_configuration", R.drawable.ecgnc_game_share_bubble_top_team_configuration);
        // Here the key and the resource differ: the key includes "right_tuangou" while the
        // drawable is ecgnc_game_share_icon_tuangou. Renaming the drawable does not change the key
        // callers use.
        sShareBgCache.put("ecgnc_game_share_icon_right_tuangou", R.drawable.ecgnc_game_share_icon_tuangou);
        sShareBgCache.put("ecgnc_game_share_icon_2nd_anniversary", R.drawable.ecgnc_game_share_icon_2nd_anniversary);
        sShareBgCache.put("ecgnc_game_share_icon_cityskinbox", R.drawable.ecgnc_game_share_icon_cityskinbox);
        // Keys do not need the share prefix. Any string the data carries can be mapped, as these
        // two and the following group show.
        sShareBgCache.put("ui_debuff_lianmeng", R.drawable.ui_debuff_lianmeng);
        sShareBgCache.put("ui_buff_lianmeng", R.drawable.ui_buff_lianmeng);

        // These seven share-background entries follow the same rule: each key is the same as its
        // drawable's resource name.
        sShareBgCache.put("ui_5kill_02_di", R.drawable.ui_5kill_02_di);
        sShareBgCache.put("ui_5kill_01_di", R.drawable.ui_5kill_01_di);
        sShareBgCache.put("ui_10kill_02_di", R.drawable.ui_10kill_02_di);
        sShareBgCache.put("ui_10kill_01_di", R.drawable.ui_10kill_01_di);
        sShareBgCache.put("ui_com_tishi", R.drawable.ui_com_tishi);
        sShareBgCache.put("ui_kqz_hongfang_s", R.drawable.ui_kqz_hongfang_s);
        sShareBgCache.put("ui_kqz_lanfang_s", R.drawable.ui_kqz_lanfang_s);

        // The red-packet covers come in numbered groups 1 to 4, each with an _01 and an _02
        // variant, and are looked up in their own map, separate from the share backgrounds.
        sRedPkgCache.put("ui_liaotian_hongbao_libao_1_01", R.drawable.ui_liaotian_hongbao_libao_1_01);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_1_02", R.drawable.ui_liaotian_hongbao_libao_1_02);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_2_01", R.drawable.ui_liaotian_hongbao_libao_2_01);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_2_02", R.drawable.ui_liaotian_hongbao_libao_2_02);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_3_01", R.drawable.ui_liaotian_hongbao_libao_3_01);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_3_02", R.drawable.ui_liaotian_hongbao_libao_3_02);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_4_01", R.drawable.ui_liaotian_hongbao_libao_4_01);
        sRedPkgCache.put("ui_liaotian_hongbao_libao_4_02", R.drawable.ui_liaotian_hongbao_libao_4_02);
        // The background entry has no group number. The same key also appears as the resource
        // name, so both must change together if renamed.
        sRedPkgCache.put("ui_liaotian_hongbao_beijing", R.drawable.ui_liaotian_hongbao_beijing);
    }
}
