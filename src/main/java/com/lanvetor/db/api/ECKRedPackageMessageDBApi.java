/*
 * Declares storage for red-package records. A record is inserted from a channel message, then
 * looked up, updated or deleted by lpid, local uuid or the record itself, or all records are
 * listed.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;

import java.util.List;

/**
 * 红包消息操作相关接口
 */
public interface ECKRedPackageMessageDBApi {

    /**
     * 向RedPackage表中插入消息
     *
     * @param messageInfo 消息
     */
    public boolean insertRedPackage(ChannelInfo channelInfo, MessageInfo messageInfo);

    public RedPackageInfo queryRedPackage(String lpid);

    /**
     * Deletes by lpid; the overload below takes the whole record instead.
     */
    public void deleteRedPackageInfo(String lpid);

    public void deleteRedPackageInfo(RedPackageInfo redPackageInfo);

    /**
     * 根据localUuid 查找指定消息
     */
    public RedPackageInfo getRedPackage(String localUuid);

    /**
     * 更新指定消息
     *
     * @param redPackageInfo 消息
     */
    public void updateOrRedPackage(RedPackageInfo redPackageInfo);

    public List<RedPackageInfo> getAllRedPackage();
}
