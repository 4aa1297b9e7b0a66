/*
 * Callback that passes a group name together with the chosen contacts as a list of strings.
 */
package com.dalrolio.ecg.chatui.iInterface;

import java.util.ArrayList;

/**
 * 选择联系人回调
 */
public interface OnSelectContactListener {

    void onSelectContact(String groupName, ArrayList<String> contactList);
}
