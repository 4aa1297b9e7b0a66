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
     * Each operation takes the alliance id, which the service passes on as the alliance_id query
     * parameter.
     */
    void create(String allianceId, UserInfo userInfo);

    void destroy(String allianceId, UserInfo userInfo);

    void exit(String allianceId, UserInfo userInfo, AllianceOperation operation);

    /**
     * Returns a cold Single; nothing is sent until it is subscribed.
     */
    Single<List<UserInfo>> requestAllianceMembers(String allianceId, UserInfo userInfo);

    void join(String allianceId, UserInfo userInfo, AllianceOperation operation);

    void levelChange(String allianceId, UserInfo userInfo, AllianceOperation operation);

    /**
     * The same call backs the clan, KVK, corps, TVT and plunder-land lists, told apart only by
     * channelId and channelType.
     */
    Single<List<UserInfo>> requestMembers(String channelId, int channelType);
}
