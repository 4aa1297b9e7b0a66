/*
 * Callback interface with one no-argument method; implementers supply the reaction.
 */
package com.dalrolio.ecg.chatui.fragment;

public interface OnGroupKickedListener {
     void onGroupKicked();
}
