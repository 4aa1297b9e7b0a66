/*
 * Lists the four rule codes, 0 to 3, that RuleInfo stores for each action.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * 规则分类
 */

public enum RuleType {
    //所有人
    ALL(0),
    //群主
    OWNER(1),
    //群管理员
    OWNER_ADMIN(2),
    //指定人员
    SOMEONE(3);

    private int type;

    RuleType(int type) {
        this.type = type;
    }

    public int value() {
        return type;
    }
}
