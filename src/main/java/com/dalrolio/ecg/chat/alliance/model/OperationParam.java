/*
 * Holds a list of OperationData for the alliance calls; both constructors copy into a new
 * ArrayList, while setData stores the given list itself.
 */
package com.dalrolio.ecg.chat.alliance.model;

import java.util.ArrayList;
import java.util.List;

public class OperationParam {
    private List<OperationData> data;

    public OperationParam(OperationData d){
        data = new ArrayList<>();
        data.add(d);
    }

    public OperationParam(List<OperationData> d){
        data = new ArrayList<>();
        data.addAll(d);
    }

    public List<OperationData> getData() {
        return data;
    }

    public void setData(List<OperationData> data) {
        this.data = data;
    }
}
