/*
 * Lists promotions in result, each with an activity id, an int type, a picture, a boxed Long total
 * and an int count.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyPromotionsEntity extends BaseEntity {
    public List<MyPromotion> result;

    public class MyPromotion {
        public long activityId;
        public int actType;
        public String pic;
        public Long totalIntegral;
        public int inNum;
    }
}
