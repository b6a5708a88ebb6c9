/*
 * Holds one activity's participation data in result, with store contact details and coordinates,
 * selectable schemes and prize info entries. The class has only fields and no logic.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ParticipationEntivity extends BaseEntity {
    public Participation result;
    public class Participation {
        public long activityId;
        public String name;
        public String pic;
        public int actType;
        public String storeName;
        public int headerPic;
        public double lat;
        public double lng;
        public String storePhone;
        public String storeAddress;
        public String loginName;
        public List<Schemes> schemes;
        public List<Priz> prizeinfos;

        public class Schemes {
            public long brandId;
            public String name;
            public int integral;
            public double hunitPrice;
            public double tunitPrice;
            public int count;
            /**
             * A mutable per-scheme flag kept alongside count; nothing in this class sets or checks
             * either one.
             */
            public boolean tChecked;
        }
        public class Priz {
            public String prizeName;
            public int num;
            /**
             * Each prize has two separate int counts, and nothing here enforces any relation
             * between num and prizeNum.
             */
            public int prizeNum;
        }
    }
}
