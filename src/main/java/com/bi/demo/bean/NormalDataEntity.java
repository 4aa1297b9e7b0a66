package com.bi.demo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One cached event waiting to be sent: its action, the event JSON and the time it was recorded.
 * The id is given by the database on insert.
 */
@Table(name = "normal_tab")
public class NormalDataEntity {

	@Id(column = "id")
    public int id;
	@Column(column = "action")
	private String action;
	@Column(column = "data")
	private String data;
	@Column(column = "recordTime")
	private String recordTime;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
