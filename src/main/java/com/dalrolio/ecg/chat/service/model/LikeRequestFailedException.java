/*
 * Checked exception that keeps the failed Result, so callers can inspect its code and message.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.Result;

/**
 * 点赞请求失败时抛出的异常
 */
public class LikeRequestFailedException extends Exception {

    private final Result<?> result;

    public LikeRequestFailedException(Result<?> result) {
        super(buildMessage(result));
        this.result = result;
    }

    public Result<?> getResult() {
        return result;
    }

    /**
     * Static because it runs as the argument to the super constructor. A null result gives the
     * bare text. Otherwise code and message are appended; for example, code 500 with message x
     * gives "like request failed, code=500, message=x".
     */
    private static String buildMessage(Result<?> result) {
        if (result == null) {
            return "like request failed";
        }
        return "like request failed, code=" + result.getCode() + ", message=" + result.getMessage();
    }
}
