/*
 * Declares one operation that updates a user from a complete UserInfo.
 */
package com.dalrolio.ecg.chat.core.transport.user;

import com.dalrolio.chat.common.model.UserInfo;

public interface UserOperationApi {

    void updateUser(UserInfo userInfo);
}
