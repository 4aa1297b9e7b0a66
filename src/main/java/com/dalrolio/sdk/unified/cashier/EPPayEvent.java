/*
 * Describes one payment event (its type, result code and message, plus the order and pay
 * parameters it concerns) and turns it into a JSON object. The constructors set only the event
 * type, the pay parameters and optionally the order. Code and message stay 0 and null until their
 * setters run, and every field can be changed after construction.
 */
package com.dalrolio.sdk.unified.cashier;

import com.dalrolio.sdk.unified.utils.EPJson;

import org.json.JSONObject;

public class EPPayEvent {
    private EPOrder order;
    private EPPayParams payParams;
    private int eventType;
    private int code;
    private String message;

    public EPPayEvent() {
        super();
    }

    /**
     * Leaves order null, and code and message at 0 and null, until their setters are called.
     */
    public EPPayEvent(int eventType, EPPayParams payParams) {
        this.eventType = eventType;
        this.payParams = payParams;
    }

    public EPPayEvent(int eventType, EPOrder order, EPPayParams payParams) {
        this.order = order;
        this.eventType = eventType;
        this.payParams = payParams;
    }

    /**
     * 当前结果对应的订单信息
     *
     * @return 订单
     */
    public EPOrder getOrder() {
        return order;
    }

    public void setOrder(EPOrder order) {
        this.order = order;
    }

    /**
     * 获取事件类型
     *
     * @return 事件类型
     */
    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 失败描述
     *
     * @return 错误描述
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "EPPaymentResult{" +
                "order=" + order +
                ", payParams=" + payParams +
                ", eventType=" + eventType +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';

    }

    /**
     * Order and payParams are nested through their own toJson only when they are non-null, so
     * their keys can be missing. eventType, code and message are always passed to EPJson.put, and
     * message is passed even when it is null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        if (order != null) {
            EPJson.put(jsonObject, "order", order.toJson());
        }
        if (payParams != null) {
            EPJson.put(jsonObject, "payParams", payParams.toJson());
        }
        EPJson.put(jsonObject, "eventType", eventType);
        EPJson.put(jsonObject, "code", code);
        EPJson.put(jsonObject, "message", message);
        return jsonObject;

    }
}
