/*
 * Validates chat user data and builds user objects from loosely typed maps, such as decoded server
 * responses. The check overloads tell whether an id, a UserInfo, a relation or a map is usable.
 * parse turns one map into a UserInfo. parseUserInfo runs parse on each entry of a list, passes
 * each result to UserManager and collects the non-null ones.
 */
package com.dalrolio.ecg.chatui.utils;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Chat UserInfo / UserRelationInfo data check
 */

public class UserUtil {

    public static boolean check(String userId) {
        return !TextUtils.isEmpty(userId);
    }

    public static boolean check(UserInfo userInfo) {
        // Because of trim, an id made only of whitespace counts as missing.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getUserId().trim());
    }

    public static boolean check(UserRelationInfo relationInfo) {
        // Needs both a relation object and a non-empty relation id.
        return relationInfo != null && relationInfo.getUserRelation() != null && check(relationInfo.getUserRelationId());
    }

    public static boolean check(Map<String, Object> infoMap) {
        return infoMap != null && !infoMap.isEmpty();
    }

    /**
     * Returns null when userId is empty, or when any top-level value has an unexpected type,
     * because the cast's ClassCastException falls through to the outer catch. For example, a
     * "serverId" held as a String discards the whole user. Missing keys just leave fields unset.
     */
    public static UserInfo parse(String userId, Map<String, Object> infoMap) {
        try {
            if (TextUtils.isEmpty(userId))
                return null;
            UserInfo info = new UserInfo(userId);
            if (infoMap != null && !infoMap.isEmpty()) {
                if (infoMap.containsKey("userName")) {
                    info.setUserName((String) infoMap.get("userName"));
                }
                if (infoMap.containsKey("headPicUrl")) {
                    info.setPhotoUrl((String) infoMap.get("headPicUrl"));
                }
                if (infoMap.containsKey("lastUpdateTime")) {
                    Object lastUpdateTime = infoMap.get("lastUpdateTime");
                    // Number decoding can produce an Integer for small values, so an Integer such
                    // as 1700 is widened to 1700L; any other value is cast to Long.
                    if (lastUpdateTime instanceof Integer) {
                        info.setLastUpdateTime(((Integer) lastUpdateTime).longValue());
                    } else {
                        info.setLastUpdateTime((Long) infoMap.get("lastUpdateTime"));
                    }
                }
                if (infoMap.containsKey("serverId")) {
                    info.setServerId((Integer) infoMap.get("serverId"));
                }
                if (infoMap.containsKey("allianceId")) {
                    info.setAllianceId((String) infoMap.get("allianceId"));
                }
                if (infoMap.containsKey("allianceShortName")) {
                    info.setAllianceName((String) infoMap.get("allianceShortName"));
                }
                if (infoMap.containsKey("allianceRank")) {
                    info.setAllianceRank((Integer) infoMap.get("allianceRank"));
                }
                if (infoMap.containsKey("cityLevel")) {
                    info.setCityLevel((Integer) infoMap.get("cityLevel"));
                }
                if (infoMap.containsKey("userLanguage")) {
                    info.setUserLanguage((String) infoMap.get("userLanguage"));
                }

                if (infoMap.containsKey("lordLevel")) {
                    info.setLordLevel((Integer) infoMap.get("lordLevel"));
                }
                if (infoMap.containsKey("cityLevel")) {
                    info.setCityLevel((Integer) infoMap.get("cityLevel"));
                }
                // The nested try keeps failures in extra local: they are logged, and info is still
                // returned without extra. A non-Map "extra" is ignored.
                if (infoMap.containsKey("extra")) {
                    // {"headBoxImageId":0,"messageBubbleId":0,"isCustomHeadPic":0}
                    try {
                        UserExtraInfo extra = new UserExtraInfo();
                        if(infoMap.get("extra") instanceof Map) {
                            Map<String, Object> extraMap = (Map<String, Object>) infoMap.get("extra");
                            if(extraMap.containsKey("headBoxImageId")) {
                                extra.setHeadBoxImageId((Integer) extraMap.get("headBoxImageId"));
                            }
                            if(extraMap.containsKey("messageBubbleId")) {
                                extra.setMessageBubbleId((Integer) extraMap.get("messageBubbleId"));
                            }
                            if(extraMap.containsKey("isCustomHeadPic")) {
                                extra.setIsCustomHeadPic((Integer) extraMap.get("isCustomHeadPic"));
                            }
                            // The title fields are read only when SwitchManager enables that
                            // feature.
                            if (SwitchManager.get().isSDKVersion240Enable()) {
                                if(extraMap.containsKey("title")) {
                                    extra.setJobTitle((String) extraMap.get("title"));
                                }
                                if(extraMap.containsKey("titleIcon")) {
                                    extra.setJobTitleIcon((String) extraMap.get("titleIcon"));
                                }
                                if(extraMap.containsKey("officialPosition")) {
                                    extra.setOfficialPosition((Integer) extraMap.get("officialPosition"));
                                }
                            }
                            // The fields set above are replaced by an object deserialized from the
                            // whole extraMap through JSON, so info receives the JSONHelper result.
                            // The earlier casts still stop the process before setExtra if a value
                            // has the wrong type.
                            String json;
                            json = new JSONObject(extraMap).toString();
                            extra= JSONHelper.fromJson(json,UserExtraInfo.class);
                            info.setExtra(extra);
                        }
                    } catch (Exception e) {
                        SDKLog.e("UserUtils", "UserUtils-parse-extra-e:" + e.getMessage());
                    }
                }

            }

            return info;
        } catch (Exception e) {
            SDKLog.e("UserUtils", "UserUtils-parse-e: ", e);
            return null;
        }
    }

    public static List<UserInfo> parseUserInfo(List<Map<String, Object>> mapList) {
        // A null or empty input returns null rather than an empty list.
        if (mapList == null || mapList.size() < 1) {
            return null;
        }
        List<UserInfo> userInfoList = new ArrayList<>();
        for (Map<String, Object> userInfoDetailMap : mapList) {
            // Null or empty entries are skipped.
            if (userInfoDetailMap == null || userInfoDetailMap.size() < 1) {
                continue;
            }
            // Each entry holds the user fields under "userInfo", and the id comes from that inner
            // map's "userId".
            Map<String, Object> userInfoObject = ECKSafe.mapForMapKey(userInfoDetailMap, "userInfo");
            UserInfo userInfo = UserUtil.parse(ECKSafe.stringForMapKey(userInfoObject, "userId"), userInfoObject);
            // Each entry's parse result is passed to the store, and only non-null results go into
            // the returned list.
            UserManager.getInstance().updateOrInsertUserInfo(userInfo);
            if (userInfo != null) {
                userInfoList.add(userInfo);
            }
        }
        return userInfoList;
    }
}
