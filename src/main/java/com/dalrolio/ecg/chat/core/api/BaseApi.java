package com.dalrolio.ecg.chat.core.api;

/**
 * Life cycle shared by the chat APIs.
 */
public interface BaseApi {
    void init();

    void destroy();
}
