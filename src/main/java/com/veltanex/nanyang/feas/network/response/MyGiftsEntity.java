/*
 * Lists gift orders in result, each with order id, title, prize text, int status and the store's
 * name, phone, address and login.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyGiftsEntity extends BaseEntity {
    public List<MyGift> result;
    public class MyGift {
        public long orderId;
        public String title;
        public String prizeinfo;
        public int status;
        public String storeName;
        public String storePhone;
        public String storeAddress;
        public String loginName;
        public int headerPic;
    }
}
