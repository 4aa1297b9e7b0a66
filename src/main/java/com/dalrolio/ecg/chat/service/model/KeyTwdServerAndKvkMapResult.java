/*
 * Result object holding two string-to-string maps from the server: a server merge map and a kvk id
 * map.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class KeyTwdServerAndKvkMapResult {
	/**
	 * 服务器合并列表
	 */
	@Expose
	@SerializedName("serverMergeMap")
	private HashMap<String, String> serverMergeMap;

	/**
	 * KVK id映射列表
	 */
	@Expose
	@SerializedName("kvkIdMap")
	private HashMap<String, String> kvkIdMap;

	/**
	 * Null when the reply has no kvkIdMap key.
	 */
	public HashMap<String, String> getKvkIdMap() {
		return kvkIdMap;
	}

	public void setKvkIdMap(HashMap<String, String> kvkIdMap) {
		this.kvkIdMap = kvkIdMap;
	}

	public HashMap<String, String> getServerMergeMap() {
		return serverMergeMap;
	}

	public void setServerMergeMap(HashMap<String, String> serverMergeMap) {
		this.serverMergeMap = serverMergeMap;
	}
}
