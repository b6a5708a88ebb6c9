/*
 * Lists order summaries in result with activity and store names, plus status and distribution
 * codes.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyOrdersEntity extends BaseEntity {
    public List<MyOrder> result;

    public class MyOrder {
        /**
         * Boxed Long and Double fields stay null when unset, and unboxing a null one throws
         * NullPointerException.
         */
        public Long orderId;
        public String activityName;
        public String storeName;
        public Long orderTime;
        public int status;
        public int distribution;
        public Double totalPrice;
    }
}
