/*
 * Holds one promotion's details in result with the same fields as ActivityDetailsEntity plus a
 * list of plain-string schemes, and uses its own nested brand and prize types.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ProDetailsEntity extends BaseEntity {
    public ProDetails result;
    public class ProDetails{
        public String name;
        public String pic;
        public long startTime;
        public long endTime;
        public int status;
        public int atyType;
        public int storeNum;
        public int storeLevel;
        public long activityId;
        public List<ProBrands> brands;
        public List<ProPrizes> prizes;
        /**
         * Held as plain strings here, unlike the structured Schemes in ParticipationEntivity.
         */
        public List<String> schemes;

        public class ProBrands{
            public String brandPic;
            public String brandName;
        }
        public class ProPrizes{
            public String prizeInfo;
            public String prizePic;
        }
    }
}
