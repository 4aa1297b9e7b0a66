package com.dalrolio.sdk.unified;

/**
 * The result of one SDK call: a code (0 is success), a message and, on success, the data.
 */
public class EPResult<T> {
    private final int code;
    private final String message;
    private final T data;

    public EPResult(int code, String message) {
        this(code, message, null);
    }

    @SuppressWarnings("unchecked")
    public EPResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = (T) data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
