package com.sobot.chat.unity.bean

/**
 * The chat screen's look as the game gives it; a null field leaves that setting alone.
 */
class UIData {
    var themeStyle: Int? = null

    var isShowPortrait: Boolean? = null

    var hideRototEvaluationLabels: Boolean? = null

    var hideManualEvaluationLabels: Boolean? = null
}
