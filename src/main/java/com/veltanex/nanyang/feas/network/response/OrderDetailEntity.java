/*
 * Holds one order's full detail in result, covering timing, status, price, integral, code, store
 * and user contacts, plus brand lines and prize strings.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class OrderDetailEntity extends BaseEntity {
    public OrderDetail result;
    public class OrderDetail {
        public Long orderId;
        public Long orderTime;
        public int status;
        public int distribution;
        public Double totalPrice;
        public int orderIntegral;
        public String orderCode;
        public int headerPic;
        public String loginName;
        public String activityName;
        public String storeName;
        public String storePhone;
        public String userPhone;
        public String userAddress;
        public List<Brand> brands;
        public List<String> prizes;

        public class Brand {
            /**
             * Held as a String, unlike the Double totalPrice on the order, and this class does no
             * conversion between the two.
             */
            public String totalPrice;
            public String brandInfo;
        }
    }
}
