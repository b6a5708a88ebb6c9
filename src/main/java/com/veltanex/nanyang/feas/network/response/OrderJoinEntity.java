/*
 * Wraps a single String order id, while the other order types here use Long ids.
 */
package com.veltanex.nanyang.feas.network.response;

public class OrderJoinEntity extends BaseEntity {
    public OrderJoin result;

    public class OrderJoin {
        public String orderId; // 参与活动返回订单号
    }
}
