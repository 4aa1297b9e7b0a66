/*
 * Contract for asynchronously fetching the twd-server-to-kvk mapping as a single RxJava emission.
 */
package com.dalrolio.ecg.chat.keyTwdServerAndKvkMap;

import com.dalrolio.ecg.chat.service.model.KeyTwdServerAndKvkMapResult;

import io.reactivex.Single;

public interface KeyTwdServerAndKvkMapApi {

    /**
     * 获取twdServerAndKvkMap映射关系
     */
    Single<KeyTwdServerAndKvkMapResult> getTwdServerAndKvkMap();
}
