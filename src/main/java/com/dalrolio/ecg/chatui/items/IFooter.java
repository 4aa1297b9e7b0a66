/*
 * Declares no methods, so implementing it requires no additional members.
 */
package com.dalrolio.ecg.chatui.items;

public interface IFooter {

}
