package com.dalrolio.ecg.chat.alliance.api;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.alliance.model.AllianceOperation;

import io.reactivex.Single;

import java.util.List;

/**
 * @Description: 游戏服务器联盟同步接口
 */
public interface AllianceApi {
    /**
     * Each operation takes a path argument, which the service passes on as the alliance_id query
     * parameter.
     */
    void create(String path, UserInfo userInfo);

    void destroy(String path, UserInfo userInfo);

    void exit(String path, UserInfo userInfo, AllianceOperation operation);

    /**
     * Returns a cold Single; nothing is sent until it is subscribed.
     */
    Single<List<UserInfo>> requestAllianceMembers(String path, UserInfo userInfo);

    void join(String path, UserInfo userInfo, AllianceOperation operation);

    void levelChange(String path, UserInfo userInfo, AllianceOperation operation);

    /**
     * The same call backs the clan, KVK, corps, TVT and plunder-land lists, told apart only by
     * chatKey and marchType.
     */
    Single<List<UserInfo>> requestMembers(String chatKey, int marchType);
}
