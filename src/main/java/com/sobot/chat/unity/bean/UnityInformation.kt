/*
 * Copies each Unity-side setting that is not null into the inherited SDK setters or the shared
 * ZCSobotWrapper instance, then returns itself. Null fields leave existing values alone.
 */
package com.sobot.chat.unity.bean

import com.sobot.chat.api.model.Information
import com.sobot.chat.unity.ZCSobotWrapper

class UnityInformation : Information() {

    var unitySendMsgMode: AutoSendMsgMode? = null

    var customer_params: Map<String, String>? = null

    var leaveContentPlaceholder: String? = null

    var customer_fields_map: Map<String, String>? = null

    var secret: String? = null

    var scope_time: Long? = null

    var uiData: UIData? = null

    /**
     * Changes and returns this same object, not a copy. Scope time, night mode and the landscape
     * switch go to the shared wrapper instance, so each call also changes global state.
     */
    fun getInformation(): Information {
        unitySendMsgMode?.run {
            setAutoSendMsgMode(this.sobotAutoSendMsgMode)
        }

        customer_params?.run {
            setParams(this)
        }

        leaveContentPlaceholder?.run {
            setLeaveMsgTemplateContent(this)
        }

        customer_fields_map?.run {
            setCustomer_fields(this)
        }

        secret?.run {
            setSecretKey(this)
        }

        scope_time?.run { ZCSobotWrapper.instance.setScope_time(this) }

        fixData()

        uiData?.run {
            themeStyle?.run {
                // Theme 1 maps to night mode 2 and theme 2 to 1. Theme 0 and any other value give
                // 0.
                val localNightMode: Int = when (this) {
                    0 -> 0
                    1 -> 2
                    2 -> 1
                    else -> 0
                }
                ZCSobotWrapper.instance.setLocalNightMode(localNightMode)
            }
            isShowPortrait?.run {
                // Switch 1 is the SDK's landscape switch, so showing portrait turns it off.
                ZCSobotWrapper.instance.setSwitchMarkStatus(1, !this)
            }
            hideRototEvaluationLabels?.run {
                setHideRototEvaluationLabels(this)
            }
            hideManualEvaluationLabels?.run {
                setHideManualEvaluationLabels(this)
            }
        }
        // Because uiData is cleared here, a second call does not reapply night mode, the switch or
        // the label settings.
        uiData = null
        return this
    }

    private fun fixData() {
        robot_code?.run {
            setRobot_code(this)
        }
    }
}
