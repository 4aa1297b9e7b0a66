/*
 * Parses game JSON with the wrapper's Gson into UnityInformation and checks that getInformation
 * returns the same object as an SDK Information with the game's keys mapped onto SDK fields. Some
 * values do not stay on Information: scope_time and the uiData block land on the ZCSobotWrapper
 * singleton, and uiData reads null afterwards.
 */
package com.sobot.chat.unity.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sobot.chat.api.enumtype.SobotAutoSendMsgMode;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.unity.ZCSobotWrapper;
import com.sobot.chat.unity.tool.UtilsKt;

import org.junit.Test;

import java.util.Collections;

public class UnityInformationTest {
    @Test
    public void gameJsonMapsOntoTheSdkSettings() {
        String json = "{\"unitySendMsgMode\":\"SendToOperator\",\"customer_params\":{\"level\":\"12\"},"
                + "\"leaveContentPlaceholder\":\"Describe the problem\",\"customer_fields_map\":{\"field_1\":\"a\"},"
                + "\"secret\":\"s3\",\"scope_time\":3600,\"robot_code\":\"r1\","
                + "\"uiData\":{\"themeStyle\":1,\"isShowPortrait\":true,\"hideRototEvaluationLabels\":true}}";
        UnityInformation unityInformation = UtilsKt.getGson().fromJson(json, UnityInformation.class);

        Information information = unityInformation.getInformation();

        assertSame(unityInformation, information);
        assertEquals(SobotAutoSendMsgMode.SendToOperator, information.getAutoSendMsgMode());
        assertEquals(Collections.singletonMap("level", "12"), information.getParams());
        assertEquals("Describe the problem", information.getLeaveMsgTemplateContent());
        assertEquals(Collections.singletonMap("field_1", "a"), information.getCustomer_fields());
        assertEquals("s3", information.getSecretKey());
        assertEquals("r1", information.getRobot_code());
        assertTrue(information.isHideRototEvaluationLabels());
        // Only the robot label flag is set in uiData, so the manual one keeps false.
        assertFalse(information.isHideManualEvaluationLabels());
        assertEquals(3600L, ZCSobotWrapper.Companion.getInstance().getScopeTime());
        // The JSON's themeStyle 1 is expected as local night mode 2, and isShowPortrait true as
        // mark status false at index 1.
        assertEquals(2, ZCSobotWrapper.Companion.getInstance().getLocalNightMode());
        assertEquals(Boolean.FALSE, ZCSobotWrapper.Companion.getInstance().getSwitchMarkStatus().get(1));
        assertEquals(null, unityInformation.getUiData());
    }
}
