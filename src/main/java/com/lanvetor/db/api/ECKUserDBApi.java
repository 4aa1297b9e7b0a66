/*
 * Declares user record storage: plain insert, update-or-insert, lookup by one id or a list of ids,
 * and listing the members of an alliance. Every method except the list-of-ids lookup has a Single
 * form.
 */
package com.lanvetor.db.api;

import com.dalrolio.chat.common.model.UserInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * user表的增删改查接口定义
 */
public interface ECKUserDBApi {
    /**
     * 向User表中插入UserInfo数据
     *
     * @param userInfo 用户数据
     */
    boolean insertUser(UserInfo userInfo);

    /**
     * 向User表中更新或插入UserInfo数据
     */
    boolean updateOrInsertUser(UserInfo userInfo);

    /**
     * 从User表中查询用户Id为userId的用户数据
     *
     * @param userId 查询用户Id
     */
    UserInfo queryUser(String userId);

    /**
     * 批量从User表中查询用户数据
     */
    List<UserInfo> queryUser(List<String> userIds);

    /**
     * 从User表中查询联盟成员的用户数据
     *
     * @param allianceId 联盟Id
     */
    List<UserInfo> queryAllianceMembers(String allianceId);

    /**
     * The Single forms below mirror the blocking methods above, emitting their result.
     */
    Single<Boolean> asyncInsertUser(UserInfo userInfo);

    Single<Boolean> asyncUpdateOrInsertUser(UserInfo userInfo);

    Single<UserInfo> asyncQueryUser(String userId);

    Single<List<UserInfo>> asyncQueryAllianceMembers(String allianceId);
}
