/*
 * Does not extend BaseEntity, and its message field holds a whole notification object rather than
 * a String.
 */
package com.veltanex.nanyang.feas.network.response;

public class OrderNotificationEntity {
    public OrderNf message;

    public class OrderNf {
        public String orderId;
        public long date;
        public String title;
        public String content;
        public int type;
    }
}
