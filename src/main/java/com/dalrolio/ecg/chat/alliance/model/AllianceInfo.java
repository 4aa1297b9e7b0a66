package com.dalrolio.ecg.chat.alliance.model;

import com.dalrolio.chat.common.model.UserInfo;

import java.util.List;

/**
 * The alliance info the game sends: the alliance and its members.
 */
public class AllianceInfo {
    private String allianceId;
    private String allianceShortName;
    private List<UserInfo> allianceMembers;

    public String getAllianceId() {
        return allianceId;
    }

    public String getAllianceShortName() {
        return allianceShortName;
    }

    public List<UserInfo> getAllianceMembers() {
        return allianceMembers;
    }
}
