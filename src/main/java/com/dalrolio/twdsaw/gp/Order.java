/*
 * Mutable holder of one purchase's IDs and its subscription flag.
 */
package com.dalrolio.twdsaw.gp;

public final class Order {
	/* 订单号 */
	public String orderId;
	/* 用户ID */
	public String playerId;
	/* 商品ID */
	public String productId;
	public String accountId;
	/* 是否为订阅 */
	public boolean  isSubscription;
}
