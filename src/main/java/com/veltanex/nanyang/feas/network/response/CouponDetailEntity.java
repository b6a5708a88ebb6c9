/*
 * Holds one coupon's details in result, together with the issuing store's name, address, phone,
 * level and coordinates.
 */
package com.veltanex.nanyang.feas.network.response;

public class CouponDetailEntity extends BaseEntity {
    public CouponDetail result;

    public class CouponDetail {
        public String name;
        public int colorType;
        public long endTime;
        public String couponsType;
        public String description;
        public String storeName;
        public String storeAddress;
        public String storePhone;
        public int storeLevel;
        public String codePic;
        /**
         * Primitive coordinates default to 0.0 when never set.
         */
        public double lng;
        public double lat;
    }
}
