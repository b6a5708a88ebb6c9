/*
 * Holds one activity's details in result, including its brand and prize lists as nested objects;
 * the class only carries data and has no methods.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ActivityDetailsEntity extends BaseEntity {
    public ActivityDetails result;
    public class ActivityDetails {
        public String name;
        public String pic;
        public long startTime;
        public long endTime;
        public int status;
        public int atyType;
        public int storeNum;
        public int storeLevel;
        public long activityId;
        /**
         * Stays null until assigned; the list element types are non-static inner classes, so plain
         * Java code needs an enclosing instance to create one.
         */
        public List<ActivityBrands> brands;
        public List<ActivityPrizes> prizes;

        public class ActivityBrands {
            public String brandPic;
            public String brandName;
        }
        public class ActivityPrizes {
            public String prizeInfo;
            public String prizePic;
        }
    }
}
