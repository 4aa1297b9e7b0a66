/*
 * Key-value row of the xUtils table cache_tab, keyed by cacheId; Config restores uid, deviceId and
 * unionid from it through DbManager.
 */
package com.bi.demo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "cache_tab")
public class CacheDataEntity {

	@Id(column = "cacheId")
    public String cacheId;
	@Column(column = "data")
	private String data;


    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
