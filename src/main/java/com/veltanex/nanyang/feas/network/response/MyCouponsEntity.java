/*
 * Lists the user's coupons in result, each with an id, name, end time and the colorType code
 * documented below.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyCouponsEntity extends BaseEntity {
    public List<MyCoupon> result;

    public class MyCoupon {
        public long uconId;
        public String name;
        public int colorType;// 0、券--黄色 1、礼品券--红色(礼品券可用领取按钮)
        public long endTime;
    }
}
