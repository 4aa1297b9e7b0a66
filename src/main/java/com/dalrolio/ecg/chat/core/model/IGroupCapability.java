/*
 * Boolean flags for quit, rename and add-member permissions, including owner-and-admin-only
 * restrictions.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IGroupCapability {
    boolean onlyOwnerAndAdminCanAddMembersEnable();

    boolean onlyOwnerAndAdminCanRenameEnable();

    boolean quitEnable();

    boolean renameEnable();

    boolean addMemberEnable();
}
