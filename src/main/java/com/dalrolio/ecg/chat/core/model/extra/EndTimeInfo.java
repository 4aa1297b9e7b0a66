/*
 * Holds a message's expiry data as Gson reads it from @Expose fields: tip and content text with
 * their type codes, a text colour, an end time and a list of countdown stages. Both end-time
 * readers pass the stored value through the same seconds rule, which reads a global switch on each
 * call. equals and hashCode compare the raw stored values instead.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.google.gson.annotations.Expose;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EndTimeInfo {
    private static final String TAG = "EndTimeInfo";
    @Expose
    private String expiredTip;
    @Expose
    private int expiredTipType;//number
    @Expose
    private String expiredContent;//string
    @Expose
    private int expiredTextType;//number
    @Expose
    private long endTime;//number
    @Expose
    private String textColor;//string

    @Expose
    private List<CountdownStage> countdownStages;

    public String getExpiredTip() {
        return expiredTip;
    }

    public int getExpiredTipType() {
        return expiredTipType;
    }

    public String getExpiredContent() {
        return expiredContent;
    }

    public int getExpiredTextType() {
        return expiredTextType;
    }

    /**
     * Returns the converted value, so with the switch on a stored 1234567890123 reads as
     * 1234567890; the field itself is never rewritten.
     */
    public long getEndTime() {
        return convertTimestampToSeconds(endTime);
    }

    public String getTextColor() {
        return textColor;
    }

    public List<CountdownStage> getCountdownStages() {
        return countdownStages;
    }

    /**
     * 获取倒计时阶段中的最大结束时间
     * @return 最大的countdownStages中的endTime，若列表为空则返回0
     */
    public long getMaxCountdownStageEndTime() {
        // A null or empty list gives 0, the same result as a list whose stages are all null or end
        // at or below 0.
        if (countdownStages == null || countdownStages.isEmpty()) {
            return 0;
        }
        long maxEndTime = 0;
        // Each stage's getEndTime already applies the seconds rule, so the comparison runs on
        // converted values: with the switch on, stages of 1234567890123 and 1234567899 become
        // 1234567890 and 1234567899, and the second wins.
        for (CountdownStage stage : countdownStages) {
            if (stage != null && stage.getEndTime() > maxEndTime) {
                maxEndTime = stage.getEndTime();
            }
        }
        // A value already reduced to seconds has fewer than 13 characters and passes this second
        // conversion unchanged.
        return convertTimestampToSeconds(maxEndTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EndTimeInfo)) return false;
        EndTimeInfo that = (EndTimeInfo) o;
        // Uses the stored endTime, not the converted one, so the switch state has no effect on
        // equality.
        return new EqualsBuilder()
            .append(expiredTextType, that.expiredTextType)
            .append(endTime, that.endTime)
            .append(expiredContent, that.expiredContent)
            .append(textColor, that.textColor)
            .append(expiredTip, that.expiredTip)
            .append(expiredTipType, that.expiredTipType)
            .append(countdownStages, that.countdownStages)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(expiredContent)
            .append(expiredTextType)
            .append(endTime)
            .append(textColor)
            .append(expiredTip)
            .append(expiredTipType)
            .append(countdownStages)
            .toHashCode();
    }

    /**
     * Treats a value as milliseconds only when the switch is on and its decimal form has exactly
     * 13 characters, then drops the last three digits by integer division. With the switch on,
     * 1234567890999 becomes 1234567890, while a 10-digit value comes back as is; with the switch
     * off, any value comes back as is.
     */
    private long convertTimestampToSeconds(long timestamp) {
        if (SwitchManager.get().isAndroidConvertMsToSEnable()
                && String.valueOf(timestamp).length() == 13) {
            return timestamp / 1000;
        }
        return timestamp;
    }

    /**
     * One countdown step with an end time and an icon name; its getEndTime applies the same
     * 13-character rule as the outer class.
     */
    public static class CountdownStage {
        @Expose
        private long endTime;
        @Expose
        private String icon;

        public long getEndTime() {
            if (SwitchManager.get().isAndroidConvertMsToSEnable()
                    && String.valueOf(endTime).length() == 13) {
                return endTime / 1000;
            }
            return endTime;
        }

        public String getIcon() {
            return icon;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CountdownStage)) return false;
            CountdownStage that = (CountdownStage) o;
            return new EqualsBuilder()
                .append(endTime, that.endTime)
                .append(icon, that.icon)
                .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                .append(endTime)
                .append(icon)
                .toHashCode();
        }
    }

}
