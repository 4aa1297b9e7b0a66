/*
 * Validates user ids and user objects, and builds UserInfo objects from loosely typed maps.
 * parseUserInfo walks a list of entries, takes the nested "userInfo" map and its userId, turns
 * each into a UserInfo with parse, and stores the result through UserManager. When SwitchManager's
 * user-destroy switch is on, parse also reads the "destroyed" flag and check(UserInfo) rejects
 * users stored as destroyed.
 */
package com.dalrolio.ecg.chat.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserUtil {
    /**
     * An id is valid only when it is neither null nor empty.
     */
    public static boolean check(String userId) {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * An id made only of spaces fails because it is trimmed first; with the destroy switch on, the
     * user is also looked up in UserManager and rejected if it is marked destroyed.
     */
    public static boolean check(UserInfo userInfo) {
        if (SwitchManager.get().isUserDestroyEnable()) {
            if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId().trim())) {
                return false;
            } else {
                UserInfo user = UserManager.getInstance().getUser(userInfo.getUserId());
                return !user.isDestrayed();
            }
        } else {
            return !(userInfo == null || TextUtils.isEmpty(userInfo.getUserId().trim()));
        }
    }

    /**
     * Valid only when the relation object exists and its relation id is non-empty.
     */
    public static boolean check(UserRelationInfo userRelationInfo) {
        return userRelationInfo != null && userRelationInfo.getUserRelation() != null && check(userRelationInfo.getUserRelationId());
    }

    /**
     * A map counts as user data only when it is non-null and has at least one entry.
     */
    public static boolean check(Map<String, Object> userMap) {
        return userMap != null && !userMap.isEmpty();
    }

    /**
     * Returns null for an empty id or when any field throws, and a UserInfo holding only the id
     * when the map is null or empty. String fields are cast directly. Numeric fields go through
     * String.valueOf and then parseInt, so both the Integer 5 and the String "5" become 5, while a
     * value like "5.0" throws and makes the whole result null.
     */
    public static UserInfo parse(String userId, Map<String, Object> userMap) {
        try {
            if (TextUtils.isEmpty(userId)) {
                return null;
            }

            UserInfo userInfo = new UserInfo(userId);

            if (userMap == null || userMap.isEmpty()) {
                return userInfo;
            }

            if (userMap.containsKey("userName")) {
                userInfo.setUserName((String) userMap.get("userName"));
            }
            if (userMap.containsKey("headPicUrl")) {
                userInfo.setPhotoUrl((String) userMap.get("headPicUrl"));
            }
            if (userMap.containsKey("lastUpdateTime")) {
                Object lastUpdateTime = userMap.get("lastUpdateTime");
                // The map may hold this timestamp as Integer or Long: an Integer 42 is widened to
                // 42L, and any other type is cast to Long.
                if (lastUpdateTime instanceof Integer) {
                    userInfo.setLastUpdateTime(((Integer) lastUpdateTime).longValue());
                } else {
                    userInfo.setLastUpdateTime((Long) userMap.get("lastUpdateTime"));
                }
            }
            if (userMap.containsKey("cityLevel")) {
                userInfo.setCityLevel(Integer.parseInt(String.valueOf(userMap.get("cityLevel"))));
            }
            if (userMap.containsKey("serverId")) {
                userInfo.setServerId(Integer.parseInt(String.valueOf(userMap.get("serverId"))));
            }
            if (userMap.containsKey("userLanguage")) {
                userInfo.setUserLanguage((String) userMap.get("userLanguage"));
            }
            if (userMap.containsKey("lordLevel")) {
                userInfo.setLordLevel(Integer.parseInt(String.valueOf(userMap.get("lordLevel"))));
            }
            if (userMap.containsKey("cityLevel")) {
                userInfo.setCityLevel(Integer.parseInt(String.valueOf(userMap.get("cityLevel"))));
            }
            if (userMap.containsKey("allianceId")) {
                userInfo.setAllianceId((String) userMap.get("allianceId"));
            }
            if (userMap.containsKey("allianceShortName")) {
                userInfo.setAllianceName((String) userMap.get("allianceShortName"));
            }
            if (userMap.containsKey("allianceRank")) {
                userInfo.setAllianceRank(Integer.parseInt(String.valueOf(userMap.get("allianceRank"))));
            }
            // The destroyed flag is read only when the destroy switch is on, which matches the
            // check in check(UserInfo).
            if (SwitchManager.get().isUserDestroyEnable()) {
                if (userMap.containsKey("destroyed")) {
                    userInfo.setDestroyed(Integer.parseInt(String.valueOf(userMap.get("destroyed"))));
                }
            }

            // The extra block has its own try, so a bad extra is logged and the user is still
            // returned without extra; a non-Map extra value sets nothing.
            if (userMap.containsKey("extra")) {
                try {
                    UserExtraInfo userExtraInfo = new UserExtraInfo();
                    if (userMap.get("extra") instanceof Map) {
                        Map<String, Object> extraMap = (Map<String, Object>) userMap.get("extra");
                        if (extraMap.containsKey("headBoxImageId")) {
                            userExtraInfo.setHeadBoxImageId(Integer.parseInt(String.valueOf(extraMap.get("headBoxImageId"))));
                        }
                        if (extraMap.containsKey("messageBubbleId")) {
                            userExtraInfo.setMessageBubbleId(Integer.parseInt(String.valueOf(extraMap.get("messageBubbleId"))));
                        }
                        if (extraMap.containsKey("isCustomHeadPic")) {
                            userExtraInfo.setIsCustomHeadPic(Integer.parseInt(String.valueOf(extraMap.get("isCustomHeadPic"))));
                        }
                        if (extraMap.containsKey("title")) {
                            userExtraInfo.setJobTitle((String) extraMap.get("title"));
                        }
                        if (extraMap.containsKey("titleIcon")) {
                            userExtraInfo.setJobTitleIcon((String) extraMap.get("titleIcon"));
                        }
                        if (extraMap.containsKey("tagLocalizationId")) {
                            userExtraInfo.setAllianceTag((String) extraMap.get("tagLocalizationId"));
                        }
                        if (extraMap.containsKey("tagBackgroundColor")) {
                            userExtraInfo.setAllianceTagBgColor((String) extraMap.get("tagBackgroundColor"));
                        }
                        if (extraMap.containsKey("officialPosition")) {
                            userExtraInfo.setOfficialPosition(Integer.parseInt(String.valueOf(extraMap.get("officialPosition"))));
                        }
                        if (extraMap.containsKey("notifyToken")) {
                            userExtraInfo.setNotifyToken((String) extraMap.get("notifyToken"));
                        }
                        // The stored extra comes from turning the whole extra map into JSON and
                        // parsing it with JSONHelper into UserExtraInfo, so its fields follow
                        // JSONHelper's mapping of the map's keys.
                        JSONObject jsonObject = new JSONObject(extraMap);
                        String extraStr = jsonObject.toString();
                        userExtraInfo = JSONHelper.fromJson(extraStr, UserExtraInfo.class);
                        userInfo.setExtra(userExtraInfo);
                    }
                } catch (Exception e) {
                    SDKLog.e("UserUtils", "UserUtils-parse-extra-e:" + e.getMessage());
                }
            }
            return userInfo;
        } catch (Exception e) {
            SDKLog.e("UserUtils", "UserUtils-parse-e: ", e);
        }
        return null;
    }

    /**
     * Returns null for a null or empty input and otherwise a list, which may be empty; null or
     * empty entries are skipped.
     */
    public static List<UserInfo> parseUserInfo(List<Map<String, Object>> usersData) {
        if (usersData == null || usersData.size() < 1) {
            return null;
        }

        List<UserInfo> users = new ArrayList<>();
        for (Map<String, Object> userData : usersData) {
            if (userData == null || userData.size() < 1) {
                continue;
            }
            // The user fields sit under the "userInfo" key of each entry, and the id is read from
            // that nested map.
            Map<String, Object> userMap = ECKSafe.mapForMapKey(userData, "userInfo");
            String userId = ECKSafe.stringForMapKey(userMap, "userId");
            UserInfo userInfo = parse(userId, userMap);

            // The parse result is passed to UserManager before the null check below, so storing
            // happens for every non-empty entry.
            UserManager.getInstance().updateOrInsertUserInfo(userInfo);

            // Entries whose parse result is null are left out of the returned list.
            if (userInfo == null) {
                continue;
            }

            users.add(userInfo);
        }
        return users;
    }
}
