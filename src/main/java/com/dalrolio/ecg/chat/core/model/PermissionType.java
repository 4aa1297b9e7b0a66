/*
 * Maps the two permission defaults, NO and YES, to the int codes 0 and 1.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * 权限分类
 */

public enum PermissionType {
    //需要有权限，默认没有
    NO(0),
    //需要有权限，默认有
    YES(1);

    private int type;

    PermissionType(int type) {
        this.type = type;
    }

    public int value() {
        return type;
    }
}
