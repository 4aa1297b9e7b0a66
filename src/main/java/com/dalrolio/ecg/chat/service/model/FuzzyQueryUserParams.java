/*
 * Request body for a fuzzy user search: a keyword plus the server id to search within.
 */
package com.dalrolio.ecg.chat.service.model;

public class FuzzyQueryUserParams {
    private String keyword;

    private int serverId;

    public FuzzyQueryUserParams(String keyword, int serverId){
        this.keyword = keyword;
        this.serverId = serverId;
    }
}
