/*
 * Holds only these eight settings, as a bare bean; the SDK's own Information carries many more.
 */
package com.sobot.chat.api.model;

import com.sobot.chat.api.enumtype.SobotAutoSendMsgMode;

import java.util.Map;

/**
 * Stand-in for the customer-service SDK's start settings (the SDK is not here): a plain bean
 * holding what the game's wrapper sets on it.
 */
public class Information {
    private SobotAutoSendMsgMode autoSendMsgMode;
    private Map<String, String> params;
    private String leaveMsgTemplateContent;
    private Map<String, String> customer_fields;
    private String secretKey;
    private String robot_code;
    private boolean hideRototEvaluationLabels;
    private boolean hideManualEvaluationLabels;

    public SobotAutoSendMsgMode getAutoSendMsgMode() { return autoSendMsgMode; }
    public void setAutoSendMsgMode(SobotAutoSendMsgMode autoSendMsgMode) { this.autoSendMsgMode = autoSendMsgMode; }
    public Map<String, String> getParams() { return params; }
    public void setParams(Map<String, String> params) { this.params = params; }
    public String getLeaveMsgTemplateContent() { return leaveMsgTemplateContent; }
    public void setLeaveMsgTemplateContent(String content) { this.leaveMsgTemplateContent = content; }
    public Map<String, String> getCustomer_fields() { return customer_fields; }
    public void setCustomer_fields(Map<String, String> customer_fields) { this.customer_fields = customer_fields; }
    public String getSecretKey() { return secretKey; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    public String getRobot_code() { return robot_code; }
    public void setRobot_code(String robot_code) { this.robot_code = robot_code; }
    public boolean isHideRototEvaluationLabels() { return hideRototEvaluationLabels; }
    public void setHideRototEvaluationLabels(boolean hide) { this.hideRototEvaluationLabels = hide; }
    public boolean isHideManualEvaluationLabels() { return hideManualEvaluationLabels; }
    public void setHideManualEvaluationLabels(boolean hide) { this.hideManualEvaluationLabels = hide; }
}
