package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Base of the column classes: the row version every table has.
 */
public class BaseColumns {
    public static final String DATA_VERSION = "dataVersion";
}
