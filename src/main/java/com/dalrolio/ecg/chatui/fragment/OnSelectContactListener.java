/*
 * Callback interface whose two overloads report either one name or a group name with a contact
 * list.
 */
package com.dalrolio.ecg.chatui.fragment;

import java.util.ArrayList;

public interface OnSelectContactListener {
    /**
     * Receives only one name string; no list is passed here.
     */
    void onSelectContact(String name);

    /**
     * 群名称，完成群邀请，群创建
     * @param groupName
     * @param choiceContacts
     */
    void onSelectContact(String groupName, ArrayList<String> choiceContacts);
}
