package com.dalrolio.chat.common.core.login;

public interface LoginListener {

    /**
     * This callback notifies the client when user login succeeded .
     */
    void onLoginSuccess();

    /**
     * This callback notifies the client when user login failed .
     */
    void onLoginFailed();
}
