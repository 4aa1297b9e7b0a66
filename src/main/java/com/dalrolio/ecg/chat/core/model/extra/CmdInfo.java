/*
 * Carries a command as an integer type plus a map of named parameters. Both are Gson-exposed and
 * can be changed through setters, and equality and hashing cover both fields.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CmdInfo {
    private static final String TAG = "CmdInfo";
    @Expose
    private int cmdType;
    @Expose
    private HashMap<String, Object> cmdParams;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    /**
     * Returns the stored map itself, so changing its entries also changes what equals and hashCode
     * give for this object.
     */
    public HashMap<String, Object> getCmdParams() {
        return cmdParams;
    }

    public void setCmdParams(HashMap<String, Object> cmdParams) {
        this.cmdParams = cmdParams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CmdInfo)) return false;

        CmdInfo cmdInfo = (CmdInfo) o;

        return new EqualsBuilder()
            .append(cmdType, cmdInfo.cmdType)
            .append(cmdParams, cmdInfo.cmdParams)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(cmdType)
            .append(cmdParams)
            .toHashCode();
    }
}
